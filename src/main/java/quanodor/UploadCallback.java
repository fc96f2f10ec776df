/*
 * Receives the outcome of AiImageUploader.uploadBitmap: either a parsed UploadResult, or a
 * negative code from -1 to -4 with a short message.
 */
package quanodor;

public interface UploadCallback {

    void onSuccess(UploadResult result);

    void onFailure(int code, String msg);

}
