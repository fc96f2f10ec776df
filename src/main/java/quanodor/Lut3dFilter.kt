/*
 * Recolours the first input texture through a 3D lookup table held in the second input, then
 * blends the result with the original by uIntensity.
 */
package quanodor

class Lut3dFilter: TwoInputFilter2() {

    private val className = javaClass.simpleName
    private val filterName = "LUT3D"

    /**
     * The shader requires the GL_OES_texture_3D extension for sampler3D. The source rgb is used
     * directly as the 3D lookup coordinate, and the looked-up rgb with alpha 1 is multiplied by
     * the source alpha. The mix call then keeps the source at uIntensity 0, the table colour at 1
     * and an even blend at 0.5.
     */
    private var fragmentShader: String = """
        #extension GL_OES_texture_3D : enable
        precision highp float;
        
        varying highp vec2 vTextureCoord0;
        varying highp vec2 vTextureCoord1;
            
        uniform  sampler2D  uTexture0;
        uniform  sampler3D  uTexture1;
        
        uniform float uIntensity;

        void main(void)
        {
            vec4 color = texture2D(uTexture0, vTextureCoord0);
            vec4 newColor = vec4(1.0);  
            newColor.rgb = texture3D(uTexture1, color.rgb).rgb;
            newColor *= color.a;
            gl_FragColor = mix(color, newColor, uIntensity);
            //gl_FragColor =  mix(color, vec4(0.0, 1.0, 0.0, 1.0), 0.5);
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
