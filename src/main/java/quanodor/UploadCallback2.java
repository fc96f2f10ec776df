/*
 * Receives the outcome of a MultipartUploader upload: the body text or an error code with its
 * message.
 */
package quanodor;

public interface UploadCallback2 {
    void onError(int code, String message);

    void onSuccess(String body);
}
