/*
 * Builds form-encoded, signed request bodies for the billing server. writeTo gets the subclass's
 * parameters from fillParams, has signParams add a "sign" entry computed over them, and writes
 * them with buildQueryString. getServerUrl joins the configured billing base URL with the
 * subclass's getPath, so subclasses supply only parameters and a path.
 */
package quanodor;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okio.BufferedSink;

public abstract class IapRequest extends BaseRequestBody {

    /**
     * override default content-type
     */
    @Override
    public MediaType contentType() {
        return MediaType.parse("application/x-www-form-urlencoded");
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        // A fresh map per call, so every write rebuilds and re-signs the parameters from scratch.
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        fillParams(params);
        // Signing must follow filling so the signature covers every parameter, and must come
        // before building so "sign" lands in the body; sign itself is never part of the signed
        // text.
        signParams(params);
        sink.writeString(buildQueryString(params), StandardCharsets.UTF_8);
    }

    /**
     * Keys are sorted with String.compareTo, so uppercase comes before lowercase. Only the sign
     * value was URL-encoded; other values are written as given, e.g. {p=1, appKey=k, sign=s} gives
     * appKey=k&p=1&sign=s.
     */
    private String buildQueryString(Map<String, String> params) {
        String[] keys = params.keySet().toArray(new String[0]);
        Arrays.sort(keys);
        StringBuilder encoded = new StringBuilder();
        for (String key : keys) {
            encoded.append(key);
            encoded.append("=");
            encoded.append(params.get(key));
            encoded.append("&");
        }

        String value = encoded.toString();
        // params always holds at least "sign" by now, so the string ends with "&" and this drops
        // exactly that character.
        value = value.substring(0, value.length() - 1);
        return value;
    }

    /**
     * Joins the sorted key=value pairs with no separator, e.g. appKey=k and p=1 give
     * "appKey=kp=1". It signs that text via RsaSigner with ServerUrls.backupServerUrl as the
     * second argument, URL-encodes the result and stores it under "sign".
     */
    private void signParams(Map<String, String> params) {
        //sort a copy of the entries by key
        List<Map.Entry<String, String>> entries = new ArrayList<>(params.entrySet());
        Collections.sort(entries, new Comparator<Map.Entry<String, String>>() {
            @Override
            public int compare(Map.Entry<String, String> entry1, Map.Entry<String, String> entry2) {
                return entry1.getKey().compareTo(entry2.getKey());
            }
        });

        //sort by keys
        String[] keys = params.keySet().toArray(new String[0]);
        Arrays.sort(keys);
        StringBuilder encoded = new StringBuilder();
        for (String key : keys) {
            encoded.append(key);
            encoded.append("=");
            encoded.append(params.get(key));
        }
        String value = encoded.toString();

        value = RsaSigner.sign(value, ServerUrls.backupServerUrl);

        value = URLEncoder.encode(value);
        params.put("sign", value);
    }

    @Override
    public String getServerUrl() {
        return getBaseUrl() + getPath();
    }


    private String getBaseUrl() {
        String baseServerUrl = IapConfig.getInstance(AppContext.getContext()).getBillingServerUrl();
        // A missing trailing slash is added, so getPath values such as "iap/order/verify" always
        // join with exactly one slash.
        if (!baseServerUrl.endsWith("/")) {
            baseServerUrl += "/";
        }
        return baseServerUrl;
    }

    /**
     * 返回api的路径
     */
    protected abstract String getPath();

    /**
     * 填充上传参数
     */
    protected abstract void fillParams(Map<String, String> params);

    @Override
    public String getModuleName() {
        return "iap";
    }
}
