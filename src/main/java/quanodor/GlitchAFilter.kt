/*
 * Bends a horizontal band of a single input texture sideways for a glitch effect, keeping each
 * pixel's own alpha. Rows between uOffset0 and uOffset1 are pushed one way and rows between
 * uOffset1 and uOffset2 the other way, so the three offsets must increase in texture space.
 */
package quanodor

class GlitchAFilter : OneInputFilter() {

    private val className = javaClass.simpleName
    private val filterName = "GlitchA"

    /**
     * In each band the shift is sin(p)·(1+cos(p))·0.05·uIntensity. Through smoothstep, p rises
     * from 0 to 1.5708 across the first band and falls back across the second. The shift is
     * therefore zero at uOffset0 and uOffset2 and jumps from about +0.05·uIntensity to
     * −0.05·uIntensity at uOffset1. The mod call wraps x back into [0, 1), and alpha is read at
     * the unshifted coordinate.
     */
    private val fragmentShader = """
            precision mediump float;
            
            varying highp vec2 vTextureCoord0;

            uniform sampler2D uTexture0;
            uniform mediump float uOffset0;
            uniform mediump float uOffset1;
            uniform mediump float uOffset2;
            uniform mediump float uIntensity;

            vec4 shake(vec2 tc) {
                if (uOffset0 <= tc.y && tc.y < uOffset1) {
                    float p = smoothstep(uOffset0, uOffset1, tc.y)*1.5708;
                    float dx = sin(p) * (1.0 + cos(p)) * 0.05;
                    tc.x += dx*uIntensity;
                    tc.x = mod(tc.x, 1.0);
                } else if (uOffset1 <= tc.y && tc.y < uOffset2) {
                    float p = (1.0-smoothstep(uOffset1, uOffset2, tc.y))*1.5708;
                    float dx = -sin(p) * (1.0 + cos(p)) * 0.05;
                    tc.x += dx*uIntensity;
                    tc.x = mod(tc.x, 1.0);
                }
                vec4 outputColor = texture2D(uTexture0, tc);
                outputColor.a = texture2D(uTexture0, vTextureCoord0).a;
                return outputColor;
            }
    
            void main()
            {
                gl_FragColor = shake(vTextureCoord0);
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
