// Part of the HTTP request framework stand-in (org.zeus): a request body that knows the URL it is
// sent to.
package quanodor;

import okhttp3.RequestBody;

public abstract class BaseRequestBody extends RequestBody {
    public abstract String getServerUrl();

    /** The module that sends the request, for the framework's logs. */
    public String getModuleName() {
        return "";
    }
}
