package quanodor;

import com.peltevio.sdk.push.CleanupHelper;

/**
 * Stand-in for the push SDK's delivered message (see com.peltevio.sdk.push.PushComponent):
 * dispatch hands it to each dispatcher the app gave PushSdk.dispatch.
 */
public class Dispatcher {
    public final String id;
    public final String title;
    public final String url;
    public final boolean isDeepLink;
    public final int themeType;

    public Dispatcher(String id, String title, String url, boolean isDeepLink, int themeType) {
        this.id = id;
        this.title = title;
        this.url = url;
        this.isDeepLink = isDeepLink;
        this.themeType = themeType;
    }

    public static void dispatch(Dispatcher message) {
        for (PushDispatcher dispatcher : CleanupHelper.getInstance().getDispatchers()) {
            dispatcher.onMessage(message);
        }
    }
}
