/*
 * Zoom blur toward uImageCenter: each pixel averages texels on the straight segment from a start
 * point to itself, one sample per pixel of length. The segment is capped at uBlurSize*50 pixels,
 * and the result keeps the pixel's own alpha.
 */
package quanodor

class RadialZoomBlurFilter2 : OneInputFilter() {

    private val className = javaClass.simpleName

    private val programName = "RadialZoomBlur"

    /**
     * With uBlurSize 2 the cap is 100, so a pixel 300 px out starts at mix(xy, center, 1/3), 100
     * px inward, and takes m + 1 = 101 samples 1 px apart. A pixel 40 px out starts at the center
     * with m = 40. When m is 0, within a pixel of the center or with uBlurSize 0, the pixel passes
     * through unchanged, which also keeps a = 1/m from dividing by zero.
     */
    private val fragmentSource = """
            precision highp float;
            
            uniform sampler2D uTexture0;

            uniform float uBlurSize;
            uniform float uWidth;
            uniform float uHeight;
            uniform float uImageCenterX;
            uniform float uImageCenterY;
            
            varying vec2 vTextureCoord0;

            void main()
            {
                vec4 color = texture2D(uTexture0, vTextureCoord0);
                vec4 sum = vec4(0.0);
                vec2 originWH = vec2(uWidth, uHeight);
                vec2 originXY = vTextureCoord0*originWH;
                vec2 originImageCenter = vec2(uImageCenterX, uImageCenterY);
                vec2 originDelta = originXY - originImageCenter;

                float step = 50.0;
                float l0 = length(originDelta);
                float l1 = uBlurSize*step;
                vec2 originP0 = originImageCenter;
                int m = int(l0);
                if (l0 > l1) {
                    float alpha = l1/l0;
                    originP0 = mix(originXY, originImageCenter, alpha);
                    m = int(l1);
                }
                if (0 == m) {
                    gl_FragColor = color; 
                    return;
                }
                float a = 1.0/float(m);
                int count = 0;
                for (int i=0; i<=m; i++) {
                    count++;
                    float k = float(i);
                    vec2 newOriginXY = mix(originP0, originXY, a*k);
                    sum += texture2D(uTexture0, newOriginXY/originWH);
                }

                sum /= float(count);
                sum.rgb = color.a*sum.rgb/sum.a; 
                sum.a = color.a;
                sum = clamp(sum, vec4(0.0), vec4(color.a));    
                
                gl_FragColor = sum;
            }
        """

    override fun getName() = className

    override fun getLabel() = programName

    override fun getFragmentSource() = fragmentSource

}
