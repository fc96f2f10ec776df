/*
 * Defines a multiply blend for a TwoInputFilter. The shader reads uTexture0 as bottom and
 * uTexture1 as top, and getFragmentSource returns it to the base class.
 */
package quanodor

class MultiplyBlendFilter : TwoInputFilter() {

    private val className = this.javaClass.simpleName
    private val blendName = "MultiplyBlend"

    /**
     * The formula bottom·top + top·(1 − bottom.a) + bottom·(1 − top.a) runs on all four channels,
     * alpha included. Opaque example: bottom 0.5 and top 0.6 give 0.3, with alpha 1. The result is
     * mixed from bottom by uIntensity and clamped, and a top alpha under 0.003 passes the bottom
     * through.
     */
    private val fragmentShader2 = """
                precision mediump float;
                
                uniform sampler2D uTexture0;
                uniform sampler2D uTexture1;
    
                varying highp vec2 vTextureCoord0;
                varying highp vec2 vTextureCoord1;
    
                uniform float uIntensity;
    
                void main()
                {
                    mediump vec4 bottom = texture2D(uTexture0, vTextureCoord0);
                    mediump vec4 top = texture2D(uTexture1, vTextureCoord1);

                    if (0.003 > top.a) {
                        gl_FragColor = bottom;
                        return;
                    }
                                
                    vec4 blend = bottom*top + top * (1.0 - bottom.a) + bottom * (1.0 - top.a);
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
