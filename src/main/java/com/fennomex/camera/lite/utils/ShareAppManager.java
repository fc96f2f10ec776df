package com.fennomex.camera.lite.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.ArrayList;
import java.util.List;

import quanodor.AppContext;
import quanodor.ShareAppInfo;

/**
 * The installed apps that take a shared image or text, read from the package manager: one entry
 * for each receiving activity, with its label and component.
 */
public final class ShareAppManager {
    private static final ShareAppManager INSTANCE = new ShareAppManager();

    private ShareAppManager() {
    }

    public static ShareAppManager getInstance() {
        return INSTANCE;
    }

    /** The apps that take an image. */
    public ArrayList<ShareAppInfo> getShareApps() {
        return query("image/*");
    }

    /** The apps that take plain text, such as a link. */
    public ArrayList<ShareAppInfo> getTextShareApps() {
        return query("text/plain");
    }

    /**
     * The save page lets the list go when it closes. Nothing is kept between calls (each call asks
     * the package manager again), so there is nothing to drop.
     */
    public void release() {
    }

    private ArrayList<ShareAppInfo> query(String mimeType) {
        Context context = AppContext.getContext();
        PackageManager pm = context.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_SEND).setType(mimeType);
        List<ResolveInfo> infos = pm.queryIntentActivities(intent, 0);
        ArrayList<ShareAppInfo> apps = new ArrayList<>();
        for (ResolveInfo info : infos) {
            if (context.getPackageName().equals(info.activityInfo.packageName)) {
                continue;
            }
            ShareAppInfo app = new ShareAppInfo();
            app.setAppName(String.valueOf(info.loadLabel(pm)));
            app.setPackageName(info.activityInfo.packageName);
            app.setLauncherName(info.activityInfo.name);
            apps.add(app);
        }
        return apps;
    }
}
