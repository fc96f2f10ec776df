/*
 * Fetches the product list for one billing type and hands it to an EntitlementCallback. fetch
 * builds a ProductDetailRequest and ProductListParser, passes them to org.zeus.h and registers an
 * EntitlementTask, whose execute() calls fetch again through its owner. A code of 1 delivers the
 * server list; any other code or failure falls back to the products held by ProductConfig, and the
 * error is reported only when that list is null or empty.
 */
package quanodor;

import android.content.Context;

import java.util.List;

public class EntitlementFetcher {
    private String tag;
    private Context context;
    private EntitlementTask task;

    public EntitlementFetcher(Context context, String tag) {
        this.context = context;
        this.tag = tag;
    }

    public void fetch(String billingType, EntitlementCallback callback) {
        ProductDetailRequest request = new ProductDetailRequest(context, billingType);
        ProductListParser parser = new ProductListParser();

        org.zeus.h<ProductListResult> obs = new org.zeus.h<>(context, request, parser);
        obs.a(getTask(billingType, this, callback));
    }

    /**
     * Creates the task on the first call and returns that same task afterwards, so the billingType
     * and callback of the first fetch stay in it for the fetcher's lifetime.
     */
    private EntitlementTask getTask(String billingType, EntitlementFetcher fetcher, EntitlementCallback callback) {
        if (task == null) {
            task = new EntitlementTask(billingType, fetcher, callback);
        }
        return task;
    }

    private static class EntitlementTask extends RetryingResponseCallback<ProductListResult, EntitlementCallback> {
        private String key;
        private EntitlementFetcher owner;

        public EntitlementTask(String key, EntitlementFetcher fetcher, EntitlementCallback callback) {
            super(fetcher.context, callback);
            this.key = key;
            this.owner = fetcher;
        }

        @Override
        protected void onFailure(BillingResult error) {
            // A non-empty stored list is reported as success, so in that case the callback never
            // sees the error.
            if (call != null) {
                List<ProductInfo> data = ProductConfig.getInstance().getProducts();
                if (data != null && data.size() > 0) {
                    call.onSuccess(data);
                } else {
                    call.onError(error);
                }
            }
        }

        @Override
        protected void execute() {
            owner.fetch(key, call);
        }

        @Override
        protected void onSuccess(ProductListResult result) {
            // Code 1 is the only success; any other code is turned into a BillingResult and goes
            // through the same fallback as a failure.
            if (result.getCode() == 1) {
                if (call != null) {
                    call.onSuccess(result.getData());
                }
            } else {
                onFailure(new BillingResult(result.getCode(), result.getMessage()));
            }
        }
    }

    public interface EntitlementCallback {

        void onSuccess(List<ProductInfo> result);

        void onError(BillingResult result);

    }
}
