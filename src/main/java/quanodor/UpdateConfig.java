/*
 * Supplies the update provider with the app name, a DownloadTaskImpl as downloader, no stream ad,
 * the launcher mipmap as type, a background drawable as icon, and an on/off switch read from a
 * static flag.
 */
package quanodor;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.nox.UpdateHandler;
import com.ptu.photoeditor.R;

public class UpdateConfig extends AbstractAdProvider {

    /**
     * Process-wide and false until set; isEnabled ignores its context and returns this flag.
     */
    public static boolean updateEnabled;

    @Override
    public String getName() {
        return AppContext.getContext().getString(R.string.app_name);
    }

    @Override
    protected BaseDownloader createDownloader() {
        // Each call creates a new DownloadTaskImpl, which registers its listener in its
        // constructor.
        return new DownloadTaskImpl();
    }

    @Override
    public UpdateHandler createStreamAd() {
        // No stream ad is supplied.
        return null;
    }

    @Override
    public boolean isEnabled(Context context) {
        return updateEnabled;
    }

    @Override
    public int getType() {
        // The value returned is the launcher mipmap resource id.
        return R.mipmap.ic_launcher_pu;
    }

    @Override
    public Drawable getIcon(Context context) {
        return ContextCompat.getDrawable(context, R.drawable.default_update_bg);
    }
}
