// Stand-in for the billing wrapper SDK (org.trade.billing) that the app's BillingService runs on.
// Its product list comes from the app's own IAP server (EntitlementFetcher, which falls back to
// the product config); the store answers each product's details from that list. Payments are not
// taken here: the store answers unpaid (BILLING_UNAVAILABLE) and keeps empty purchase histories.
// Only a test's own call, setAnswersPaidForTest(true), makes it answer paid; the order of a product
// that asks for verification is then verified with the IAP server (SequentialQuery) first.
package org.trade.billing;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import quanodor.BillingErrorCode;
import quanodor.BillingResult;
import quanodor.CachedPurchase;
import quanodor.ConsumeItem;
import quanodor.EntitlementFetcher;
import quanodor.ProductDetail;
import quanodor.ProductInfo;
import quanodor.ProductsCallback;
import quanodor.PurchaseCallback;
import quanodor.PurchaseHistoryCallback;
import quanodor.PurchaseRecord;
import quanodor.PurchaseSource;
import quanodor.SequentialQuery;
import quanodor.SkuUtils;
import quanodor.VerifyDataResult;

public class BillingClient {
    /** The store's answer to a payment it does not take. */
    public static final int BILLING_UNAVAILABLE = 3;

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static volatile BillingClient instance;
    private static boolean answersPaid;

    private final Context context;
    private final Map<String, CachedPurchase> subsPurchases = new LinkedHashMap<>();
    private final Map<String, CachedPurchase> inAppPurchases = new LinkedHashMap<>();
    private InitListener initListener;

    public interface InitListener {
        void onInit();

        void onError(BillingResult billingResult);

        void onRestored(CachedPurchase cachedPurchase);
    }

    private BillingClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public static BillingClient getInstance(Context context) {
        if (instance == null) {
            synchronized (BillingClient.class) {
                if (instance == null) {
                    instance = new BillingClient(context);
                }
            }
        }
        return instance;
    }

    /** For tests only: the store answers paid (true) or unpaid with empty histories (false). */
    public static synchronized void setAnswersPaidForTest(boolean paid) {
        answersPaid = paid;
        if (!paid && instance != null) {
            instance.subsPurchases.clear();
            instance.inAppPurchases.clear();
        }
    }

    public void setInitListener(InitListener listener) {
        initListener = listener;
    }

    public void init(String obfuscate, String license, String developerId) {
        MAIN.post(() -> {
            if (initListener != null) {
                initListener.onInit();
            }
        });
    }

    /** True while the store holds a subscription to this product. */
    public synchronized boolean isSubscribed(String productId) {
        return subsPurchases.containsKey(productId);
    }

    public void subscribe(Activity activity, ProductDetail product, PurchaseSource source, PurchaseCallback callback) {
        pay(product, subsPurchases, callback);
    }

    public void buyInApp(Activity activity, ProductDetail product, PurchaseSource source, PurchaseCallback callback) {
        pay(product, inAppPurchases, callback);
    }

    private void pay(ProductDetail product, Map<String, CachedPurchase> owned, PurchaseCallback callback) {
        MAIN.post(() -> {
            if (product == null) {
                callback.onFailure(new BillingResult(BillingErrorCode.PURCHASE_PARAM_INVALID));
                return;
            }
            if (!answersPaid) {
                callback.onFailure(new BillingResult(BILLING_UNAVAILABLE, "billing unavailable"));
                return;
            }
            CachedPurchase purchase = newPurchase(product);
            if (!product.isVerifyEnabled()) {
                own(owned, product, purchase, callback);
                return;
            }
            // The order of a product that asks for verification goes to the IAP server first.
            List<ConsumeItem> order = Collections.singletonList(new ConsumeItem(product.getProductId(), purchase.purchaseToken));
            new SequentialQuery().query(context, order, new SequentialQuery.Callback2() {
                @Override
                public void onSuccess(List<VerifyDataResult> data) {
                    own(owned, product, purchase, callback);
                }

                @Override
                public void onError(String productId, BillingResult error) {
                    callback.onFailure(error);
                }
            });
        });
    }

    private void own(Map<String, CachedPurchase> owned, ProductDetail product, CachedPurchase purchase, PurchaseCallback callback) {
        synchronized (this) {
            owned.put(product.getProductId(), purchase);
        }
        callback.onSuccess(product.getProductId(), purchase);
    }

    private CachedPurchase newPurchase(ProductDetail product) {
        try {
            JSONObject json = new JSONObject();
            json.put("orderId", "GPA." + UUID.randomUUID());
            json.put("packageName", context.getPackageName());
            json.put("productId", product.getProductId());
            json.put("purchaseTime", System.currentTimeMillis());
            json.put("purchaseState", 0);
            json.put("purchaseToken", UUID.randomUUID().toString());
            json.put("autoRenewing", "subs".equals(SkuUtils.getBillingType(product.getProductType())));
            json.put("acknowledged", true);
            Purchase purchase = new Purchase(json.toString(), "");
            return new CachedPurchase(new PurchaseRecord(product.getProduct(), purchase, purchase.getSignature()));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public void queryInAppDetails(String filter, ProductsCallback callback) {
        queryDetails("inapp", callback);
    }

    public void querySubsDetails(String filter, ProductsCallback callback) {
        queryDetails("subs", callback);
    }

    private void queryDetails(String type, ProductsCallback callback) {
        new EntitlementFetcher(context, "trade").fetch(type, new EntitlementFetcher.EntitlementCallback() {
            @Override
            public void onSuccess(List<ProductInfo> result) {
                List<ProductDetail> details = new ArrayList<>();
                for (ProductInfo info : result) {
                    if (SkuUtils.matchesType(type, info.getProductType())) {
                        details.add(new ProductDetail(info, skuDetails(type, info)));
                    }
                }
                callback.onSuccess(details);
            }

            @Override
            public void onError(BillingResult result) {
                callback.onFailure(result);
            }
        });
    }

    /** The store's details of a product: its id, type, price in US dollars and period. */
    private static SkuDetails skuDetails(String type, ProductInfo info) {
        try {
            JSONObject json = new JSONObject();
            json.put("productId", info.getProductId());
            json.put("type", type);
            json.put("title", info.getProductId());
            json.put("description", "");
            json.put("price", String.format(Locale.US, "$%.2f", info.getPrice()));
            json.put("price_amount_micros", Math.round(info.getPrice() * 1000000));
            json.put("price_currency_code", "USD");
            if ("subs".equals(type)) {
                json.put("subscriptionPeriod", isoPeriod(info.getSubsDuration()));
            }
            return new SkuDetails(json.toString());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String isoPeriod(long millis) {
        long days = millis / 86400000L;
        if (days == 7) {
            return "P1W";
        } else if (days >= 28 && days <= 31) {
            return "P1M";
        } else if (days == 90) {
            return "P3M";
        } else if (days == 180) {
            return "P6M";
        } else if (days >= 365 && days <= 366) {
            return "P1Y";
        }
        return "P" + days + "D";
    }

    public void querySubsHistory(PurchaseHistoryCallback callback) {
        answerHistory(subsPurchases, callback);
    }

    public void queryInAppHistory(PurchaseHistoryCallback callback) {
        answerHistory(inAppPurchases, callback);
    }

    private void answerHistory(Map<String, CachedPurchase> owned, PurchaseHistoryCallback callback) {
        List<CachedPurchase> list;
        synchronized (this) {
            list = new ArrayList<>(owned.values());
        }
        MAIN.post(() -> callback.onSuccess(list));
    }
}
