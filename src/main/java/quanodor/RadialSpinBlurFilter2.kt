/*
 * Spin blur around uImageCenter: each pixel averages 51 samples taken on its own circle about the
 * center, over an arc of plus or minus 0.25*uBlurSize radians, and keeps its own alpha.
 */
package quanodor

class RadialSpinBlurFilter2 : OneInputFilter() {

    private val className = javaClass.simpleName

    private val programName = "RadialSpinBlur"

    /**
     * Sample k sits at angle alpha + mix(-phi, phi, 0.02k), so k = 0, 25 and 50 give -phi, 0 and
     * +phi; uBlurSize 2 makes phi 0.5 rad. A pixel on the center has length 0 and samples only
     * itself. The average is divided by its alpha, scaled by this pixel's alpha and clamped to [0,
     * color.a].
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
                float originAlpha = atan(originDelta.y, originDelta.x); 
                float originLen = length(originDelta);
                float phi = 0.25*uBlurSize;
                for (int i=0; i<=50; i++) {
                    float k = float(i); 
                    float originBeta = originAlpha + mix(-phi, phi, 0.02*k); 
                    vec2 newOriginXY = originImageCenter + originLen*vec2(cos(originBeta), sin(originBeta));
                    sum += texture2D(uTexture0, newOriginXY/originWH);
                } 
                sum /= 51.0;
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
