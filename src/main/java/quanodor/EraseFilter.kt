/*
 * Erases the first texture wherever the second texture is opaque. It reads vTextureCoord0 and
 * vTextureCoord1 from the vertex stage inherited from TwoInputFilter2.
 */
package quanodor

class EraseFilter : TwoInputFilter2() {

    private val className = javaClass.simpleName
    private val filterName = "Erase"

    /**
     * Every channel of the first texture is multiplied by one minus the second texture's alpha and
     * then clamped to [0, color.a]. Only the eraser's alpha matters; its rgb is ignored. Example:
     * erase alpha 0.25 on colour (0.8, 0.4, 0.2, 1.0) leaves (0.6, 0.3, 0.15, 0.75).
     */
    private val fragmentShader = """
            precision highp float;
            
            uniform sampler2D uTexture0;
            uniform sampler2D uTexture1;

            varying vec2 vTextureCoord0;
            varying vec2 vTextureCoord1;
        
            void main()
            {
                vec4 color = texture2D(uTexture0, vTextureCoord0);
                float erase = texture2D(uTexture1, vTextureCoord1).a;
                
                vec4 colorFinal = color*(1.0-erase);
                
                colorFinal = clamp(colorFinal, vec4(0.0), vec4(color.a));
        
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
