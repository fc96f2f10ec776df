/*
 * Builds and launches Android share intents for text, links, image files and a video file.
 * shareToApp and shareVideo set an explicit component when a target app is given and otherwise
 * wrap the intent in the system chooser. Both catch every exception and report the outcome as a
 * boolean. The private builders fill in the action, MIME type and extras, add extra fields for one
 * fixed package literal, and turn file paths into URIs through getShareUri or getPublicUri
 * according to AppConfig flags. ShareRequestBuilder gathers the arguments and forwards them to
 * shareToApp.
 */
package com.fennomex.camera.lite.socialshare;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.fennomex.camera.lite.utils.AppConfig;
import com.fennomex.camera.lite.utils.FileUtils2;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import quanodor.ShareAppInfo;

/**
 * 分享消息
 */

public class ShareIntents {
    /**
     * A null target shows the chooser. Otherwise the intent names the app's component. Content
     * priority is text only (textOnly), then uri link, then images. Any exception, including a null
     * context, returns false.
     */
    public static boolean shareToApp(Context context, ShareAppInfo target, String text,
                                     Uri uri, List<String> images, boolean textOnly) {
        Intent intent;
        try {
            intent = new Intent();
            String packageName = null;
            if (target != null) {
                ComponentName cn = new ComponentName(target.getPackageName(), target.getLauncherName());
                intent.setComponent(cn);
                packageName = target.getPackageName();
            }

            if (textOnly) {
                buildTextIntent(text, intent);
            } else if (uri != null) {
                buildUriIntent(context, packageName, text, uri, images, intent);
            } else {
                buildImageIntent(context, packageName, text, images, intent);
            }

            // FLAG_ACTIVITY_NEW_TASK lets startActivity work from a non-Activity context such as
            // the application context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            if (target != null) {
                context.startActivity(intent);
            } else {
                String title = context.getResources().getString(R.string.share);
                Intent chooserIntent = Intent.createChooser(intent, title);
                context.startActivity(chooserIntent);
            }

            return true;
        } catch (Exception ignored) {

        }
        return false;
    }

    /**
     * Uses the same launch path as shareToApp, but the intent always carries the video file as a
     * stream; any exception, such as a null context or path, returns false.
     */
    public static boolean shareVideo(Context context, ShareAppInfo target, String text, String videoPath) {
        Intent intent;
        try {
            intent = new Intent();
            String packageName = null;
            if (target != null) {
                ComponentName cn = new ComponentName(target.getPackageName(), target.getLauncherName());
                intent.setComponent(cn);
                packageName = target.getPackageName();
            }
            buildVideoIntent(context, packageName, videoPath, text, intent);

            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            if (target != null) {
                context.startActivity(intent);
            } else {
                String title = context.getResources().getString(R.string.share);
                Intent chooserIntent = Intent.createChooser(intent, title);
                context.startActivity(chooserIntent);
            }

            return true;
        } catch (Exception ignored) {

        }
        return false;
    }

    /**
     * The path is wrapped without an existence check, and the URI comes from getPublicUri, which
     * ignores AppConfig.useFileProvider, unlike the image path.
     */
    private static Intent buildVideoIntent(Context context, String targetPackageName, String videoPath, String text, Intent intent) {
        String appName = context.getResources().getString(R.string.app_name);
        intent.setAction(Intent.ACTION_SEND);

        File file = new File(videoPath);
        Uri uri = getPublicUri(context, file);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setType("video/*");

        // The package test passes when the fixed literal contains targetPackageName, an exact
        // match included. With non-empty text, the subject is set to the app name; otherwise the
        // text goes into both EXTRA_TEXT and "content", even when it is null.
        if (!TextUtils.isEmpty(targetPackageName) && "com.whatsapp".contains(targetPackageName)
                && !TextUtils.isEmpty(text)) {
            intent.putExtra(Intent.EXTRA_SUBJECT, appName);
            intent.putExtra(Intent.EXTRA_TEXT, text);
        } else {
            intent.putExtra(Intent.EXTRA_TEXT, text);
            intent.putExtra("content", text);
        }
        return intent;
    }

    /**
     * Chooses by image count. One image gives ACTION_SEND with the file as a stream if it exists.
     * Several give ACTION_SEND_MULTIPLE with only the existing files; for example,
     * ["a.jpg","b.jpg"] where only a.jpg exists yields one URI. A null or empty list falls back to
     * a plain-text send when text is non-null. If the list is empty and text is null, no action or
     * type is set.
     */
    private static Intent buildImageIntent(Context context, String targetPackageName, String text, List<String> images, Intent intent) {
        String appName = context.getResources().getString(R.string.app_name);
        if (images != null && images.size() == 1) {
            intent.setAction(Intent.ACTION_SEND);
            File file = new File(images.get(0));
            if (file.exists()) {
                Uri uri = getShareUri(context, file);
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            //image/gif  image/jpeg
            intent.setType("image/*");
        } else if (images != null && images.size() > 1) {
            intent.setAction(Intent.ACTION_SEND_MULTIPLE);
            ArrayList<Uri> uriArrayList = new ArrayList<>();
            for (String path : images) {
                File file = new File(path);
                if (file.exists()) {
                    Uri uri = getShareUri(context, file);
                    uriArrayList.add(uri);
                }
            }
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uriArrayList);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setType("image/*");
        } else if (text != null) {
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_TEXT, text);
            intent.putExtra("content", text);
            intent.setType("text/plain");
        }

        // Runs after every branch, so image shares also carry the text as a caption; only the
        // matching package also gets the app name as subject.
        if (!TextUtils.isEmpty(targetPackageName) && "com.whatsapp".contains(targetPackageName)
                && !TextUtils.isEmpty(text)) {
            intent.putExtra(Intent.EXTRA_SUBJECT, appName);
            intent.putExtra(Intent.EXTRA_TEXT, text);
        } else if (!TextUtils.isEmpty(text)) {
            intent.putExtra(Intent.EXTRA_TEXT, text);
            intent.putExtra("content", text);
        }
        return intent;
    }

    /**
     * Link sharing: a null text becomes "", so the concatenations never contain "null". The link
     * is appended with no separator; for example, text "See " gives "See " followed directly by
     * the URI string.
     */
    private static Intent buildUriIntent(Context context, String targetPackageName, String text, Uri uri, List<String> images, Intent intent) {
        String appName = context.getResources().getString(R.string.app_name);
        intent.setAction(Intent.ACTION_SEND);
        if (text == null) text = "";
        if (!TextUtils.isEmpty(targetPackageName) && "com.whatsapp".contains(targetPackageName)) {
            if (images != null && images.size() == 1) {
                intent.setAction(Intent.ACTION_SEND);
                File file = new File(images.get(0));
                if (file.exists()) {
                    Uri iUri = getShareUri(context, file);
                    intent.putExtra(Intent.EXTRA_STREAM, iUri);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
            }
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_SUBJECT, appName);
            intent.putExtra(Intent.EXTRA_TEXT, text + uri);
        } else {
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, text + uri);
        }

        // sms_body and content carry the same combined text for every target.
        intent.putExtra("sms_body", text + uri);
        intent.putExtra("content", text + uri);
        return intent;
    }

    /**
     * Puts the same text under EXTRA_TEXT, sms_body and content so that receivers reading any of
     * these keys find it.
     */
    private static Intent buildTextIntent(String text, Intent intent) {
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        intent.putExtra("sms_body", text);
        intent.putExtra("content", text);
        return intent;
    }

    private static Uri getShareUri(Context context, File file) {
        if (AppConfig.useFileProvider) {
            String authority = context.getPackageName() + ".fileprovider";
            return FileProvider.getUriForFile(context, authority, file);
        } else if (AppConfig.useContentUri) {
            return FileUtils2.getImageContentUri(context, file);
        } else {
            return Uri.fromFile(file);
        }
    }

    private static Uri getPublicUri(Context context, File file) {
        if (AppConfig.useContentUri) {
            return FileUtils2.getVideoContentUri(context, file);
        } else {
            return Uri.fromFile(file);
        }
    }

    /**
     * Created only through newBuilder; it holds arguments until performShare or shareNow passes
     * them to shareToApp.
     */
    public static class ShareRequestBuilder {
        private Context context;
        private ShareAppInfo target;
        private String text;
        private List<String> images;
        private boolean textOnly;
        private Uri uri;

        private ShareRequestBuilder(Context context) {
            this.context = context;
        }

        public ShareRequestBuilder setTarget(ShareAppInfo target) {
            this.target = target;
            return this;
        }

        public ShareRequestBuilder setText(String text) {
            this.text = text;
            return this;
        }

        /**
         * Null or empty paths and repeated paths are ignored. The list is created on the first
         * call, so after any call images is non-empty or an empty list, and an empty list makes
         * buildImageIntent fall back to text.
         */
        public ShareRequestBuilder addImage(String path) {
            if (this.images == null) {
                images = new ArrayList<>();
            }
            if (!TextUtils.isEmpty(path) && !images.contains(path)) {
                images.add(path);
            }
            return this;
        }

        /**
         * textOnly is passed as shareToApp's textOnly argument, so shareNow builds a text-only
         * intent. It is reset afterwards, so a later performShare shares the images.
         */
        public void shareNow() {
            textOnly = true;
            performShare();
            textOnly = false;
        }

        /**
         * Passes the current textOnly, which is false unless this call comes from shareNow.
         */
        public void performShare() {
            shareToApp(context, target, text, uri, images, textOnly);
        }
    }

    public static ShareRequestBuilder newBuilder(Context context) {
        return new ShareRequestBuilder(context);
    }

}
