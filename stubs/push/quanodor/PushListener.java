package quanodor;

/** Stand-in for the push SDK's app callback (see com.peltevio.sdk.push.PushComponent). */
public interface PushListener {
    void onMessageClick(String title, String url, boolean isDeepLink, String mContactId);

    NotifyResources getNotifyResources(int themeType);
}
