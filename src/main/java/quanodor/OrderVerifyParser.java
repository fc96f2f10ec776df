/*
 * Parses an order-verification response. On code 1 the fields of the "data" object are copied into
 * a VerifyData attached to the VerifyDataResult. createVerifyDataResult and fillVerifyData are the
 * overridable hooks behind createResult and fillResult.
 */
package quanodor;

import org.json.JSONObject;

/**
 * 解析订单校验的结果
 */
public class OrderVerifyParser extends IapResponseParser<VerifyDataResult> {
    @Override
    protected VerifyDataResult createResult() {
        return createVerifyDataResult();
    }

    protected VerifyDataResult createVerifyDataResult() {
        return new VerifyDataResult();
    }

    @Override
    protected void fillResult(JSONObject response, VerifyDataResult bean) {
        fillVerifyData(response, bean);
    }

    protected void fillVerifyData(JSONObject response, VerifyDataResult bean) {
        try {
            // optJSONObject returns null when "data" is absent; the next line then throws, the
            // outer catch absorbs it, and bean keeps no data.
            JSONObject dataJson = response.optJSONObject("data");
            // Missing fields fall back to the opt* defaults: an empty string, or 0 for numbers.
            String kind = dataJson.optString("kind");
            String developerPayload = dataJson.optString("developerPayload");
            String orderId = dataJson.optString("orderId");
            int purchaseType = dataJson.optInt("purchaseType");
            int acknowledgementState = dataJson.optInt("acknowledgementState");
            long serverTime = dataJson.optLong("serverTime");
            String productId = dataJson.optString("productId");
            // Stays 0 when the response carries no expiryTimeMillis.
            long expiryTimeMillis = 0;
            try {
                expiryTimeMillis = dataJson.optLong("expiryTimeMillis");
            } catch (Exception e) {
            }

            VerifyData data = new VerifyData();
            data.setKind(kind);
            data.setExpiryTimeMillis(expiryTimeMillis);
            data.setDeveloperPayload(developerPayload);
            data.setOrderId(orderId);
            data.setPurchaseType(purchaseType);
            data.setAcknowledgementState(acknowledgementState);
            data.setServerTime(serverTime);
            data.setProductId(productId);

            bean.setData(data);
        } catch (Exception e) {
        }
    }
}
