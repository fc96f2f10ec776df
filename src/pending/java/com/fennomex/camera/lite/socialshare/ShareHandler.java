/*
 * Presenter that connects a share view to ShareIntents. The constructor registers itself as the
 * view's presenter. loadShareItems or loadRecentItems fetch app lists from ShareAppRepository,
 * push non-empty lists to the view, and set whether later shares are text-only. Image paths arrive
 * through onImagePathsReady. A chosen app or a finished save leads to finishShare, which shares,
 * may log a statistics event, and may close the host with a result.
 */
package com.fennomex.camera.lite.socialshare;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.fennomex.camera.lite.utils.ShareAppRepository;

import java.util.ArrayList;

import quanodor.ShareAppInfo;

public class ShareHandler implements ShareContract.ShareCallback {
    private ShareContract.ShareLoadCallback listener;
    private Uri fileUri;
    /**
     * True means the next share is text-only. loadRecentItems sets it and loadShareItems clears
     * it.
     */
    private boolean pending = false;
    private ArrayList<String> imagePaths;
    private boolean statEnabled = false;
    private boolean shareAfterSave;

    public ShareHandler(ShareContract.ShareLoadCallback view) {
        this.listener = view;
        listener.setPresenter(this);
    }

    /**
     * The host is derived from the view object itself. When it is neither an Activity nor a
     * Fragment this returns null, and the share then fails inside shareToApp.
     */
    private Activity getHostActivity() {
        if (listener instanceof Activity) {
            return (Activity) listener;
        } else if (listener instanceof Fragment) {
            return ((Fragment) listener).getActivity();
        } else {
            return null;
        }
    }

    public void loadShareItems(boolean local, Uri url) {
        pending = false;

        this.fileUri = url;
        if (local) {
            ArrayList<ShareAppInfo> list = ShareAppRepository.getInstance().getLocalShareApps();
            if (list != null && !list.isEmpty()) {
                listener.onShareItemsLoaded(list);
            }
        } else {
            ArrayList<ShareAppInfo> list = ShareAppRepository.getInstance().getOnlineShareApps();
            if (list != null && !list.isEmpty()) {
                listener.onShareItemsLoaded(list);
            }
        }
    }


    /**
     * An empty uri returns at once and leaves pending and the current list unchanged.
     */
    public void loadRecentItems(String uri) {
        if (TextUtils.isEmpty(uri)) {
            return;
        } else {
            pending = true;
            ArrayList<ShareAppInfo> list = ShareAppRepository.getInstance().getTextShareApps();
            if (list != null && !list.isEmpty()) {
                listener.onShareItemsLoaded(list);
            }
        }
    }

    public void setStatEnabled(boolean enabled) {
        this.statEnabled = enabled;
    }

    @Override
    public void onImagePathsReady(ArrayList<String> imagePaths) {
        // A null list is ignored, so earlier paths stay in use.
        if (imagePaths != null) {
            this.imagePaths = imagePaths;
        }
    }

    @Override
    public void onShareResult(ShareAppInfo item, String from, boolean finish) {
        finishShare(item, from, finish);
    }

    @Override
    public void onSaveFinished(boolean finish) {
        this.shareAfterSave = finish;
        // Shares with a null target, so the system chooser is shown.
        finishShare(null, null, finish);
    }

    private void finishShare(ShareAppInfo item, String from, boolean finish) {
        try {
            // The from argument is passed as the share text, and fileUri and imagePaths come from
            // earlier calls.
            boolean result = ShareIntents.shareToApp(getHostActivity(), item, from, fileUri, imagePaths, pending);
            if (!result) {
                return;
            }

            String to_destination = null;
            // Chooser shares or targets without a package are recorded as "more"; otherwise the
            // destination stays null.
            if (item == null || TextUtils.isEmpty(item.getPackageName())) {
                to_destination = "more";
            }

            // Logged only for text-only shares with statistics enabled; ShareManager must already
            // be initialised, or the call throws and the catch below swallows the exception.
            if (statEnabled && pending) {
                String from_source = "moment_detail_page";
                Bundle ext = new Bundle();
                ext.putString("from_source_s", from_source);
                ext.putString("to_destination_s", to_destination);
                ShareManager.getStatistics().logBundle(67241845, ext);
            }

            // When finish is set, the host returns RESULT_OK with to_destination and closes; any
            // exception, such as a null host, is swallowed.
            if (finish) {
                Intent data = new Intent();
                data.putExtra("to_destination", to_destination);
                getHostActivity().setResult(Activity.RESULT_OK, data);
                getHostActivity().finish();
            }

        } catch (Exception e) {
        }
    }
}
