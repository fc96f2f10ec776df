/*
 * Draws a solid-colour frame around a rectangle over a single input texture and leaves all other
 * pixels as sampled. The rectangle edges, frame width, colour and texture size in pixels arrive as
 * uniforms. The shader compares integer pixel coordinates against them, expecting uBorderTop to be
 * above uBorderBottom.
 */
package quanodor

class ColorBorderFilter : OneInputFilter() {

    private val className = javaClass.simpleName
    private val filterName = "ColorBorder"

    /**
     * A zero uBorderWidth returns the sample untouched. Otherwise the outer rectangle is the inner
     * one grown by uBorderWidth on every side, with its edges included, while the inner rectangle
     * excludes its edges. Pixels inside the outer rectangle but not the inner one get borderColor.
     * A negative width shrinks the first rectangle, so the two swap roles and the frame is drawn
     * just inside the edges. Example: left 10 and width 2 give ll 8, so x from 8 to 10 is painted
     * on that side.
     */
    private val fragmentShader = """
            precision mediump float;
                     
            varying highp vec2 vTextureCoord0;

            uniform sampler2D uTexture0;

            uniform float uRed;
            uniform float uGreen;
            uniform float uBlue;
            uniform float uAlpha;

            uniform int uWidth;
            uniform int uHeight;
            
            uniform int uBorderWidth;
            uniform int uBorderLeft;
            uniform int uBorderRight;
            uniform int uBorderTop;
            uniform int uBorderBottom;

            void main()
            {
                   
                vec4 color = texture2D(uTexture0, vTextureCoord0);
                if (0 == uBorderWidth) {
                    gl_FragColor = color;
                    return;
                }
                
                vec2 originWH = vec2(float(uWidth), float(uHeight));
                vec2 originXY = vTextureCoord0*originWH;
                int x = int(originXY.x);
                int y = int(originXY.y);
                int ll = (uBorderLeft-uBorderWidth);
                int tt = (uBorderTop+uBorderWidth);
                int rr = (uBorderRight+uBorderWidth);
                int bb = (uBorderBottom-uBorderWidth);
                vec4 borderColor = vec4(uRed, uGreen, uBlue, uAlpha);
                vec4 finalColor = color;
                                                
                bool inRect0 = (ll <= x && x <= rr && bb <= y && y <= tt);
                bool inRect1 = (uBorderLeft < x && x < uBorderRight && uBorderBottom < y && y < uBorderTop);
                
                bool inBig = inRect0;
                bool inSmall = inRect1;
                
                if (uBorderWidth < 0) {
                    inBig = inRect1;
                    inSmall = inRect0;
                }
                 
                if (inBig && !inSmall) {
                    finalColor = borderColor;
                }
                
                finalColor = clamp(finalColor, vec4(0.0), vec4(1.0));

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
