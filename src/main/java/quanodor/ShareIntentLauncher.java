/*
 * Starts share activities with intents built by ShareIntentFactory, either for given media paths
 * with a request code or as a plain share.
 */
package quanodor;

import android.app.Activity;
import android.content.Intent;

import defPackage.ShareIntentFactory;

import java.util.ArrayList;

public class ShareIntentLauncher {
    public static void startShareForResult(Activity activity, ArrayList<String> mediaPaths, boolean isVideo, String from, int requestCode) {
        if(activity != null && mediaPaths != null) {
            Intent shareIntent = ShareIntentFactory.createForMedia(activity, mediaPaths, isVideo, from);
            activity.startActivityForResult(shareIntent, requestCode);
        }
    }

    public static void startShare(Activity activity, String from) {
        // Unlike startShareForResult, there is no null guard here, so activity must not be null.
        activity.startActivity(ShareIntentFactory.create(activity, from));
    }
}
