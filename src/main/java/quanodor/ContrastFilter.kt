/*
 * Adjusts the contrast of a single input texture around a mid grey that is scaled by the pixel's
 * alpha.
 */
package quanodor

class ContrastFilter : OneInputFilter() {

    private val className = javaClass.simpleName
    private val filterName = "Contrast"

    /**
     * The mix call moves rgb toward or away from 0.5·alpha: uContrast 1 leaves the pixel
     * unchanged, 0 gives flat grey, and values above 1 stretch the colour. Example: rgb 0.8, alpha
     * 1 and uContrast 2 give 0.5 + 2·0.3 = 1.1, which is clamped to 1.0.
     */
    private val fragmentShader = """
            precision mediump float;
            
            varying highp vec2 vTextureCoord0;

            uniform sampler2D uTexture0;
            uniform mediump float uContrast;
            
            void main()
            {
                mediump vec4 color = texture2D(uTexture0, vTextureCoord0);
                mediump vec4 finalColor = color;
                finalColor.rgb = mix(vec3(0.5)*color.a, finalColor.rgb, uContrast);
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
