/*
 * Holds the string fields copied from the upload reply's data object. optString turns any absent
 * field into an empty string.
 */
package quanodor;

public class UploadResult {
    public String requestId;
    // 辨识结果
    public String result;
    public String imageId;
    // 总花费时间
    public String timeUsed;
    // 错误讯息
    public String errorMessage;
    // 背景去除图片
    public String bodyImage;


    public UploadResult() {
    }

}
