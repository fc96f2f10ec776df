/*
 * Blends the second input over the first through a soft mask from checkNeed. uShape 1 keeps the
 * first input inside a circle and 2 inside a band around a line through uCenter; any other value
 * gives need 1, which is full second input. The vertex source comes from TwoInputFilter2, which
 * supplies both texture coordinates.
 */
package quanodor

class ShapeFilter2 : TwoInputFilter2() {

    private val className = javaClass.simpleName

    private val programName = "Shape"

    /**
     * smoothstep(0.9R, 1.1R, d) is 0 up to 0.9R and 1 beyond 1.1R; with uRadius 100, a pixel at d
     * = 100 gets need 0.5. For the line, (s, -c) is a unit normal, so d = |s(x-cx) - c(y-cy)| is
     * the distance to it, and uDegree 0 gives |y - cy|. Pixels with alpha under 0.03 pass through.
     * Need under 0.01 keeps color0 or, when uTest is 1, paints green at color0's alpha. color1 is
     * rescaled to color0's alpha before mixing, and the result is clamped to [0, color0.a].
     */
    private val fragmentSource = """
            precision highp float;
            
            varying highp vec2 vTextureCoord0;
            varying highp vec2 vTextureCoord1;
            
            uniform sampler2D uTexture0;
            uniform sampler2D uTexture1;

            uniform float uWidth;
            uniform float uHeight;
            uniform float uCenterX;
            uniform float uCenterY;
            uniform float uRadius;
            uniform float uDegree;
            uniform int uShape;
            uniform int uTest;

            float checkNeed() {
                float need = 1.0;
                if (1 == uShape) { // circle
                    vec2 originWH = vec2(uWidth, uHeight);
                    vec2 originXY = originWH*vTextureCoord0.xy;
                    vec2 originC = vec2(uCenterX, uCenterY);
                    float d = distance(originXY, originC);
                    //need = smoothstep(-min(16.0, uRadius), 0.0, d-uRadius);
                    need = smoothstep(uRadius * 0.9 ,uRadius * 1.1 , d);
                } else if (2 == uShape) { // line
                    vec2 originWH = vec2(uWidth, uHeight);
                    vec2 originXY = originWH*vTextureCoord0.xy;
                    vec2 originC = vec2(uCenterX, uCenterY);
                    float rad = radians(uDegree);
                    float s = sin(rad);
                    float c = cos(rad);
                    float A = s;
                    float B = -c;
                    float C = c*originC.y - s*originC.x;
                    float d = abs(A*originXY.x + B*originXY.y + C);
                    //need = smoothstep(-min(16.0, uRadius), 0.0, d-uRadius);
                    need = smoothstep(uRadius * 0.9 ,uRadius * 1.1 , d);
                }
                return need;
            }
            
            void main()
            {
                vec4 color0 = texture2D(uTexture0, vTextureCoord0);
                if (0.03 > color0.a) {
                    gl_FragColor = color0;
                    return;
                }
                float need = checkNeed();
                if (0.01 > need) {
                    if (1 != uTest) {
                        gl_FragColor = color0;
                    } else {
                        gl_FragColor = vec4(0.0, color0.a, 0.0, color0.a);
                    }
                    return;
                }

                vec4 color1 = texture2D(uTexture1, vTextureCoord1);
                color1.rgb = color0.a*color1.rgb/color1.a; 
                color1.a = color0.a;
                vec4 finalColor = mix(color0, color1, need);
                finalColor = clamp(finalColor, vec4(0.0), vec4(color0.a));    
                
                gl_FragColor = finalColor;
            }
        """

    override fun getName() = className

    override fun getLabel() = programName

    override fun getFragmentSource() = fragmentSource

}
