/*
 * Pairs a presenter-side callback, which receives image paths, the user's share choice and save
 * completion, with a view-side callback that receives the share apps to list.
 */
package com.fennomex.camera.lite.socialshare;

import java.util.ArrayList;

import quanodor.BasePresenter;
import quanodor.BaseView;
import quanodor.ShareAppInfo;

public interface ShareContract {
    interface ShareCallback extends BasePresenter {
        void onImagePathsReady(ArrayList<String> imagePaths);

        void onShareResult(ShareAppInfo item, String from, boolean finish);
        void onSaveFinished(boolean finish);
    }

    interface ShareLoadCallback extends BaseView<ShareCallback> {
        void onShareItemsLoaded(ArrayList<ShareAppInfo> infos);
    }
}
