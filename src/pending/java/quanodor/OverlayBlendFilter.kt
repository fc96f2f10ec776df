/*
 * Defines an overlay blend for a TwoInputFilter, reading uTexture0 as bottom and uTexture1 as top.
 * Each color channel picks one of two formulas by comparing the bottom channel with half the
 * bottom alpha, then adds the parts of each layer not covered by the other. The result keeps
 * bottom alpha and is mixed from the bottom by uIntensity.
 */
package quanodor

class OverlayBlendFilter : TwoInputFilter() {
    private val className = this.javaClass.simpleName
    private val blendName = "OverlayBlend"

    /**
     * Opaque examples with top.r 0.5: bottom.r 0.3 takes the first branch, 2·0.5·0.3 = 0.3, and
     * bottom.r 0.8 takes the second, 1 − 2·0.2·0.5 = 0.8. So dark bottoms are multiplied and light
     * bottoms screened. A top alpha under 0.003 returns the bottom unchanged, and the final color
     * is clamped to 0..1.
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
                    mediump vec4 bottom = texture2D(uTexture0, vTextureCoord0);
                    mediump vec4 top = texture2D(uTexture1, vTextureCoord1);
                    
                    if (0.003 > top.a) {
                        gl_FragColor = bottom;
                        return;
                    }
                               
                    mediump float ra;
                    if (2.0 * bottom.r < bottom.a) {
                        ra = 2.0 * top.r * bottom.r + top.r * (1.0 - bottom.a) + bottom.r * (1.0 - top.a);
                    } else {
                        ra = top.a * bottom.a - 2.0 * (bottom.a - bottom.r) * (top.a - top.r) + top.r * (1.0 - bottom.a) + bottom.r * (1.0 - top.a);
                    }
         
                    mediump float ga;
                    if (2.0 * bottom.g < bottom.a) {
                        ga = 2.0 * top.g * bottom.g + top.g * (1.0 - bottom.a) + bottom.g * (1.0 - top.a);
                    } else {
                        ga = top.a * bottom.a - 2.0 * (bottom.a - bottom.g) * (top.a - top.g) + top.g * (1.0 - bottom.a) + bottom.g * (1.0 - top.a);
                    }
         
                    mediump float ba;
                    if (2.0 * bottom.b < bottom.a) {
                        ba = 2.0 * top.b * bottom.b + top.b * (1.0 - bottom.a) + bottom.b * (1.0 - top.a);
                    } else {
                        ba = top.a * bottom.a - 2.0 * (bottom.a - bottom.b) * (top.a - top.b) + top.b * (1.0 - bottom.a) + bottom.b * (1.0 - top.a);
                    }
         
                    vec4 blend = vec4(ra, ga, ba, bottom.a);
                    
                    vec4 final = mix(bottom, blend, uIntensity);
                    final  = clamp(final, vec4(0.0), vec4(1.0));
                            
                    gl_FragColor = final;
                }
                """

    override fun getName(): String {
        return className
    }

    override fun getLabel(): String {
        return blendName
    }

    override fun getFragmentSource(): String {
        return fragmentShader2
    }
}
