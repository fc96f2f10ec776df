/*
 * Base program for single-texture filters. Its vertex stage passes positions through and hands one
 * texture coordinate, optionally mirrored, to the fragment stage, and the default fragment shader
 * copies uTexture0 unchanged. Subclasses replace only the fragment source, so their shaders depend
 * on vTextureCoord0 and are affected by uUpDownFlip and uLeftRightFlip.
 */
package quanodor

open class OneInputFilter : GlShaderProgram() {

    private val className = javaClass.simpleName
    private val filterName = "OneInput"

    /**
     * Each flip uniform mirrors its axis only when it is greater than zero; for example,
     * uUpDownFlip 1 maps y 0.2 to 0.8. Only the xy components of aTextureCoord0 are used.
     */
    private val vertexShader = """
            precision mediump float;
            
            attribute vec4 aPosition;
            attribute vec4 aTextureCoord0;
            
            varying vec2 vTextureCoord0; 
            uniform int uUpDownFlip;
            uniform int uLeftRightFlip;
            
            void main()
            {
                gl_Position = aPosition;
                vTextureCoord0 = aTextureCoord0.xy;
                if (uUpDownFlip > 0) vTextureCoord0.y = 1.0 - vTextureCoord0.y;
                if (uLeftRightFlip > 0) vTextureCoord0.x = 1.0 - vTextureCoord0.x;
            }
        """

    private val fragmentShader = """
            precision mediump float;
            
            uniform sampler2D uTexture0;
                        
            varying highp vec2 vTextureCoord0;
             
            void main()
            {
                lowp vec4 color = texture2D(uTexture0, vTextureCoord0);
                
                gl_FragColor = color;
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
