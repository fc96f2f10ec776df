/*
 * Base for two-input filters. Its vertex shader passes aPosition through as clip coordinates and
 * forwards two texture coordinate sets, and its default fragment shader shows an even 50/50 mix of
 * both textures.
 */
package quanodor

open class TwoInputFilter2 : OneInputFilter() {

    private val className = javaClass.simpleName

    private val programName = "TwoInput"

    /**
     * No transform is applied, so aPosition must already be in clip space. Subclasses such as
     * ShapeFilter2 that override only the fragment source reuse this vertex shader and read
     * vTextureCoord0 and vTextureCoord1.
     */
    private val vertexSource = """
            precision mediump float;
            
            attribute vec4 aPosition;
            
            attribute vec4 aTextureCoord0;
            attribute vec4 aTextureCoord1;
            
            varying vec2 vTextureCoord0;
            varying vec2 vTextureCoord1;
            
            void main()
            {
                gl_Position = aPosition;
                
                vTextureCoord0 = aTextureCoord0.xy;
                vTextureCoord1 = aTextureCoord1.xy;
            }
        """

    private val fragmentSource = """
            precision mediump float;
            
            uniform sampler2D uTexture0;
            uniform sampler2D uTexture1;
            
            varying highp vec2 vTextureCoord0;
            varying highp vec2 vTextureCoord1;
             
            void main()
            {
                mediump vec4 color0 = texture2D(uTexture0, vTextureCoord0);
                mediump vec4 color1 = texture2D(uTexture1, vTextureCoord1);

                gl_FragColor = mix(color0, color1, 0.5);
            }
        """

    override fun getName() = className

    override fun getLabel() = programName

    override fun getVertexSource() = vertexSource

    override fun getFragmentSource() = fragmentSource

}
