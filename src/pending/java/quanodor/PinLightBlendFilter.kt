/*
 * Defines a pin light blend for a TwoInputFilter, with uTexture0 as bottom and uTexture1 as top.
 * Each color channel branches on the top channel against half the top alpha, is clamped to
 * 0..top.a, and gains the uncovered parts of both layers. Bottom alpha is kept, and the result is
 * mixed from the bottom by uIntensity.
 */
package quanodor

class PinLightBlendFilter : TwoInputFilter() {
    private val className = this.javaClass.simpleName
    private val blendName = "PinLightBlend"

    /**
     * A light top (2·top > top.a) takes the max of bottom·top.a and bottom.a·(2·top − top.a), and
     * a dark top takes the min of bottom·top.a and bottom.a·2·top. Opaque examples: top.r 0.9 with
     * bottom.r 0.3 gives max(0.3, 0.8) = 0.8, and top.r 0.2 with bottom.r 0.7 gives min(0.7, 0.4)
     * = 0.4. A top alpha under 0.003 returns the bottom unchanged.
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
                      
                    highp float r;
                    if (2.0*top.r > top.a) {
                        r = max(bottom.r*top.a, bottom.a*(2.0*top.r - top.a));
                    } else {
                        r = min(bottom.r*top.a, bottom.a*(2.0*top.r));
                    }
                    highp float g;
                    if (2.0*top.g > top.a) {
                        g = max(bottom.g*top.a, bottom.a*(2.0*top.g - top.a));
                    } else {
                        g = min(bottom.g*top.a, bottom.a*(2.0*top.g));
                    }
                    highp float b;
                    if (2.0*top.b > top.a) {
                        b = max(bottom.b*top.a, bottom.a*(2.0*top.b - top.a));
                    } else {
                        b = min(bottom.b*top.a, bottom.a*(2.0*top.b));
                    }
                    vec3 rgb = clamp(vec3(r,g,b), vec3(0.0), vec3(top.a)) + top.rgb * (1.0 - bottom.a) + bottom.rgb * (1.0 - top.a);
                    vec4 blend = vec4(rgb, bottom.a);

                    vec4 final = mix(bottom, blend, uIntensity);
                    final  = clamp(final, vec4(0.0), vec4(1.0));
                            
                    gl_FragColor = final;
                }
                """

    override fun getName() = className

    override fun getLabel() = blendName

    override fun getFragmentSource() = fragmentShader2
}
