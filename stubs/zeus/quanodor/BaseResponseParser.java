// Part of the HTTP request framework stand-in (org.zeus): turns an HTTP answer into a result.
package quanodor;

import org.zeus.RequestResult;

import okhttp3.Response;

public abstract class BaseResponseParser<R> {
    public abstract RequestResult<R> parser(Response response);
}
