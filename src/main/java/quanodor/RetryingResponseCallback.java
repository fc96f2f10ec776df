/*
 * Retries failed billing-server requests through the subclass's execute, up to IapConfig's retry
 * count. HTTP 200 with parsed data goes to onSuccess on the main thread. Null data, other HTTP
 * codes and exceptions all pass through onError, which either retries or posts a flagged
 * BillingResult to onFailure on the main thread.
 */
package quanodor;

import android.content.Context;

import org.zeus.RequestCallback;
import org.zeus.RequestResult;

public abstract class RetryingResponseCallback<R extends VerifyResult, CALL> implements RequestCallback<R> {

    private int maxRetries;
    /**
     * Kept per instance, so attempts add up only if execute resends with this same callback.
     */
    private int retryCount;
    protected Context context;
    protected CALL call;

    public RetryingResponseCallback(Context context, CALL call) {
        this.retryCount = 0;
        this.context = context;
        this.call = call;
        maxRetries = IapConfig.getInstance(context).getRequestRetryTimes();
    }

    @Override
    public void onResponse(RequestResult<R> response) {
        // Null data also covers bodies IapResponseParser could not read or parse, so those are
        // retried like network failures.
        if (response == null || response.data == null) {
            onError(new BillingResult(220, "request server http fail: zeus result is null"));
            return;
        }
        R result = response.data;
        int httpCode = response.httpCode;
        int errorCode = response.errorCode;
        if (httpCode == 200 && result != null) {
            MainThreadExecutor.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    onSuccess(result);
                }
            });
        } else {
            String respMessage = response.exception != null ? response.exception.getMessage() : "";
            onError(new BillingResult(httpCode, "request server http fail: " + respMessage));
        }
    }

    @Override
    public void onException(Exception exception) {
        onError(new BillingResult(-10, "request server exception: " + exception.getLocalizedMessage()));
    }

    // 未达到重试次数时重新请求，否则在主线程回调失败
    private void onError(final BillingResult error) {
        // With maxRetries 2, the first and second failures each call execute again, and the third
        // reaches onFailure, for three attempts in all. The retry runs on the reporting thread,
        // not the main thread.
        if (retryCount < maxRetries) {
            retryCount++;
            execute();
        } else {
            MainThreadExecutor.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    error.setFlagged(true);
                    onFailure(error);
                }
            });
        }
    }

    protected abstract void execute();

    protected abstract void onSuccess(R result);

    protected abstract void onFailure(BillingResult error);
}
