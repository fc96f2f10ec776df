/*
 * Listener that builds a share Intent and receives the share result code.
 */
package quanodor;

import android.content.Intent;

public interface ShareIntentProvider extends BaseListener {
    Intent createShareIntent(String title, String subtitle, String path, boolean isVideo, StickerItem item);

    void onShareResult(int result);
}
