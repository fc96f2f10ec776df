/*
 * Sends an order verification request for one product id and billing type and reports the
 * VerifyDataResult to a Callback2. fetch passes an OrderVerifyRequest and OrderVerifyParser to
 * org.zeus.h, together with a hook that sets the OkHttp connect timeout from IapConfig, and
 * registers a ProductTask. The task treats codes 1 and 5002 as success and turns any other code
 * into a BillingResult error; its execute() calls fetch again on the same query.
 */
package quanodor;

import android.content.Context;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class ProductQuery {
    private Context context;
    private String productId;
    private String type;
    private ProductTask task;

    public ProductQuery(Context context, String productId, String billingType) {
        this.context = context;
        this.productId = productId;
        this.type = billingType;
    }

    public void fetch(Callback2 callback) {
        OrderVerifyRequest request = new OrderVerifyRequest(context, productId, type);
        OrderVerifyParser parser = new OrderVerifyParser();

        org.zeus.h<VerifyDataResult> observer = new org.zeus.h<>(context, request, parser, false, new org.zeus.a() {
            @Override
            public void a(OkHttpClient.Builder builder) {
                // The timeout is read from IapConfig in seconds each time the hook runs; only the
                // connect timeout is set here.
                long timeout = IapConfig.getInstance(context).getRequestTimeoutSec();
                builder.connectTimeout(timeout, TimeUnit.SECONDS);
            }
        });
        observer.a(getTask(this, callback));
    }

    /**
     * Created on the first fetch and reused afterwards, so the callback of the first fetch stays
     * in the task for every later call.
     */
    private ProductTask getTask(ProductQuery query, Callback2 callback) {
        if (task == null) {
            task = new ProductTask(query, callback);
        }
        return task;
    }

    static class ProductTask extends RetryingResponseCallback<VerifyDataResult, Callback2> {
        private ProductQuery owner;

        public ProductTask(ProductQuery query, Callback2 callback) {
            super(query.context, callback);
            this.owner = query;
        }

        @Override
        protected void onFailure(BillingResult error) {
            if (call != null) {
                call.onError(error);
            }
        }

        @Override
        protected void execute() {
            owner.fetch(call);
        }

        @Override
        protected void onSuccess(VerifyDataResult result) {
            // Code 5002 is handed to the callback exactly like code 1, with the whole result, so
            // callers can still read its code.
            if (result.getCode() == 1 || result.getCode() == 5002) {
                notifySuccess(result);
            } else {
                onFailure(new BillingResult(result.getCode(), result.getMessage()));
            }
        }

        private void notifySuccess(VerifyDataResult result) {
            if (call != null) {
                call.onSuccess(result);
            }
        }
    }

    public interface Callback2 {
        void onSuccess(VerifyDataResult data);
        void onError(BillingResult error);
    }
}
