package quanodor;

import android.app.Activity;
import android.content.Intent;

import defPackage.SnsShareActivity;

import java.util.ArrayList;

/**
 * Shares pictures from a page that waits for the result under its request code (the gallery
 * detail page, the screenshot window). With the page's share switch on, the app's own share page
 * (SnsShareActivity, showing the first picture) opens; else the system chooser gets all pictures.
 */
public class ShareLauncher {

    public static void launchShare(Activity activity, ArrayList<String> paths, boolean picPriority, boolean sharePage, int requestCode) {
        if (activity == null || paths == null || paths.isEmpty()) {
            return;
        }
        if (sharePage) {
            Intent intent = new Intent(activity, SnsShareActivity.class)
                    .putExtra(SnsShareActivity.EXTRA_IMAGE_PATH, paths.get(0))
                    .putExtra(SnsShareActivity.EXTRA_ARG1, picPriority)
                    .putExtra(SnsShareActivity.EXTRA_PAGE_STYLE, SnsShareActivity.PageStyle.IMAGE)
                    .putExtra(SnsShareActivity.EXTRA_ADD_WATERMARK, false);
            activity.startActivityForResult(intent, requestCode);
        } else {
            ShareIntentLauncher.startShareForResult(activity, paths, false, null, requestCode);
        }
    }

    /** The screenshot window's form of launchShare. */
    public static void share(Activity activity, ArrayList<String> paths, boolean picPriority, boolean sharePage, int requestCode) {
        launchShare(activity, paths, picPriority, sharePage, requestCode);
    }
}
