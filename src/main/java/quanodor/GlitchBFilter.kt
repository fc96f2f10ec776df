/*
 * Wobbles two thin horizontal bands of a single input texture sideways by a few texels, keeping
 * each pixel's own alpha. The uOffset uniform places both bands, and uWidth, the texture width in
 * pixels, sets the texel size used for the shift.
 */
package quanodor

class GlitchBFilter : OneInputFilter() {

    private val className = javaClass.simpleName
    private val filterName = "GlitchB"

    /**
     * Band one is centred at 0.1·uOffset and band two at 0.1 + 0.9·uOffset, each extending 0.01 on
     * either side of its centre; for example, uOffset 0.5 centres them at 0.05 and 0.55. Inside a
     * band, x moves by 4 texels times cos(157.08 × distance from the centre), so the shift is
     * largest at the centre and near zero at the band edges. Rows between the two bands fail both
     * inner tests and stay unshifted.
     */
    private val fragmentShader = """
            precision mediump float;
            
            varying highp vec2 vTextureCoord0;

            uniform sampler2D uTexture0;
            uniform mediump float uWidth;
            uniform mediump float uOffset;

            vec4 shake( vec2 tc)
            {
                float pos = 0.0 + uOffset*0.1;
                float bandW = 0.01;    //band width
                vec3 bounds1 = vec3(pos-bandW, pos+bandW, pos);     // band1
                pos = 0.1 + uOffset*0.9;
                vec3 bounds2 = vec3(pos-bandW, pos+bandW, pos);     // band2

                float texelSize = 1.0/uWidth;
                if (tc.y > bounds1.x && tc.y < bounds2.y)
                {
                    if (tc.y < bounds1.y)
                    {
                        tc.x += texelSize * (cos(abs(tc.y - bounds1.z) * 157.08)) * 4.0;
                    }
                    else if (tc.y > bounds2.x)
                    {
                        tc.x += texelSize * (cos(abs(tc.y - bounds2.z) * 157.08)) * 4.0;
                    }
                }
                vec4 resultColor = texture2D(uTexture0, tc);
    
                resultColor.a = texture2D(uTexture0, vTextureCoord0).a;
                return resultColor;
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
