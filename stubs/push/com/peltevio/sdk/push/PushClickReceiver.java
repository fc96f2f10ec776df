package com.peltevio.sdk.push;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import quanodor.PushListener;
import quanodor.PushListenerHolder;

/**
 * Stand-in for the push SDK's notification tap (see PushComponent): removes the notification and
 * tells the app's listener which message was opened.
 */
public class PushClickReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String id = intent.getStringExtra("id");
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(id, 0);
        PushListener listener = PushListenerHolder.getListener();
        if (listener != null) {
            listener.onMessageClick(intent.getStringExtra("title"), intent.getStringExtra("url"),
                    intent.getBooleanExtra("deep_link", false), id);
        }
    }
}
