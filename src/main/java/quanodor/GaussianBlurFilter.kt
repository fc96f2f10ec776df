/*
 * Blurs a single input texture with seven weighted samples taken along one line through each
 * pixel. The step between samples is uWidthStep and uHeightStep, both scaled by uBlurSize. Both
 * axes move together, so the samples lie on a diagonal unless one step is zero, which keeps the
 * samples on the other axis.
 */
package quanodor

class GaussianBlurFilter : OneInputFilter() {

    private val className = javaClass.simpleName
    private val filterName = "GaussianBlur"

    /**
     * Pixels with alpha below 0.03 pass through unblurred. The weights 0.05, 0.10, 0.15, 0.40,
     * 0.15, 0.10 and 0.05 sum to 1.0 and apply at offsets of −6, −2, −1, 0, 1, 2 and 6 steps. The
     * summed rgb is rescaled from the blurred alpha to the centre's alpha and clamped to [0,
     * color.a], which keeps the original coverage at edges. Example: summed rgb 0.3 with summed
     * alpha 0.6 and centre alpha 1.0 becomes 0.5.
     */
    private val fragmentShader = """
            precision highp float;
            
            uniform sampler2D uTexture0;
            uniform float uWidthStep;
            uniform float uHeightStep;
            uniform float uBlurSize;

            varying vec2 vTextureCoord0;
            
            void main()
            {
                vec4 color = texture2D(uTexture0, vTextureCoord0);
                if (0.03 > color.a) {
                    gl_FragColor = color;
                    return;
                }
                
                vec2 blurCoordinates[7];
                vec2 texel = vec2(uWidthStep, uHeightStep)*uBlurSize;
                blurCoordinates[0] = vTextureCoord0.xy + texel*vec2(-6.0);
                blurCoordinates[1] = vTextureCoord0.xy + texel*vec2(-2.0);
                blurCoordinates[2] = vTextureCoord0.xy + texel*vec2(-1.0);
                blurCoordinates[3] = vTextureCoord0.xy;
                blurCoordinates[4] = vTextureCoord0.xy + texel*vec2(1.0);
                blurCoordinates[5] = vTextureCoord0.xy + texel*vec2(2.0);
                blurCoordinates[6] = vTextureCoord0.xy + texel*vec2(6.0);

                vec4 sum = vec4(0.0);
                sum += texture2D(uTexture0, blurCoordinates[0]) * 0.05; 
                sum += texture2D(uTexture0, blurCoordinates[1]) * 0.10; 
                sum += texture2D(uTexture0, blurCoordinates[2]) * 0.15; 
                sum += texture2D(uTexture0, blurCoordinates[3]) * 0.40; 
                sum += texture2D(uTexture0, blurCoordinates[4]) * 0.15; 
                sum += texture2D(uTexture0, blurCoordinates[5]) * 0.10; 
                sum += texture2D(uTexture0, blurCoordinates[6]) * 0.05;

                sum.rgb = color.a*sum.rgb/sum.a; 
                sum.a = color.a;
                sum = clamp(sum, vec4(0.0), vec4(color.a));    
                
                gl_FragColor = sum;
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
