/*
 * Shifts the brightness of a single input texture by a uniform amount in a fragment shader, using
 * the vertex stage inherited from OneInputFilter.
 */
package quanodor

class BrightnessFilter : OneInputFilter() {

    private val className = javaClass.simpleName
    private val filterName = "Brightness"

    /**
     * Adds uBrightness scaled by the pixel's alpha to each rgb channel, so fully transparent
     * pixels stay unchanged. Example: rgb 0.6, alpha 0.5 and uBrightness 0.2 give 0.7, and then
     * every channel is clamped to [0, 1].
     */
    private val fragmentShader = """
            precision mediump float;
            
            varying highp vec2 vTextureCoord0;

            uniform sampler2D uTexture0;
            uniform mediump float uBrightness;
            
            void main()
            {
                mediump vec4 color = texture2D(uTexture0, vTextureCoord0);
                mediump vec4 finalColor = color;
                finalColor.rgb += uBrightness*finalColor.a;
                finalColor = clamp(finalColor, vec4(0.0), vec4(1.0));
                
                gl_FragColor = finalColor;
            }
        """

    override fun getName(): String {
        return className
    }

    override fun getLabel(): String {
        return filterName
    }

    override fun getFragmentSource(): String {
        return fragmentShader
    }
}
