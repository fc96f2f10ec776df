/*
 * Builds and posts the app's system notifications. showNotification and showNotificationWithBitmap
 * map a NotificationId to a channel, mute sound for most ids, turn off vibration and create the
 * channel on Android O and later. They then post on the UI thread and swallow any notify
 * exception. showNewPhotoNotification waits on Glide for a thumbnail, so it builds a custom
 * RemoteViews notification on a background thread, then posts it on the UI thread under
 * NEWPHOTO_NOTIFICATION. createChannel serves both paths and takes channel settings from
 * NotificationChannelHelper.
 */
package com.fennomex.camera.lite.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import bolts.Continuation;
import bolts.Task;

import com.bumptech.glide.Glide;
import com.belsaren.quanodor.free.CameraApp;
import com.belsaren.quanodor.gallery.model.Picture;
import com.fennomex.camera.lite.R;
import com.fennomex.camera.lite.statistics.EventReporter2;


import java.util.List;

import quanodor.NotificationChannelHelper;

public class NotificationUtil {

    /**
     * These values double as the ids passed to NotificationManager.notify, so posting again with
     * the same value replaces the notification already shown.
     */
    public @interface NotificationId {
        /**
         * 原推送
         */
        int STORE_RECOMMEND = 0x0110;
        /**
         * 新图推送
         */
        int NEWPHOTO_NOTIFICATION = 0x0111;
        /**
         * 截图推送
         */
        int SCREENSHOTS_NOTIFICATION = 0x0112;
        int STATUS_NOTIFY = 0x0116;
        /**
         * 礼包推送
         */
        int GIFT_PACK_NOTIFY = 0x0117;
        /**
         * 社区：被点赞
         */
        int COMMUNITY_PRAISE = 0x0113;
        /**
         * 社区：新的更新
         */
        int COMMUNITY_NEW_UPDATE = 0x0114;
    }

    public static void showNotification(Context context, int notificationId, String title, String content,
            PendingIntent contentIntent) {
        // Passes a null bitmap, which later falls back to the launcher icon.
        showNotificationWithBitmap(context, notificationId ,null ,title,content,contentIntent);
    }

    public static void showNotificationWithBitmap(Context context, @NotificationId int notificationId, final Bitmap largeIcon,
                                       String title, String content,
                                       final PendingIntent contentIntent) {
        // A missing context, title or content drops the notification silently.
        if ((context == null) || TextUtils.isEmpty(title) || TextUtils.isEmpty(content)) {
            return;
        }
        final NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm == null) {
            return;
        }

        String channelId = "c_id_store_res";
        // STORE_RECOMMEND and STATUS_NOTIFY share the store channel; any id not listed gets an
        // empty channel id.
        switch (notificationId) {
            case NotificationId.STORE_RECOMMEND:
            case NotificationId.STATUS_NOTIFY:
                channelId = "c_id_store_res";
                break;
            case NotificationId.NEWPHOTO_NOTIFICATION:
                channelId = "c_id_new_photo";
                break;
            case NotificationId.SCREENSHOTS_NOTIFICATION:
                channelId = "c_id_new_photo_floating_permissions";
                break;
            case NotificationId.COMMUNITY_PRAISE:
                // Logs a notice_like event every time a praise notification is built, even if
                // posting later fails.
                EventReporter2.reportEvent("notice_like", null);
                channelId = "c_id_community_praise";
                break;
            case NotificationId.COMMUNITY_NEW_UPDATE:
                channelId = "c_id_community_new_update";
                break;
            case NotificationId.GIFT_PACK_NOTIFY:
                channelId = "c_id_gift_pack";
                break;
            default:
                channelId = "";
                break;
        }

        // The builder gets the application context, while the fallback icon's resources come from
        // the caller's context.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(CameraApp.getGlobalContext(),channelId);
        mBuilder.setSmallIcon(R.drawable.a_logo_notification_small_icon)
                .setContentText(content)
                .setContentTitle(title)
                .setLargeIcon(largeIcon == null ? BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher_pu) : largeIcon)
                .setContentIntent(contentIntent)
                .setColor(Color.parseColor("#04B97A"));
        Notification notification = mBuilder.build();
        // Only the two community ids keep the builder's default sound; every other id, listed or
        // not, is muted.
        switch (notificationId) {
            case NotificationId.STORE_RECOMMEND:
            case NotificationId.NEWPHOTO_NOTIFICATION:
            case NotificationId.SCREENSHOTS_NOTIFICATION:
                notification.sound = null;
                break;
            case NotificationId.COMMUNITY_PRAISE:
            case NotificationId.COMMUNITY_NEW_UPDATE:
                break;
            default:
                notification.sound = null;
                break;
        }
        notification.vibrate = null;
        // Removes the notification when the user taps it.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        // Channels exist only from Android O on, and a notification posted to a channel that was
        // never created is not shown, so this runs before notify.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createChannel(CameraApp.getGlobalContext(), channelId);
        }
        // Posting moves to the UI thread, so callers may be on any thread; the returned Task is
        // not awaited.
        Task.call(() -> notifySafely(nm, notificationId, notification), Task.UI_THREAD_EXECUTOR);
    }

    /**
     * Catches every exception from notify, so a failure never reaches the Task; the notification
     * is simply not shown.
     */
    private static Void notifySafely(NotificationManager nm, int notificationId, Notification notification) throws Exception{
        try {
            nm.notify(notificationId, notification);
        } catch (Exception e) {
            // ignore
        }
        return null;
    }

    /**
     * Returns at once; building and posting finish later on their executors.
     */
    public static void showNewPhotoNotification(final int notificationId, final String title, final String text, final List<Picture> newPhotos) {

        // Runs off the main thread because Glide's blocking get() may not be called on it.
        Task.call(() -> buildNewPhotoNotification(newPhotos, title, text), Task.BACKGROUND_EXECUTOR)
                .continueWith((Continuation<Notification, Void>) task -> {
                    // A null result skips posting. An exception thrown while building leaves the
                    // result null here, so that case also posts nothing.
                    if(task.getResult() != null){
                        NotificationManager nm = (NotificationManager) CameraApp.getGlobalContext().getSystemService(Context.NOTIFICATION_SERVICE);
                        // Replaces one posted by showNotification with the same id.
                        nm.notify(NotificationId.NEWPHOTO_NOTIFICATION, task.getResult());
                    }
                    return null;
                }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * Elements are cast to Picture inside the try, so an element of another type is skipped like a
     * failed load.
     */
    private static Notification buildNewPhotoNotification(List newPhotos, String title, String text) throws Exception {
        final Context context = CameraApp.getGlobalContext();

        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.newphoto_notification_view);

        //先填充默认图片
        Bitmap defaultBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.gallery_choose_img_no);
        // The default image stays when the list is empty or no photo loads.
        views.setImageViewBitmap(com.ptu.photoeditor.R.id.newphoto1, defaultBitmap);

        // Tries photos in order and shows only the first that loads: with three photos where the
        // first fails, the second is shown and the third is never loaded.
        for (int i = 0; i < newPhotos.size(); i++) {
            Bitmap bitmap = null;
            try {
                // Blocks until an 80x80 bitmap is ready, bypassing the memory cache; any failure,
                // including a failed cast, leaves bitmap null.
                bitmap = Glide.with(context)
                        .asBitmap()
                        .load(((Picture)newPhotos.get(i)).getPath())
                        .skipMemoryCache(true)
                        .into(80, 80)
                        .get();
            } catch (Exception ignored) {
                bitmap = null;
            }


            if (bitmap != null) {
                views.setImageViewBitmap(com.ptu.photoeditor.R.id.newphoto1, bitmap);
                break;
            }
        }

        views.setTextColor(R.id.notice_title, Color.BLACK);
        views.setTextViewText(R.id.notice_title, title);
        views.setTextColor(R.id.notice_describe,Color.BLACK);
        views.setTextViewText(R.id.notice_describe,text);

        Intent intent = new Intent(context, defPackage.SelectPhotoActivity.class);
        intent.putExtra("isFromHomeEdit",true);
        intent.putExtra("EnableCameraIcon",false);
        intent.putExtra("EnableLongPress",true);
        intent.putExtra("form_source", "new_page_notify");

        intent.putExtra("isFromNewPhotoNotification", true);

        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for this activity and
        // replaces its extras each time.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(CameraApp.getGlobalContext(), "c_id_new_photo");
        mBuilder.setContentTitle(title)
                .setContentText(text)
                .setContentIntent(contentIntent)
                .setContent(views)
                .setSmallIcon(R.drawable.a_logo_notification_small_icon)
                .setAutoCancel(true);

        Notification notification = mBuilder.build();
        // The priority field applies below Android O; from O on, the channel's importance decides.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            notification.priority = Notification.PRIORITY_MAX;
        }
        notification.sound = null;
        notification.vibrate = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createChannel(CameraApp.getGlobalContext(), "c_id_new_photo");
        }
        return notification;
    }

    /**
     * The name, importance and other settings for each channel id come from
     * NotificationChannelHelper.
     */
    public static void createChannel(Context context, String channelId) {
        NotificationManager nM = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationChannel channel = NotificationChannelHelper.INSTANCE.createNotificationChannel(context, channelId);
        nM.createNotificationChannel(channel);
    }

}
