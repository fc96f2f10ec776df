/*
 * Produces a bokeh-like blur by replacing each pixel with the brightest of 13 nearby texels, then
 * restoring the centre pixel's alpha. The class only supplies GLSL source and labels and inherits
 * its vertex stage from OneInputFilter, which supplies the vTextureCoord0 that the fragment shader
 * samples uTexture0 with. The uWidth and uHeight uniforms must hold the texture size in pixels,
 * because one sampling step is 1/uWidth by 1/uHeight.
 */
package quanodor

class BokehBlurFilter : OneInputFilter() {

    private val className = javaClass.simpleName
    private val filterName = "BokenBlur"

    /**
     * The shader samples a diamond of 13 offsets reaching up to 3 texels from the centre and keeps
     * the sample with the largest weighted brightness, 0.3·r + 0.6·g + 0.1·b. Because the
     * comparison is strict, ties keep the earlier sample. The winner's rgb is then rescaled from
     * its own alpha to the centre's alpha and clamped to [0, a]. Example: centre alpha 0.5 and
     * winning sample (0.8, 0.8, 0.8, 1.0) give rgb 0.4 and alpha 0.5.
     */
    private val fragmentShader = """
            precision highp float;
            
            uniform sampler2D uTexture0;

            uniform float uWidth;
            uniform float uHeight;
            
            varying vec2 vTextureCoord0;

            void main()
            {
                vec2 originWH = vec2(uWidth, uHeight);
                vec2 originXY = vTextureCoord0*originWH;
                float widthStep = 1.0/(uWidth);
                float heightStep = 1.0/(uHeight);
                vec2 whStep = vec2(widthStep, heightStep);
                vec3 f = vec3(0.3, 0.6, 0.1);

                vec4 colorMax[4];
                colorMax[0] = vec4(0.0);
                colorMax[1] = vec4(0.0);
                colorMax[2] = vec4(0.0);
                colorMax[3] = vec4(0.0);
                vec4 color = vec4(0.0);
                float brightness = 0.0;
                float brightnessMax = 0.0;
                colorMax[0] = color;

                vec2 offset[13];
                offset[0] = vec2(0.0, 3.0);
                offset[1] = vec2(-2.0, 2.0);
                offset[2] = vec2(2.0, 2.0);
                offset[3] = vec2(-1.0, 1.0);
                offset[4] = vec2(1.0, 1.0);
                offset[5] = vec2(-3.0, 0.0);
                offset[6] = vec2(0.0, 0.0);
                offset[7] = vec2(3.0, 0.0);
                offset[8] = vec2(-1.0, -1.0);
                offset[9] = vec2(1.0, -1.0);
                offset[10] = vec2(-2.0, -2.0);
                offset[11] = vec2(2.0, -2.0);
                offset[12] = vec2(0.0, -3.0);
                for (int i=0; i<13; i++) {
                    color = texture2D(uTexture0, vTextureCoord0+whStep*offset[i]);
                    brightness = dot(color.rgb, f);
                    if (brightness > brightnessMax) {
                        brightnessMax = brightness;
                        colorMax[0] = color;
                    }   
                }
                float a = texture2D(uTexture0, vTextureCoord0).a;
                
                vec4 finalColor = colorMax[0];
                finalColor.rgb = a*finalColor.rgb/finalColor.a; 
                finalColor.a = a;
                finalColor = clamp(finalColor, vec4(0.0), vec4(a));    
                
                gl_FragColor = finalColor;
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
