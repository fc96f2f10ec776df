/*
 * Defines a soft light blend for a TwoInputFilter, with uTexture0 as bottom and uTexture1 as top,
 * returned through getFragmentSource.
 */
package quanodor

class SoftLightBlendFilter : TwoInputFilter() {
    private val className = this.javaClass.simpleName
    private val blendName = "SoftLightBlend"

    /**
     * The bottom is divided by its own alpha inside the formula, which runs on all four channels.
     * Opaque example with bottom 0.5: top 0.5 gives 0.5·(0.5 + 0.5) = 0.5, and top 1.0 gives
     * 0.5·(0.5 + 1.0) = 0.75. The result is mixed from the bottom by uIntensity and clamped, and a
     * top alpha under 0.003 passes the bottom through.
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
                              
                    vec4 blend = bottom * (top.a * (bottom / bottom.a) + (2.0 * top * (1.0 - (bottom / bottom.a)))) + top * (1.0 - bottom.a) + bottom * (1.0 - top.a);
                
                    vec4 final = mix(bottom, blend, uIntensity);
                    final  = clamp(final, vec4(0.0), vec4(1.0));
                            
                    gl_FragColor = final;

                }
                """

    override fun getName() = className

    override fun getLabel() = blendName

    override fun getFragmentSource() = fragmentShader2
}
