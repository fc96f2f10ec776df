/*
 * Defines a vivid light blend for a TwoInputFilter, with uTexture0 as bottom and uTexture1 as top.
 * Each color channel branches on the top channel against half the top alpha: the dark side burns
 * the bottom and the light side dodges it. The branch result is clamped to 0..top.a and the
 * uncovered parts of both layers are added. Bottom alpha is kept, and the result is mixed from the
 * bottom by uIntensity.
 */
package quanodor

class VividLightBlendFilter : TwoInputFilter() {
    private val className = this.javaClass.simpleName
    private val blendName = "VividLightBlend"

    /**
     * Opaque examples: top.r 0.25 takes the burn branch, bottom.r − (1 − bottom.r)·0.5/0.5, so
     * bottom.r 0.8 gives 0.6. top.r 0.75 takes the dodge branch, bottom.r + bottom.r·0.5/0.5, so
     * bottom.r 0.3 gives 0.6 and bottom.r 0.6 gives 1.2, clamped to 1. A top alpha under 0.003
     * returns the bottom unchanged, and the final color is clamped to 0..1.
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
                      
                    highp float ra;
                    if (2.0 * top.r <= top.a) {
                        ra = clamp(bottom.r*top.a - (bottom.a - bottom.r)*top.a * (top.a - 2.0*top.r) / (2.0*top.r), 0.0, top.a) + top.r * (1.0 - bottom.a) + bottom.r * (1.0 - top.a);
                    } else {
                        ra = clamp(bottom.r*top.a + (bottom.r*top.a*(2.0*top.r-top.a))/(2.0*top.a-2.0*top.r), 0.0, top.a) + top.r * (1.0 - bottom.a) + bottom.r * (1.0 - top.a);
                    }
         
                    highp float ga;
                    if (2.0 * top.g <= top.a) {
                        ga = clamp(bottom.g*top.a  - (bottom.a - bottom.g)*top.a * (top.a - 2.0*top.g) / (2.0*top.g), 0.0, top.a) + top.g * (1.0 - bottom.a) + bottom.g * (1.0 - top.a);
                    } else {
                        ga = clamp(bottom.g*top.a  + (bottom.g*top.a*(2.0*top.g-top.a))/(2.0*top.a-2.0*top.g), 0.0, top.a) + top.g * (1.0 - bottom.a) + bottom.g * (1.0 - top.a);
                    }
         
                    highp float ba;
                    if (2.0 * top.b <= top.a) {
                        ba = clamp(bottom.b*top.a - (bottom.a - bottom.b)*top.a * (top.a - 2.0*top.b) / (2.0*top.b), 0.0, top.a) + top.b * (1.0 - bottom.a) + bottom.b * (1.0 - top.a);
                    } else {
                        ba = clamp(bottom.b*top.a + (bottom.b*top.a*(2.0*top.b-top.a))/(2.0*top.a-2.0*top.b), 0.0, top.a) + top.b * (1.0 - bottom.a) + bottom.b * (1.0 - top.a);
                    }
         
                    vec4 blend = vec4(ra, ga, ba, bottom.a);
                    
                    vec4 final = mix(bottom, blend, uIntensity);
                    final  = clamp(final, vec4(0.0), vec4(1.0));
                            
                    gl_FragColor = final;
                }
                """

    override fun getName() = className

    override fun getLabel() = blendName

    override fun getFragmentSource() = fragmentShader2
}
