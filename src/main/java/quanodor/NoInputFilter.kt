/*
 * Base program for shaders with no input texture. Its vertex stage forwards only aPosition, and
 * its default fragment shader fills every pixel with opaque cyan.
 */
package quanodor

/**
 * Subclasses such as ColorFilter2 override getFragmentSource and keep this position-only vertex
 * shader, so their fragment shaders cannot use texture coordinates.
 */
open class NoInputFilter : GlShaderProgram() {

    private val className = javaClass.simpleName
    private val filterName = "NoInput"

    private val vertexShader = """
            precision mediump float;
            
            attribute vec4 aPosition;
 
            void main()
            {
                gl_Position = aPosition;
            }
        """

    private val fragmentShader = """
            precision mediump float;
             
            void main()
            {
                gl_FragColor = vec4(0.0, 1.0, 1.0, 1.0);
            }
        """

    override fun getName(): String {
        return className
    }

    override fun getLabel(): String {
        return filterName
    }

    override fun getVertexSource(): String {
        return vertexShader
    }

    override fun getFragmentSource(): String {
        return fragmentShader
    }
}
