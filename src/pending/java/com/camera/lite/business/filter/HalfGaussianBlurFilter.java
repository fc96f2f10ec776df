/*
 * Configures a blur pass drawn with the Gaussian blur fragment shader from FilterShaders.
 * onPreDraw pushes the public fields needBlur, verticalBlur and blurSize, together with the
 * current output width and height, to the shader on every draw, so those fields can be changed
 * between frames. The strength is sent once when the program is initialized and again on each
 * setIntensity call.
 */
package com.camera.lite.business.filter;

import android.content.Context;
import android.opengl.GLES20;

import quanodor.ImageFilter;

public class HalfGaussianBlurFilter extends ImageFilter {

    /**
     * The location fields start at -1 until onInit looks them up; the strength of 0.7 is what
     * onInitialized first applies.
     */
    public HalfGaussianBlurFilter(Context context) {
        super("HalfGaussianBlur", HalfGaussianBlurFilter.getVertexShaderSource(), FilterShaders.instance.getGaussianBlurShader());
        this.context = context;
        this.strength = 0.7f;
        needBlur = -1;
        needBlurLocation = -1;
        verticalBlur = 0;
        verticalBlurLocation = -1;
        blurSize = 1.0f;
        blurSizeLocation = -1;
    }

    private Context context;

    /**
     * Clamps to 0–1, so 1.4 is sent as 1.0 and -0.2 as 0.0, and keeps the value so it can be
     * applied again after the program is rebuilt.
     */
    @Override
    public void setIntensity(float strength) {
        if (strength < 0.f) {
            strength = 0.f;
        } else if (strength > 1.f) {
            strength = 1.f;
        }
        this.strength = strength;
        setFloat(percentLocation, strength);
    }
    public int needBlur;

    private float strength;

    private int percentLocation;

    private int needBlurLocation;

    private int frameWidthLocation;

    private int frameHeightLocation;

    public int verticalBlur;

    private int verticalBlurLocation;

    public float blurSize;

    private int blurSizeLocation;

    @Override
    public void onInit() {
        super.onInit();
        percentLocation = GLES20.glGetUniformLocation(getProgram(), "uPercent");
        needBlurLocation = GLES20.glGetUniformLocation(getProgram(), "uNeedBlur");
        frameWidthLocation = GLES20.glGetUniformLocation(getProgram(), "uFrameWidth");
        frameHeightLocation = GLES20.glGetUniformLocation(getProgram(), "uFrameHeight");
        verticalBlurLocation = GLES20.glGetUniformLocation(getProgram(), "uIsVerticalBlur");
        blurSizeLocation = GLES20.glGetUniformLocation(getProgram(), "uBlurSize");
    }

    @Override
    protected void onInitialized() {
        super.onInitialized();
        setIntensity(strength);
    }

    /**
     * Runs on every draw, so changes to the public fields take effect on the next frame; the width
     * and height go to the shader as integers.
     */
    @Override
    protected void onPreDraw() {
        GLES20.glUniform1i(needBlurLocation, needBlur);
        GLES20.glUniform1i(frameWidthLocation, outputWidth);
        GLES20.glUniform1i(frameHeightLocation, outputHeight);
        GLES20.glUniform1i(verticalBlurLocation, verticalBlur);
        GLES20.glUniform1f(blurSizeLocation, blurSize);
    }

    @Override
    public void onOutputSizeChanged(int backingWidth, int backingHeight) {
        super.onOutputSizeChanged(backingWidth, backingHeight);
    }

    @Override
    public void update() {
        super.update();
    }

    /**
     * Uses GLSL ES 1.00 attribute/varying syntax, unlike the 3.00 vertex shader in LutFilter.
     */
    private static final String getVertexShaderSource() {
        return  "attribute vec4 position;\n" +
                "attribute vec4 inputTextureCoordinate;\n" +
                " \n" +
                "varying vec2 textureCoordinate;\n" +
                " \n" +
                "void main()\n" +
                "{\n" +
                "    gl_Position = position;\n" +
                "    textureCoordinate = inputTextureCoordinate.xy;\n" +
                "}";
    }
}
