/*
 * Requests product details from iap/product/list/detail, sending the filter string with the app
 * key and device parameters; IapRequest signs and form-encodes them.
 */
package quanodor;

import android.content.Context;

import java.util.Map;

public class ProductDetailRequest extends IapRequest {
    private Context context;
    private String filter;

    public ProductDetailRequest(Context context, String filter) {
        this.context = context;
        this.filter = filter;
    }

    @Override
    protected void fillParams(Map<String, String> params) {
        params.put("appKey", ServerUrls.liveServerUrl);
        params.put("filter", filter);
        params.put("p", DeviceParamsBuilder.getInstance().buildDefaultParams(context));
    }

    @Override
    protected String getPath() {
        return "iap/product/list/detail";
    }
}
