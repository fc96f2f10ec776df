/*
 * Turns an HTTP response into a RequestResult. The body text is parsed as JSON, and code, message
 * and logId are copied into the subclass's createResult object. Only code 1 lets the subclass's
 * fillResult add data. An unreadable, empty or non-JSON body yields a RequestResult whose data is
 * null.
 */
package quanodor;

import android.text.TextUtils;

import java.io.IOException;

import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;
import org.zeus.RequestResult;

public abstract class IapResponseParser<R extends VerifyResult> extends BaseResponseParser<R> {

    @Override
    public RequestResult<R> parser(Response response) {
        String responseData = null;
        try {
            ResponseBody body = response.body();
            if (body != null) {
                responseData = body.string();
            }
        } catch (IOException e) {
        }
        // A body read failure leaves responseData null, which parseResult treats like an empty
        // body.
        return parseResult(responseData);
    }

    private RequestResult<R> parseResult(String responseData) {
        if (TextUtils.isEmpty(responseData)) {
            return new RequestResult<>(null);
        }

        JSONObject response;
        try {
            response = new JSONObject(responseData);
        } catch (Exception e) {
            return new RequestResult<>(null);
        }

        // optInt gives 0 when code is missing, so such a reply skips fillResult like any other
        // non-1 code.
        int code = response.optInt("code");
        String message = response.optString("message");
        String logId = response.optString("logId");
        R responseBean = createResult();
        responseBean.setCode(code);
        responseBean.setMessage(message);
        responseBean.setLogId(logId);
        if (code != 1) {
            return new RequestResult<>(responseBean);
        }

        fillResult(response, responseBean);

        return new RequestResult<>(responseBean);
    }

    /**
     * 创建结果对象
     * @return 返回指定的结果对象
     */
    protected abstract R createResult();

    /**
     * 填充数据
     * @param response 后端返回的json格式的结果
     * @param bean 最终的结果
     */
    protected abstract void fillResult(JSONObject response, R bean);
}
