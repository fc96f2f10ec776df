/*
 * Defines a linear light blend for a TwoInputFilter, whose fragment shader treats uTexture0 as the
 * bottom layer and uTexture1 as the top. getFragmentSource hands the shader to the base class,
 * getName reports the runtime class's simple name and getLabel a fixed label.
 */
package quanodor

class LinearLightBlendFilter : TwoInputFilter() {
    private val className = this.javaClass.simpleName
    private val blendName = "LinearLightBlend"

    /**
     * Per channel the blend is bottom + 2·top − top.a, clamped to 0..1, with bottom alpha kept,
     * and uIntensity mixes from bottom toward it. Example with top.a 1 and bottom.r 0.4: top.r 0.8
     * gives 1.0, and top.r 0.2 gives −0.2, clamped to 0. A top alpha under 0.003 returns the
     * bottom unchanged.
     */
    val fragmentShader2 = """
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
                                          
                    highp float r = bottom.r + 2.0*top.r - top.a;
                    highp float g = bottom.g + 2.0*top.g - top.a;
                    highp float b = bottom.b + 2.0*top.b - top.a;

                    vec3 rgb = clamp(vec3(r,g,b), vec3(0.0), vec3(1.0));

                    vec4 blend = vec4(rgb, bottom.a);

                    vec4 final = mix(bottom, blend, uIntensity);
                    final  = clamp(final, vec4(0.0), vec4(1.0));
                            
                    gl_FragColor = final;
                }
                """
        private set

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
