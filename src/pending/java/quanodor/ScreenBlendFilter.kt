/*
 * Defines a screen blend for a TwoInputFilter, with uTexture0 as bottom and uTexture1 as top,
 * returned through getFragmentSource.
 */
package quanodor

class ScreenBlendFilter : TwoInputFilter() {
    private val className = this.javaClass.simpleName
    private val blendName = "ScreenBlend"

    /**
     * The formula 1 − (1 − top)·(1 − bottom) is applied to all four channels, so alpha is screened
     * too. Example: 0.5 over 0.5 gives 0.75. The result is mixed from the bottom by uIntensity and
     * clamped. A top alpha under 0.003 passes the bottom through, and samples use lowp.
     */
    private val fragmentShader2 = """
                precision mediump float;
                
                varying highp vec2 vTextureCoord0;
                varying highp vec2 vTextureCoord1;
    
                uniform sampler2D uTexture0;
                uniform sampler2D uTexture1;
    
                uniform float uIntensity;
    
                void main()
                {
                    lowp vec4 bottom = texture2D(uTexture0, vTextureCoord0);
                    lowp vec4 top = texture2D(uTexture1, vTextureCoord1);
                    
                    if (0.003 > top.a) {
                        gl_FragColor = bottom;
                        return;
                    }
                          
                    mediump vec4 whiteColor = vec4(1.0);
                    vec4 blend = whiteColor - ((whiteColor - top) * (whiteColor - bottom));
                    
                    vec4 final = mix(bottom, blend, uIntensity);
                    final  = clamp(final, vec4(0.0), vec4(1.0));
                            
                    gl_FragColor = final;
                }
                """

    override fun getName() = className

    override fun getLabel() = blendName

    override fun getFragmentSource() = fragmentShader2
}
