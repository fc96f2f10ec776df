/*
 * Creates colour fringing by sampling red, green and blue from differently scaled texture
 * coordinates of a single input texture, while keeping the centre pixel's alpha.
 */
package quanodor

class ColorDriftFilter : OneInputFilter() {

    private val className = javaClass.simpleName
    private val filterName = "ColorDrift"

    /**
     * Per axis, red samples at the coordinate scaled by 1 − 0.05·fringing and blue at the
     * coordinate scaled by 1 + 0.05·fringing, while green stays in place. Because the scaling is
     * about the (0,0) corner, the shift grows with distance from that corner. Example: uFringingX
     * 1 at x 0.8 reads red at 0.76 and blue at 0.84.
     */
    private val fragmentShader = """
            precision mediump float;
            
            varying highp vec2 vTextureCoord0;

            uniform sampler2D uTexture0;
            uniform float uFringingX;
            uniform float uFringingY;

            void main()
            {
                mediump float a = texture2D(uTexture0, vTextureCoord0).a;

                vec2 dxy = vec2(uFringingX, uFringingY)*0.05;
                vec2 fxy[3];

                fxy[0] = vec2(1.0) - dxy;
                fxy[1] = vec2(1.0);
                fxy[2] = vec2(1.0) + dxy;
 
                mediump float r = texture2D(uTexture0, vTextureCoord0*fxy[0]).r;
                mediump float g = texture2D(uTexture0, vTextureCoord0*fxy[1]).g;
                mediump float b = texture2D(uTexture0, vTextureCoord0*fxy[2]).b;
                
                mediump vec4 finalColor = vec4(r, g, b, a);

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
