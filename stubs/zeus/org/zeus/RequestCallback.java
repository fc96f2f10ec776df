// Stand-in for the HTTP request framework's callback (org.zeus), called on its worker thread.
package org.zeus;

public interface RequestCallback<R> {
    void onResponse(RequestResult<R> result);

    void onException(Exception exception);
}
