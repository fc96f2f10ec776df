// Stand-in for the HTTP request framework's result (org.zeus): the parsed data, the HTTP status,
// an error code and the exception, if any.
package org.zeus;

public class RequestResult<R> {
    public final R data;
    public int httpCode;
    public int errorCode;
    public Exception exception;

    public RequestResult(R data) {
        this.data = data;
    }
}
