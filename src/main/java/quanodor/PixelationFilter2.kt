/*
 * Fragment shader that pixelates an image inside a rotated quad given by four corner uniforms in
 * pixel units. Each pixel is rotated about uCenter by the angle from the center to the midpoint of
 * the right edge, then snapped to a grid of f-pixel blocks. The result is clamped at least one
 * block inside the rotated corner bounds and rotated back to pick the block's source texel. Only
 * the fragment source is replaced; the vertex source is inherited.
 */
package quanodor

class PixelationFilter2 : OneInputFilter() {

    private val className = javaClass.simpleName

    private val programName = "Pixelation"

    /**
     * Block size f is twice the whole part of uPixelation: 3.7 gives f = 6, so a rotated point at
     * (20, 13) snaps to (18, 12). Pixels with alpha under 0.003, or uPixelation under 1, pass
     * through. The loop walks the f-by-f block row by row from its corner (idx 7 with f = 6 is
     * offset (1, 1)) until it meets a sample with alpha 0.99 or more, or runs out of samples.
     * fxyMaxA.xy keeps the last sample whose alpha reaches the corner's alpha held in fxyMaxA.a.
     * That color is divided by its alpha and scaled by this pixel's alpha, so the original
     * coverage is kept.
     */
    private val fragmentSource = """
            precision highp float;
            varying vec2 vTextureCoord0;

            uniform sampler2D uTexture0;
            uniform float uPixelation;
            uniform float uWidth;
            uniform float uHeight;
            uniform float uLeftTopX;
            uniform float uLeftTopY;
            uniform float uLeftBottomX;
            uniform float uLeftBottomY;
            uniform float uRightTopX;
            uniform float uRightTopY;
            uniform float uRightBottomX;
            uniform float uRightBottomY;
            uniform float uCenterX;
            uniform float uCenterY;
            
            void main()
            {
                vec4 color = texture2D(uTexture0, vTextureCoord0);
                if (0.003 > color.a) {
                    gl_FragColor = color;
                    return;
                }
                if (1.0 > uPixelation) {
                    gl_FragColor = color;
                    return;
                }
                vec2 originWH = vec2(uWidth, uHeight);
                vec2 originXY = vTextureCoord0*originWH;
                vec2 originLeftTop = vec2(uLeftTopX, uLeftTopY);
                vec2 originLeftBottom = vec2(uLeftBottomX, uLeftBottomY);
                vec2 originRightTop = vec2(uRightTopX, uRightTopY);
                vec2 originRightBottom = vec2(uRightBottomX, uRightBottomY);
                vec2 originCenter = vec2(uCenterX, uCenterY);
                vec2 originCurrentDirection = (originRightTop + originRightBottom)*0.5 - originCenter;
                float alpha = atan(originCurrentDirection.y, originCurrentDirection.x);
                float s = sin(alpha);
                float c = cos(alpha);
                vec2 newOriginXY = mat2(c, -s, s, c)*(originXY-originCenter) + originCenter;
                vec2 newOriginLeftTop = mat2(c, -s, s, c)*(originLeftTop-originCenter) + originCenter;
                vec2 newOriginLeftBottom = mat2(c, -s, s, c)*(originLeftBottom-originCenter) + originCenter;
                vec2 newOriginRightTop = mat2(c, -s, s, c)*(originRightTop-originCenter) + originCenter;
                vec2 newOriginRightBottom = mat2(c, -s, s, c)*(originRightBottom-originCenter) + originCenter;
                newOriginLeftTop = floor(newOriginLeftTop);
                newOriginLeftBottom = floor(newOriginLeftBottom);
                newOriginRightTop = floor(newOriginRightTop);
                newOriginRightBottom = floor(newOriginRightBottom);
                
                float f = floor(floor(uPixelation)*2.0);
                vec2 originFXY = floor(newOriginXY/f)*f;
                originFXY.x = max(originFXY.x, newOriginLeftTop.x+f);
                originFXY.x = min(originFXY.x, newOriginRightTop.x-f);
                originFXY.y = max(originFXY.y, newOriginLeftBottom.y+f);
                originFXY.y = min(originFXY.y, newOriginRightTop.y-f);
                s = sin(-alpha);
                c = cos(-alpha);
                vec2 newOriginFXY = mat2(c, -s, s, c)*(originFXY-originCenter) + originCenter;
                newOriginFXY = floor(newOriginFXY);
                vec4 colorP = texture2D(uTexture0, newOriginFXY/originWH);
                float idx = 1.0;
                float max = f*f;
                vec4 fxyMaxA = vec4(newOriginFXY, 0.0, colorP.a);
                while (colorP.a < 0.99 && idx < max) {
                    float j = floor(idx/f);
                    float i = idx - j*f;
                    vec2 sampleXY = newOriginFXY + vec2(i, j);
                    colorP = texture2D(uTexture0, sampleXY/originWH);
                    if (colorP.a >= fxyMaxA.a) {
                        fxyMaxA.xy = sampleXY;
                    }
                    idx += 1.0;
                }
                colorP = texture2D(uTexture0, fxyMaxA.xy/originWH);
                //colorP = vec4(0.0, 1.0, 0.0, 1.0);
                //vec4 finalColor = colorP*color.a;
                vec4 finalColor = vec4(color.a*colorP.rgb/colorP.a, color.a);
                //finalColor = clamp(finalColor, vec4(0.0), vec4(color.a));
                gl_FragColor = finalColor;
            }
        """

    override fun getName() = className

    override fun getLabel() = programName

    /**
     * Overriding only this getter links this fragment shader with the inherited vertex source,
     * which has to declare the varying vTextureCoord0 read here.
     */
    override fun getFragmentSource() = fragmentSource

}
