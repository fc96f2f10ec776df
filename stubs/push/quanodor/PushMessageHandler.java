package quanodor;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;

import com.peltevio.sdk.push.PushClickReceiver;

/**
 * Stand-in for the push SDK's notifier (see com.peltevio.sdk.push.PushComponent): shows each
 * message as a notification with the icons and channel the app's PushListener gives for its theme
 * type (none when it gives none); a tap goes to PushClickReceiver.
 */
public class PushMessageHandler implements PushDispatcher {

    @Override
    public void onMessage(Dispatcher message) {
        PushListener listener = PushListenerHolder.getListener();
        NotifyResources res = listener == null ? null : listener.getNotifyResources(message.themeType);
        if (res == null) return;
        Context context = AppContext.getContext();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26 && res.channel != null) {
            manager.createNotificationChannel(res.channel);
            builder = new Notification.Builder(context, res.channelID);
        } else {
            builder = new Notification.Builder(context);
        }
        Intent tap = new Intent(context, PushClickReceiver.class)
                .putExtra("id", message.id)
                .putExtra("title", message.title)
                .putExtra("url", message.url)
                .putExtra("deep_link", message.isDeepLink);
        builder.setSmallIcon(res.smallIcon)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), res.largeIcon))
                .setContentTitle(message.title)
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getBroadcast(context, message.id.hashCode(), tap,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        manager.notify(message.id, 0, builder.build());
    }
}
