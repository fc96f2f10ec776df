/*
 * Pairs a purchase with its ProductInfo and an extra string, built either from a billing Purchase
 * or from stored JSON. The purchase side goes into info, and its raw JSON goes into productJson.
 * The product side is either passed in or rebuilt from JSON produced by generateProductData. The
 * JSON parsers log and return null rather than throw, so info or product may be null.
 */
package quanodor;

import android.util.Log;

import com.android.billingclient.api.Purchase;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 包含{@link PurchaseInfo}和对应的{@link ProductInfo}
 */
public class PurchaseRecord {
    private static final String TAG = "IAP.PurchaseInfo";


    /**
     * Parsed purchase fields; null when a JSON constructor cannot parse its input.
     */
    public final PurchaseInfo info;
    public ProductInfo product;
    public final String extra;

    /**
     * Every constructor stores the purchase's JSON here, not product data.
     */
    public String productJson;
    /**
     * Set only by the Purchase-based constructors; null for records built from JSON.
     */
    public Purchase purchase;

    /**
     * The purchase fields are copied into info, but productJson holds purchase.getOriginalJson(), not product
     * data; product JSON comes from generateProductData.
     */
    public PurchaseRecord(ProductInfo product, Purchase purchase, String extra) {
        this.product = product;
        this.purchase = purchase;
        this.extra = extra;
        this.info = parsePurchase(purchase);
        this.productJson = purchase.getOriginalJson();
    }

    public PurchaseRecord(ProductInfo product, Purchase purchase, String extra, PurchaseState purchaseState) {
        this(product, purchase, extra);
        // Replaces the state derived from the Purchase after the delegated constructor has filled
        // info.
        this.info.purchaseState = purchaseState;
    }

    public PurchaseRecord(ProductInfo product, String purchaseJson, String extra) {
        this.product = product;
        this.productJson = purchaseJson;
        this.extra = extra;
        this.info = parseInfoJson(productJson);
    }

    /**
     * The first argument is product JSON from generateProductData and the second is the purchase
     * JSON. info must be parsed first because parseProductJson copies info.productId. If info is
     * null, that read throws, the catch logs it, and product becomes null.
     */
    public PurchaseRecord(String productJson, String purchaseJson, String extra) {
        this.productJson = purchaseJson;
        this.extra = extra;
        this.info = parseInfoJson(this.productJson);
        this.product = parseProductJson(productJson);
    }

    private PurchaseInfo parsePurchase(Purchase purchase) {
        PurchaseInfo transactionInfo = new PurchaseInfo();
        transactionInfo.orderId = purchase.getOrderId();
        transactionInfo.packageName = purchase.getPackageName();
        // Only the first SKU of the purchase is kept.
        transactionInfo.productId = purchase.getSkus().get(0);

        long purchaseTime = purchase.getPurchaseTime();
        // A purchase time of 0 becomes null rather than a date at the epoch.
        transactionInfo.purchaseTime = purchaseTime != 0 ? new Date(purchaseTime) : null;
        // Maps the integer by PurchaseState declaration order, so the constant order must match
        // the billing library's state numbers; an out-of-range value throws
        // ArrayIndexOutOfBoundsException.
        transactionInfo.purchaseState = PurchaseState.values()[purchase.getPurchaseState()];
        transactionInfo.developerPayload = purchase.getDeveloperPayload();
        transactionInfo.purchaseToken = purchase.getPurchaseToken();
        transactionInfo.autoRenewing = purchase.isAutoRenewing();
        return transactionInfo;
    }

    private PurchaseInfo parseInfoJson(String infoJsonString) {
        PurchaseInfo transactionInfo;
        try {
            JSONObject purchase = new JSONObject(infoJsonString);

            transactionInfo = new PurchaseInfo();
            transactionInfo.orderId = purchase.optString("orderId");
            transactionInfo.packageName = purchase.optString("packageName");
            transactionInfo.productId = purchase.optString("productId");

            long purchaseTime = purchase.optLong("purchaseTime", 0);
            transactionInfo.purchaseTime = purchaseTime != 0 ? new Date(purchaseTime) : null;
            // A missing purchaseState defaults to 1, which selects the second PurchaseState
            // constant.
            transactionInfo.purchaseState = PurchaseState.values()[purchase.optInt("purchaseState", 1)];
            transactionInfo.developerPayload = purchase.optString("developerPayload");
            // getString makes purchaseToken the one required field; without it the JSONException
            // path returns null info.
            transactionInfo.purchaseToken = purchase.getString("purchaseToken");
            transactionInfo.autoRenewing = purchase.optBoolean("autoRenewing");
            transactionInfo.acknowledged = purchase.optBoolean("acknowledged");
        } catch (JSONException e) {
            Log.e(TAG, "Failed to parse response data", e);
            transactionInfo = null;
        }

        return transactionInfo;
    }

    private ProductInfo parseProductJson(String productJsonString) {
        ProductInfo productInfo;
        try {
            JSONObject product = new JSONObject(productJsonString);

            productInfo = new ProductInfo();
            // Every field uses a strict getter, so any missing or mistyped key sends the whole
            // parse to the catch and yields null.
            productInfo.setUnitId(product.getString("unitId"));
            productInfo.setProductType(ProductType.fromValue(product.getInt("productType")));
            productInfo.setVerifyType(product.getInt("verifyType"));
            productInfo.setSubsDuration(product.getLong("subsDuration"));
            productInfo.setServerTime(product.getLong("serverTime"));
            productInfo.setExpiryTimeMillis(product.getLong("expiryTimeMillis"));
            productInfo.setOldProductId(product.getString("oldProductId"));
            productInfo.setPrice(product.getDouble("price"));
            // productId comes from the purchase info because generateProductData never writes it.
            productInfo.setProductId(this.info.productId);
            productInfo.setVerified(product.getBoolean("isVerified"));
            productInfo.setVerify(product.getBoolean("isVerify"));
            productInfo.setStrategyId(product.getString("strategyId"));
        } catch (Exception e) {
            Log.e(TAG, "Failed to parse product json data", e);
            productInfo = null;
        }

        return productInfo;
    }

    /**
     * 提供ProductInfo数据
     */
    public String generateProductData() {
        String productJson = null;
        try {
            JSONObject product = new JSONObject();
            product.put("productType", this.product.getProductType().getValue());
            product.put("verifyType", this.product.getVerifyType());
            product.put("subsDuration", this.product.getSubsDuration());
            product.put("serverTime", this.product.getServerTime());
            product.put("expiryTimeMillis", this.product.getExpiryTimeMillis());
            product.put("oldProductId", this.product.getOldProductId());
            product.put("price", this.product.getPrice());
            product.put("unitId", this.product.getUnitId());
            product.put("isVerified", this.product.isVerified());
            product.put("isVerify", this.product.isVerify());
            product.put("strategyId", this.product.getStrategyId());

            productJson = product.toString();
        } catch (Exception e) {
            Log.e(TAG, "#generateProductData Failed to parse response data", e);
        }
        return productJson;
    }

}
