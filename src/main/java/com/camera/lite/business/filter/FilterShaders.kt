/*
 * Holds GLSL shader source as Kotlin raw strings and hands it out through read-only getters, so
 * whatever compiles and links the programs gets the text from here. One pass-through vertex stage
 * feeds several fragment stages: a box blur with optional 3D lookup-table colour grading, a
 * one-axis weighted blur, and a crop that draws the image inside an inset, rounded frame over
 * black. The stages connect only by name: the vertex attributes position and
 * inputTextureCoordinate, the interpolated textureCoordinate, the sampler inputImageTexture, and
 * the uniforms each fragment stage reads. Any caller setting uniforms or attributes must use these
 * exact spellings. The strings are the only state, and nothing here changes them after
 * initialisation.
 */
package com.camera.lite.business.filter

/**
 * A singleton with no behaviour beyond returning stored text. Each public getter returns the same
 * private string on every call, because no code in this object assigns to the private fields after
 * they are initialised.
 */
object FilterShaders {

    // GLSL ES 3.0 variant of the vertex shader; no accessor exposes it.
    private val VERTEX_SHADER_ES3 = """
        #version 300 es
        in vec4 position;
        in vec4 inputTextureCoordinate;
         
        out vec2 textureCoordinate;
         
        void main()
        {
            gl_Position = position;
            textureCoordinate = inputTextureCoordinate.xy;
        }
    """

    /**
     * Passes position straight to gl_Position with no transform, so vertex data must already be in
     * clip space. It copies only the xy of the four-component texture attribute into
     * textureCoordinate. It uses GLSL ES 1.00 attribute/varying syntax with no #version line. The
     * varying name must match the fragment stages' textureCoordinate exactly, because linking
     * pairs them by name.
     */
    private var VERTEX_SHADER = """
        attribute vec4 position;
        attribute vec4 inputTextureCoordinate;
         
        varying vec2 textureCoordinate;
         
        void main()
        {
            gl_Position = position;
            textureCoordinate = inputTextureCoordinate.xy;
        }
    """

     /**
      * Returns the GLSL ES 1.00 vertex source from VERTEX_SHADER. Although that field is a var,
      * nothing in this object reassigns it, so every call returns identical text.
      */
     val vertexShader: String
        get() = VERTEX_SHADER

    /**
     * GLSL ES 3.0 fragment stage: #version sits directly after the opening quotes because the
     * directive must come before any other code. It uses in/out and texture() instead of varying
     * and texture2D. uStatus takes priority: when it is positive, the output is doBlur, a 3x3 box
     * average in which each of nine taps is weighted 1/9. The taps are one step apart in texture
     * space, with fixed steps of 1/720 and 1/1280 rather than values from a uniform. Otherwise,
     * when uLoadFinished is positive, the pixel's rgb is used as a coordinate into the 3D texture
     * inputImageTextureC, which acts as a colour lookup table. The graded rgb is multiplied by the
     * source alpha and blended with the original by percent. For example, percent 0.3 gives 70%
     * original and 30% graded. When neither flag is set, the source colour passes through
     * unchanged.
     */
    private var BLUR_LUT_SHADER = """#version 300 es
        precision highp float;
        precision highp sampler3D;
        
        in vec2 textureCoordinate;
        uniform sampler2D inputImageTexture;
        uniform sampler3D inputImageTextureC;
        uniform float percent;
        uniform int uLoadFinished;
        uniform int uStatus;
        out vec4 outColor;
        
        vec4 doBlur() {
            float wStep = 1.0/720.0;
            float hStep = 1.0/1280.0;
            vec2 dxy = vec2(wStep, hStep)*1.0;
            vec4 color = texture(inputImageTexture, textureCoordinate)/9.0;
            color += texture(inputImageTexture, textureCoordinate+dxy*vec2(-1.0, -1.0))/9.0;
            color += texture(inputImageTexture, textureCoordinate+dxy*vec2( 0.0, -1.0))/9.0;
            color += texture(inputImageTexture, textureCoordinate+dxy*vec2( 1.0, -1.0))/9.0; 
            color += texture(inputImageTexture, textureCoordinate+dxy*vec2(-1.0,  0.0))/9.0; 
            color += texture(inputImageTexture, textureCoordinate+dxy*vec2( 1.0,  0.0))/9.0; 
            color += texture(inputImageTexture, textureCoordinate+dxy*vec2(-1.0,  1.0))/9.0; 
            color += texture(inputImageTexture, textureCoordinate+dxy*vec2( 0.0,  1.0))/9.0; 
            color += texture(inputImageTexture, textureCoordinate+dxy*vec2( 1.0,  1.0))/9.0; 
            return color;
        }
        
        void main()
        {
            vec4 textureColor = texture(inputImageTexture, textureCoordinate);
            if (uStatus > 0) {
                //outColor = vec4(0.0, 1.0, 0.0, 1.0);
                outColor = doBlur();
            } else {
                if (uLoadFinished > 0) {
                    vec4 newColor = vec4(0.0, 0.0, 1.0, 1.0);
                    newColor.rgb = texture(inputImageTextureC, textureColor.rgb).rgb;
                    newColor *= textureColor.a;
                    vec4 color = mix(textureColor, newColor, percent);
                    outColor = color;
                } else { 
                     outColor = textureColor;
                } 
            }
        }
    """


    /**
     * Returns the ES 3.0 blur/lookup fragment source. Its uniforms are percent, uLoadFinished,
     * uStatus, inputImageTexture and the sampler3D inputImageTextureC, and the caller must set
     * them by these names. Because of its #version 300 es header, its compile target differs from
     * the ES 1.00 sources in this object.
     */
    val blurLutShader: String
        get() = BLUR_LUT_SHADER

    /**
     * GLSL ES 1.00 fragment stage that blurs along one axis per pass. main calls doBlur7 only when
     * uNeedBlur is positive, and otherwise copies the source texel. doBlur7 builds a one-pixel
     * step from uFrameWidth and uFrameHeight, so both must be nonzero. uIsVerticalBlur then zeroes
     * the unused axis, and uBlurSize scales the spacing between taps. It takes 15 taps at offsets
     * 0, ±1, ±3, ±6, ±10, ±15, ±21 and ±28 steps. Their weights 0.28 +
     * 2×(0.12+0.08+0.06+0.04+0.03+0.02+0.01) add up to 1.00, which keeps overall brightness
     * unchanged. For example, with uFrameWidth 1080, uBlurSize 2 and a horizontal pass, the
     * outermost tap lies 56/1080 of the width from the centre. A single pass smooths only one
     * direction, so a blur in both directions needs a second pass over this pass's output with the
     * other axis selected.
     */
    private var GAUSSIAN_BLUR_SHADER = """
        precision highp float;
        varying vec2 textureCoordinate;
        uniform sampler2D inputImageTexture;
        uniform float uPercent;
        uniform int uNeedBlur;
        uniform int uFrameWidth;
        uniform int uFrameHeight;
        uniform int uIsVerticalBlur;
        uniform float uBlurSize;
        
        vec4 doBlur() {
                vec2 sizeStep = vec2(1.0/float(uFrameWidth), 1.0/float(uFrameHeight));
                vec2 blurCoordinates[7];
                if (uIsVerticalBlur > 0) {
                    sizeStep *= vec2(0.0, 1.0);
                } else {
                    sizeStep *= vec2(1.0, 0.0);
                }
                vec2 texel = sizeStep*uBlurSize;
                blurCoordinates[0] = textureCoordinate.xy + texel*vec2(-6.0);
                blurCoordinates[1] = textureCoordinate.xy + texel*vec2(-2.0);
                blurCoordinates[2] = textureCoordinate.xy + texel*vec2(-1.0);
                blurCoordinates[3] = textureCoordinate.xy;
                blurCoordinates[4] = textureCoordinate.xy + texel*vec2(1.0);
                blurCoordinates[5] = textureCoordinate.xy + texel*vec2(2.0);
                blurCoordinates[6] = textureCoordinate.xy + texel*vec2(6.0);
                
                vec4 sum = vec4(0.0);
                sum += texture2D(inputImageTexture, blurCoordinates[0]) * 0.05;
                sum += texture2D(inputImageTexture, blurCoordinates[1]) * 0.10;
                sum += texture2D(inputImageTexture, blurCoordinates[2]) * 0.15;
                sum += texture2D(inputImageTexture, blurCoordinates[3]) * 0.40;
                sum += texture2D(inputImageTexture, blurCoordinates[4]) * 0.15;
                sum += texture2D(inputImageTexture, blurCoordinates[5]) * 0.10;
                sum += texture2D(inputImageTexture, blurCoordinates[6]) * 0.05;
                
                return sum;
        }
        
        vec4 doBlur7() {
            vec2 sizeStep = vec2(1.0/float(uFrameWidth), 1.0/float(uFrameHeight));
            vec2 blurCoordinates[15];
            if (uIsVerticalBlur > 0) {
                sizeStep *= vec2(0.0, 1.0);
            } else {
                sizeStep *= vec2(1.0, 0.0);
            }
            vec2 texel = sizeStep*uBlurSize;
            blurCoordinates[0] = textureCoordinate.xy + texel*vec2(-28.0);
            blurCoordinates[1] = textureCoordinate.xy + texel*vec2(-21.0);
            blurCoordinates[2] = textureCoordinate.xy + texel*vec2(-15.0);
            blurCoordinates[3] = textureCoordinate.xy + texel*vec2(-10.0);
            blurCoordinates[4] = textureCoordinate.xy + texel*vec2(-6.0);
            blurCoordinates[5] = textureCoordinate.xy + texel*vec2(-3.0);
            blurCoordinates[6] = textureCoordinate.xy + texel*vec2(-1.0);
            blurCoordinates[7] = textureCoordinate.xy;
            blurCoordinates[8] = textureCoordinate.xy + texel*vec2(1.0);
            blurCoordinates[9] = textureCoordinate.xy + texel*vec2(3.0);
            blurCoordinates[10] = textureCoordinate.xy + texel*vec2(6.0);
            blurCoordinates[11] = textureCoordinate.xy + texel*vec2(10.0);
            blurCoordinates[12] = textureCoordinate.xy + texel*vec2(15.0);
            blurCoordinates[13] = textureCoordinate.xy + texel*vec2(21.0);
            blurCoordinates[14] = textureCoordinate.xy + texel*vec2(28.0);
                
            vec4 sum = vec4(0.0);
            sum += texture2D(inputImageTexture, blurCoordinates[0]) * 0.01;
            sum += texture2D(inputImageTexture, blurCoordinates[1]) * 0.02;
            sum += texture2D(inputImageTexture, blurCoordinates[2]) * 0.03;
            sum += texture2D(inputImageTexture, blurCoordinates[3]) * 0.04;
            sum += texture2D(inputImageTexture, blurCoordinates[4]) * 0.06;
            sum += texture2D(inputImageTexture, blurCoordinates[5]) * 0.08;
            sum += texture2D(inputImageTexture, blurCoordinates[6]) * 0.12;
            sum += texture2D(inputImageTexture, blurCoordinates[7]) * 0.28;
            sum += texture2D(inputImageTexture, blurCoordinates[8]) * 0.12;
            sum += texture2D(inputImageTexture, blurCoordinates[9]) * 0.08;
            sum += texture2D(inputImageTexture, blurCoordinates[10]) * 0.06;
            sum += texture2D(inputImageTexture, blurCoordinates[11]) * 0.04;
            sum += texture2D(inputImageTexture, blurCoordinates[12]) * 0.03;
            sum += texture2D(inputImageTexture, blurCoordinates[13]) * 0.02;
            sum += texture2D(inputImageTexture, blurCoordinates[14]) * 0.01;
            
            return sum;
        }
        
        void main()
        {
            vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);
            if (uNeedBlur > 0) {
                gl_FragColor = doBlur7();
                //gl_FragColor = vec4(1.0, 1.0, 0.0, 1.0);
            } else { 
                gl_FragColor = textureColor;
                //gl_FragColor = vec4(0.0, 1.0, 1.0, 1.0);
            } 
            
        }
    """

    /**
     * Returns the one-axis blur fragment source. Its ES 1.00 syntax (varying textureCoordinate,
     * texture2D, gl_FragColor) matches the interface of VERTEX_SHADER. The caller supplies
     * uNeedBlur, uFrameWidth, uFrameHeight, uIsVerticalBlur and uBlurSize for each pass.
     */
    val gaussianBlurShader: String
        get() = GAUSSIAN_BLUR_SHADER

    // Animated rounded-frame transition shader; no accessor exposes it.
    private val TRANSITION_SHADER = """
        precision highp float;
        
        varying vec2 textureCoordinate;
        
        uniform sampler2D inputImageTexture;

        uniform int uViewWidth;
        uniform int uViewHeight;
        uniform int uTranslateX;
        uniform int uTranslateY;
        uniform int uBottomPadding;
        uniform int uStartTranslateX;
        uniform int uStartTranslateY;
        uniform int uStartOffsetX;
        uniform int uStartOffsetY;
        uniform int uStartBottomPadding;
        uniform int uEndTranslateX;
        uniform int uEndTranslateY;
        uniform int uEndOffsetX;
        uniform int uEndOffsetY;
        uniform int uEndBottomPadding;
        uniform int uRadius;
        uniform float uProgress;
        uniform int uInTransition;
        //uniform float uRed;
        //uniform float uGreen;
        //uniform float uBlue;
        //uniform float uAlpha;
        
        void main()
        {
            vec4 finalColor = vec4(0.0);
            //vec4 colorPadding = vec4(uRed, uGreen, uBlue, 1.0);
            vec2 originSize = vec2(float(uViewWidth), float(uViewHeight));
            vec2 originXY = textureCoordinate*originSize;
            float p = uProgress;
            float bottomPadding = mix(float(uStartBottomPadding), float(uEndBottomPadding), p);
            if (originXY.y > bottomPadding) { // show region
                int tlx =  int(mix(float(uStartTranslateX), float(uEndTranslateX), p));
                int tly =  int(mix(float(uStartTranslateY), float(uEndTranslateY), p));
                               
                int left = tlx;
                int top = uViewHeight - tly;
                int right = uViewWidth - tlx;
                int bottom = tly + int(bottomPadding);
                bool xIn = (left<=int(originXY.x)) && (int(originXY.x)<=right);
                bool yIn = (bottom<=int(originXY.y)) && (int(originXY.y)<=top);
                if (xIn && yIn) {
                    int r = uRadius;
                    float isCorner = -1.0;
                    int originX = int(originXY.x);
                    int originY = int(originXY.y);
                    int d = -1;
                    if (left <= originX && originX <= left + r && bottom <= originY && originY <= bottom + r) {
                        d = int(distance(vec2(float(originX), float(originY)), vec2(float(left + r), float(bottom + r))));
                    } else if (right-r <= originX && originX <= right && bottom <= originY && originY <= bottom + r) {
                        d = int(distance(vec2(float(originX), float(originY)), vec2(float(right - r), float(bottom + r))));
                    } else if (left <= originX && originX <= left + r && top-r <= originY && originY <= top) {
                        d = int(distance(vec2(float(originX), float(originY)), vec2(float(left + r), float(top - r))));
                    } else if (right-r <= originX && originX <= right && top-r <= originY && originY <= top) {
                        d = int(distance(vec2(float(originX), float(originY)), vec2(float(right - r), float(top - r))));
                    } 
                    
                    if (d < 0) isCorner = 0.0;
                    else if (0 <= d && d <= r-2) isCorner = 0.0;
                    else if (d == r-1) isCorner = 0.0;
                    else if (d == r) isCorner = 0.75;
                    else if (d == r+1) isCorner = 0.5;
                    else isCorner = 1.0;
                    
                    if (isCorner > 0.95) {
                        finalColor = vec4(0.0, 0.0, 0.0, 1.0);
                    } else {
                        int ofx = int(mix(float(uStartOffsetX), float(uEndOffsetX), p));
                        int ofy = int(mix(float(uStartOffsetY), float(uEndOffsetY), p));
                        
                        float sx = 1.0;
                        float sy = 1.0;
                        float s = 1.0;
                        
                        if (uInTransition > 0) {             
                            left = uStartTranslateX;
                            top = uViewHeight - uStartTranslateY;
                            right = uViewWidth - uStartTranslateX;
                            bottom = uStartTranslateX + uStartBottomPadding;
                        }
                        
                        float x = (originXY.x - float(left))/(float(right)-float(left));
                        float y = (originXY.y - float(bottom))/(float(top)-float(bottom));                        
                        x = mix(float(ofx), originSize.x-float(ofx), x)/originSize.x;
                        y = mix(float(ofy), originSize.y-float(ofy), y)/originSize.y;
                        
                        if (x<0.0) x = -x;
                        else if (x>1.0) x = 2.0-x;
                        
                        if (y<0.0) y = -y;
                        else if (y>1.0) y = 2.0-y;
                        
                        finalColor = texture2D(inputImageTexture, vec2(x,y));
                        if (0.1 < isCorner && isCorner < 0.9) {
                            finalColor.rgb *= isCorner;
                        }
                    }
                } else {
                    if (!xIn) {
                        finalColor = vec4(0.0, 0.0, 0.0, 1.0);
                    } else if (!yIn) {
                        finalColor = vec4(0.0, 0.0, 0.0, 1.0);
                    }
                }
            } else { // padding region
                finalColor = vec4(0.0, 0.0, 0.0, 1.0);
            }
            gl_FragColor = finalColor;
        }
    """

    private var CROP_SHADER = """
        precision highp float;
        
        varying vec2 textureCoordinate;
        
        uniform sampler2D inputImageTexture;

        uniform int uViewWidth;
        uniform int uViewHeight;
        uniform int uGapX;
        uniform int uGapY;
        uniform int uBottomPadding;
        uniform float uCropLeft;
        uniform float uCropRight;
        uniform float uCropBottom;
        uniform float uCropTop;
        
        uniform int uTranslateX;
        uniform int uTranslateY;
        uniform int uOffsetX;
        uniform int uOffsetY;
        uniform int uRadius;
        //uniform float uRed;
        //uniform float uGreen;
        //uniform float uBlue;
        //uniform float uAlpha;
        
        void main()
        {
            vec4 finalColor = vec4(0.0);
            //vec4 colorPadding = vec4(uRed, uGreen, uBlue, 1.0);
            vec2 originSize = vec2(float(uViewWidth), float(uViewHeight));
            vec2 originXY = textureCoordinate*originSize;
            int bottomPadding = uBottomPadding;
            if (originXY.y > float(bottomPadding)) { // show region
                int gapX = uGapX;
                int gapY = uGapY;
                int left = gapX;
                int top = uViewHeight - gapY;
                int right = uViewWidth - gapX;
                int bottom = gapY + bottomPadding;
                bool xIn = (left<=int(originXY.x)) && (int(originXY.x)<=right);
                bool yIn = (bottom<=int(originXY.y)) && (int(originXY.y)<=top);
                if (xIn && yIn) {
                    int r = uRadius;
                    float isCorner = -1.0;
                    int originX = int(originXY.x);
                    int originY = int(originXY.y);
                    int d = -1;
                    if (left <= originX && originX <= left + r && bottom <= originY && originY <= bottom + r) {
                        d = int(distance(vec2(float(originX), float(originY)), vec2(float(left + r), float(bottom + r))));
                    } else if (right-r <= originX && originX <= right && bottom <= originY && originY <= bottom + r) {
                        d = int(distance(vec2(float(originX), float(originY)), vec2(float(right - r), float(bottom + r))));
                    } else if (left <= originX && originX <= left + r && top-r <= originY && originY <= top) {
                        d = int(distance(vec2(float(originX), float(originY)), vec2(float(left + r), float(top - r))));
                    } else if (right-r <= originX && originX <= right && top-r <= originY && originY <= top) {
                        d = int(distance(vec2(float(originX), float(originY)), vec2(float(right - r), float(top - r))));
                    } 
                    
                    if (d < 0) isCorner = 0.0;
                    else if (0 <= d && d <= r-2) isCorner = 0.0;
                    else if (d == r-1) isCorner = 0.0;
                    else if (d == r) isCorner = 0.75;
                    else if (d == r+1) isCorner = 0.5;
                    else isCorner = 1.0;
                    
                    if (isCorner > 0.95) {
                        finalColor = vec4(0.0, 0.0, 0.0, 1.0);
                    } else {
                        float cl = uCropLeft;
                        float cr = uCropRight;
                        float cb = uCropBottom;
                        float ct = uCropTop;
                        float x = (originXY.x - float(left))/(float(right)-float(left));
                        float y = (originXY.y - float(bottom))/(float(top)-float(bottom));
                        x = mix(cl, cr, x);
                        y = mix(cb, ct, y);
                        finalColor = texture2D(inputImageTexture, vec2(x,y));
                        //finalColor = vec4(1.0, 1.0, 0.0, 1.0);
                        if (0.1 < isCorner && isCorner < 0.9) {
                            finalColor.rgb *= isCorner;
                        }
                    }
                    //finalColor = vec4(1.0, 0.0, 1.0, 1.0);
                } else {
                    if (!xIn) {
                        finalColor = vec4(0.0, 0.0, 0.0, 1.0);
                    } else if (!yIn) {
                        finalColor = vec4(0.0, 0.0, 0.0, 1.0);
                    }
                }
            } else { // padding region
                finalColor = vec4(0.0, 0.0, 0.0, 1.0);
            }
            gl_FragColor = finalColor;
        }
    """

    /**
     * Returns the crop-frame fragment source. Before drawing, the caller sets the view size, gaps,
     * bottom padding, radius and the four crop bounds in texture coordinates. The view width and
     * height must give a frame with right greater than left and top greater than bottom, because
     * the normalisation divides by those spans.
     */
    val cropShader: String
        get() = CROP_SHADER
}
