package quanodor;

import android.app.NotificationChannel;

/** Stand-in: the icons and channel the app gives a push notification (see com.peltevio.sdk.push.PushComponent). */
public class NotifyResources {
    public int smallIcon;
    public int largeIcon;
    public String channelID;
    public NotificationChannel channel;
}
