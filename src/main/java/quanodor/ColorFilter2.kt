/*
 * Fills the output with one constant colour set by four uniforms and needs no input texture, since
 * it builds on NoInputFilter's position-only vertex stage.
 */
package quanodor

class ColorFilter2 : NoInputFilter() {

    private val className = javaClass.simpleName
    private val filterName = "Color"

    /**
     * Each of uRed, uGreen, uBlue and uAlpha is clamped to [0, 1], so a value such as 1.4 renders
     * as 1.0.
     */
    private val fragmentShader = """
            precision mediump float;

            uniform float uRed;
            uniform float uGreen;
            uniform float uBlue;
            uniform float uAlpha;

            void main()
            {
                vec4 finalColor = vec4(uRed, uGreen, uBlue, uAlpha);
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
