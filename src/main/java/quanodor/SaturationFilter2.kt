/*
 * Adjusts saturation by blending each pixel between its weighted luminance gray and its own color.
 */
package quanodor

class SaturationFilter2 : OneInputFilter() {

    private val className = javaClass.simpleName

    private val programName = "Saturation"

    /**
     * uSaturation 0 gives gray, 1 the input, 0.5 halfway, and values above 1 push colors past the
     * input; results are clamped to [0, 1] and alpha passes through.
     */
    private val fragmentSource = """
            precision mediump float;
            varying highp vec2 vTextureCoord0;

            uniform sampler2D uTexture0;
            uniform mediump float uSaturation;
            
            const mediump vec3 lumWeight = vec3(0.2125, 0.7154, 0.0721);
            
            void main()
            {
                mediump vec4 color = texture2D(uTexture0, vTextureCoord0);
                mediump vec4 finalColor = color;
                
                mediump float lum = dot(finalColor.rgb, lumWeight);
                finalColor.rgb = mix(vec3(lum), color.rgb, uSaturation);

                finalColor = clamp(finalColor, vec4(0.0), vec4(1.0));

                gl_FragColor = finalColor;
            }
        """

    override fun getName() = className

    override fun getLabel() = programName

    override fun getFragmentSource() = fragmentSource

}
