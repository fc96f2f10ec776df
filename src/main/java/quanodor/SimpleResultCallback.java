/*
 * No-op ResultCallback2 for callers that do not need the result, or a base class for overriding
 * onResult.
 */
package quanodor;

public class SimpleResultCallback<T> implements ResultCallback2<T> {
    @Override
    public void onResult(int resultCode, String errMsg, T data) {
    }
}
