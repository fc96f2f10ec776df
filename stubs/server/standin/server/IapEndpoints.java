package standin.server;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The endpoints: the IAP server that the billing wrapper calls (quanodor.IapRequest, sent as a
 * form). The product catalogue is the "iap_products" store (POST /store/iap_products adds one
 * product, in the fields the app's product parser reads); each order verified is stored in
 * "iap_orders" and answered with its product and expiry.
 */
public class IapEndpoints {

    public static void register(StandInServer s) {
        // filter: "subs", "inapp" or empty for every product
        s.on("/iap/product/list/detail", (path, query, body) -> {
            String filter = form(body).getOrDefault("filter", "");
            JSONArray all = s.list("iap_products");
            JSONArray out = new JSONArray();
            for (int i = 0; i < all.length(); i++) {
                JSONObject p = all.getJSONObject(i);
                boolean subs = p.optInt("productType") >= 3;
                if (filter.isEmpty() || "null".equals(filter) || filter.equals(subs ? "subs" : "inapp")) {
                    out.put(p);
                }
            }
            return StandInServer.ok(out);
        });
        s.on("/iap/order/verify", (path, query, body) -> {
            Map<String, String> form = form(body);
            String productId = form.get("productId");
            JSONObject product = s.find("iap_products", "productId", productId);
            if (product == null) {
                return StandInServer.error(5001, "unknown product " + productId);
            }
            long now = System.currentTimeMillis();
            long duration = product.optLong("duration") * 1000L;
            JSONObject order = new JSONObject()
                    .put("productId", productId)
                    .put("orderId", form.getOrDefault("orderData", ""))
                    .put("developerPayload", form.getOrDefault("payload", ""))
                    .put("kind", product.optInt("productType") >= 3 ? "subscription" : "product")
                    .put("purchaseType", 0)
                    .put("acknowledgementState", 1)
                    .put("serverTime", now)
                    .put("expiryTimeMillis", duration > 0 ? now + duration : 0);
            s.add("iap_orders", order);
            return StandInServer.ok(order);
        });
    }

    /** The fields of an application/x-www-form-urlencoded body. */
    private static Map<String, String> form(byte[] body) {
        Map<String, String> map = new LinkedHashMap<>();
        for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return map;
    }
}
