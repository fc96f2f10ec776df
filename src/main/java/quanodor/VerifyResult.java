/*
 * Common result shape for billing-server replies. IapResponseParser sets code, message and logId
 * on every parsed reply but sets data only when code is 1, so getData returns null for other
 * codes.
 */
package quanodor;

/**
 * 处理服务端结果的默认实现
 *
 * @param <DATA> 返回的结果类型
 */
public class VerifyResult<DATA> {
    private int code;
    private String message;
    //业务错误的日志id
    private String logId;

    private DATA data;

    public DATA getData() {
        return data;
    }

    public void setData(DATA data) {
        this.data = data;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * logId has no getter; it is readable only through toString.
     */
    public void setLogId(String logId) {
        this.logId = logId;
    }

    @Override
    public String toString() {
        return "VerifyResult{" +
                "code=" + code +
                ", message='" + message + '\'' +
                ", logId='" + logId + '\'' +
                ", data=" + data +
                '}';
    }
}
