/*
 * Combines a colour texture with a mask texture in one of two modes, chosen by the uType uniform.
 */
package quanodor

class MaskFilter : TwoInputFilter2() {

    private val className = javaClass.simpleName
    private val filterName = "Mask"

    /**
     * When uType is 1, the colour is multiplied by the mask's alpha, which cuts it out. When uType
     * is 0, the mask is first scaled by the colour's alpha and the colour is then mixed toward it
     * by that scaled alpha, laying the mask over the image. Any other uType yields transparent
     * black. Example for mode 0: colour alpha 0.5 and mask alpha 1.0 give a mix weight of 0.5.
     */
    private val fragmentShader = """
            precision mediump float;
            
            uniform sampler2D uTexture0;
            uniform sampler2D uTexture1;
            uniform int uType;
            
            varying highp vec2 vTextureCoord0;
            varying highp vec2 vTextureCoord1;
        
            void main()
            {
                mediump vec4 color = texture2D(uTexture0, vTextureCoord0);
                mediump vec4 mask = texture2D(uTexture1, vTextureCoord1);
                
                mediump vec4 colorFinal = vec4(0.0);
                if (1 == uType) {
                    colorFinal = color*mask.a;
                }
                else if (0 == uType) {
                    mask.rgba *= color.a;
                    colorFinal = mix(color, mask, mask.a);
                }
                colorFinal = clamp(colorFinal, vec4(0.0), vec4(1.0));
        
                gl_FragColor = colorFinal;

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
