/*
 * Applies a lookup-table color filter on the GPU. The constructor starts a background load of the
 * LUT file when the Filter has no bytes yet. onPreDraw uploads those bytes into a 3D texture the
 * first time they are present, then binds that texture to texture unit 3 on every draw. The shader
 * receives uLoadFinished -1 until the upload happens and 1 afterwards. destroy releases the
 * texture and re-arms the upload for the next draw.
 */
package com.camera.lite.business.filter;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.GLES30;

import bolts.Task;

import java.io.File;

import quanodor.FilterSupport;
import quanodor.ImageFilter;

public class LutFilter extends ImageFilter {

    public LutFilter(Context context, Filter filter) {
        super(filter.filterName, LutFilter.getVertexShaderSource(), FilterShaders.INSTANCE.getBlurLutShader());
        this.context = context;
        this.strength = 0.7f;
        loadFinished = -1;
        loadFinishedLocation = -1;
        status = 0;
        statusLocation = -1;
        this.filter = filter;
        if (this.filter.lutData == null) {
            // Runs off the GL thread; the result lands in filter.lutData, which onPreDraw checks
            // each draw, so no callback is needed.
            Task.callInBackground(this::loadLutData);
        }
    }

    private int textureId = -1;

    private boolean needsUpload = true;

    private Context context;

    private Filter filter;

    private Object loadLutData() throws Exception {
        File file = new File(filter.onLineFilterPath);
        LutLoader.LutData lutData = LutLoader.loadLutFromFile(file);
        filter.lutData = lutData.data;
        return null;
    }

    /**
     * Clamps to 0–1, so 1.3 becomes 1.0, and keeps the value so onInitialized can apply it again
     * after the program is rebuilt.
     */
    @Override
    public void setIntensity(float percent) {
        if (percent < 0.f) {
            percent = 0.f;
        } else if (percent > 1.f) {
            percent = 1.f;
        }
        strength = percent;
        setFloat(percentLocation, percent);
    }

    private float strength;

    private int percentLocation;

    private int lutTextureLocation;

    private int loadFinishedLocation;

    private int loadFinished;

    private int statusLocation;

    private int status;

    @Override
    public void onInit() {
        super.onInit();
        lutTextureLocation = GLES20.glGetUniformLocation(getProgram(), "inputImageTextureC");
        percentLocation = GLES20.glGetUniformLocation(getProgram(), "percent");
        loadFinishedLocation = GLES20.glGetUniformLocation(getProgram(), "uLoadFinished");
        statusLocation = GLES20.glGetUniformLocation(getProgram(), "uStatus");
    }

    @Override
    protected void onInitialized() {
        super.onInitialized();
        setIntensity(strength);
        GLES20.glUniform1i(statusLocation, status);
    }

    @Override
    public void destroy() {
        super.destroy();
        int[] needDeletes = {textureId};
        GLES20.glDeleteTextures(1, needDeletes, 0);
        textureId = -1;
        needsUpload = true;
    }

    @Override
    protected void onPreDraw() {
        // The texture is created lazily on the GL thread; -1 or 0 means none exists yet.
        if (textureId <= 0) {
            textureId = FilterSupport.createTexture();
        }
        GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
        // Uploads once per texture. needsUpload stays true until lutData appears, so a draw before
        // the background load ends binds a texture with no LUT yet and sends loadFinished -1.
        if (needsUpload && filter.lutData != null) {
            FilterSupport.uploadLutTexture(textureId, filter.lutData);
            needsUpload = false;
            loadFinished = 1;
        }
        GLES20.glBindTexture(GLES30.GL_TEXTURE_3D, textureId);
        GLES20.glUniform1i(lutTextureLocation, 3);
        GLES20.glUniform1i(loadFinishedLocation, loadFinished);
        GLES20.glUniform1i(statusLocation, status);
    }

    /**
     * Uses GLSL ES 3.00 in/out syntax, so the fragment shader it links with must use the same
     * version.
     */
    private static final String getVertexShaderSource() {
        return "#version 300 es\n" +
                "in vec4 position;\n" +
                "in vec4 inputTextureCoordinate;\n" +
                " \n" +
                "out vec2 textureCoordinate;\n" +
                " \n" +
                "void main()\n" +
                "{\n" +
                "    gl_Position = position;\n" +
                "    textureCoordinate = inputTextureCoordinate.xy;\n" +
                "}";
    }
}
