/*
 * Callback that receives a result code, an error message and a typed payload in one call.
 */
package quanodor;

public interface ResultCallback2<T> {
    void onResult(int resultCode, String errMsg, T data);
}
