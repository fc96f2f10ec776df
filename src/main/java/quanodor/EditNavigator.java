/*
 * Host-provided navigation hooks for the editor: show a picker, open a URI page with or without a
 * request code, or launch with edit parameters.
 */
package quanodor;

import android.app.Activity;

import com.belsaren.quanodor.free.model.DownloadTask;

public interface EditNavigator {
    void showPicker(Activity activity, String title, int[] ids, DownloadTask adapter, int type);

    void openPage(Activity activity, String uri);

    void openPageForResult(Activity activity, String uri, int requestCode);

    void launchWithParams(Activity activity, int requestCode, String resDir, String config, String requestId, String folderId, String originBitmapPath);

}
