/*
 * Sharpens by adding uSharpness times the difference between each pixel and its four direct
 * neighbours.
 */
package quanodor

class SharpnessFilter2 : OneInputFilter() {

    private val className = javaClass.simpleName

    private val programName = "Sharpness"

    /**
     * uWidthStep and uHeightStep are offsets in texture coordinates, so a one-pixel step is
     * 1/width and 1/height. A flat area gives 4c minus four equal neighbours = 0 and stays
     * unchanged, as does every pixel when uSharpness is 0. All four channels, alpha included, are
     * sharpened and clamped to [0, 1].
     */
    private val fragmentSource = """
            precision mediump float;
            varying highp vec2 vTextureCoord0;

            uniform sampler2D uTexture0;
            uniform mediump float uSharpness;
            uniform highp float uWidthStep;
            uniform highp float uHeightStep;
            
            void main()
            {
                mediump vec4 color = texture2D(uTexture0, vTextureCoord0);
                
                //float kernel[5] = {-1f,-1f,-1f,-1f,5f}
                vec4 colorT = texture2D(uTexture0, vTextureCoord0+vec2(0.0, uHeightStep));
                vec4 colorB = texture2D(uTexture0, vTextureCoord0+vec2(0.0, -uHeightStep));
                vec4 colorL = texture2D(uTexture0, vTextureCoord0+vec2(-uWidthStep, 0.0));
                vec4 colorR = texture2D(uTexture0, vTextureCoord0+vec2(uWidthStep, 0.0));
                mediump vec4 finalColor = color + (color*4.0 - colorT - colorB - colorL - colorR)*uSharpness;
                finalColor = clamp(finalColor, vec4(0.0), vec4(1.0));
                
                gl_FragColor = finalColor;
            }
        """

    override fun getName() = className

    override fun getLabel() = programName

    override fun getFragmentSource() = fragmentSource

}
