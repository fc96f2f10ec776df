/*
 * Defines a top-over-bottom blend for a TwoInputFilter, with uTexture0 as bottom and uTexture1 as
 * top. getLabel reports NormalBlend, without the 2 in the class name.
 */
package quanodor

class NormalBlendFilter2 : TwoInputFilter() {
    private val className = this.javaClass.simpleName
    private val blendName = "NormalBlend"

    /**
     * Color is top.rgb + bottom.rgb·(1 − top.a), and alpha is top.a + bottom.a·(1 − top.a).
     * Example: top.r 0.4 at alpha 0.5 over an opaque bottom.r 0.6 gives r 0.7 and alpha 1. Samples
     * are read at lowp precision.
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
    
                vec4 blend;
                blend.rgb = top.rgb + bottom.rgb * (1.0 - top.a);
                blend.a = top.a + bottom.a * (1.0 - top.a);
    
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
