/*
 * Sends a purchase's order data to iap/order/verify for server-side checking; IapRequest signs and
 * form-encodes the parameters put here.
 */
package quanodor;

import android.content.Context;
import android.text.TextUtils;

import java.util.Map;

import org.trade.billing.PurchaseExtras;

/**
 * 订单校验
 */
public class OrderVerifyRequest extends IapRequest {
    private Context context;
    private String productId;
    private String orderData;

    public OrderVerifyRequest(Context context, String productId, String orderData) {
        this.context = context;
        this.productId = productId;
        this.orderData = orderData;
    }

    @Override
    protected void fillParams(Map<String, String> params) {
        params.put("appKey", ServerUrls.liveServerUrl);
        params.put("orderData", orderData);
        params.put("productId", productId);
        // productList is built by ProductJsonBuilder from this productId alone.
        String productList = ProductJsonBuilder.getInstance().buildProductList(productId);
        params.put("productList", productList);
        // supaNo and payload come from static PurchaseExtras state. They are left out entirely
        // when empty, so they appear in neither the signature nor the body.
        putIfNotEmpty(params, "supaNo", PurchaseExtras.supaNo);
        putIfNotEmpty(params, "payload", PurchaseExtras.payload);
        // "p" carries the device parameters built from context.
        params.put("p", DeviceParamsBuilder.getInstance().buildDefaultParams(context));
    }

    private void putIfNotEmpty(Map<String, String> params, String key, String value) {
        if (!TextUtils.isEmpty(value)) {
            params.put(key, value);
        }
    }

    @Override
    protected String getPath() {
        return "iap/order/verify";
    }
}
