/*
 * Registers an EditNavigator on ConfigHolder's config and builds it. The navigator maps four
 * navigation requests to app screens: photo selection, the mask editor, the subscription page and
 * the home screen.
 */
package quanodor;

import android.app.Activity;
import android.content.Intent;

import com.belsaren.quanodor.free.model.DownloadTask;

import defPackage.MaskEditLauncher;
import defPackage.SelectPhotoActivity;
import defPackage.SubscribeActivity;

public class ChooseImageInit {

    /**
     * Any exception while setting the listener or building is swallowed, so startup continues
     * either way.
     */
    public static void init() {
        try {
            ConfigHolder.getConfig().setListener(new EditNavigator() {
                @Override
                public void openPageForResult(Activity context, String source, int requestCode) {
                    // The selection screen receives the caller's source under "form_source" and a
                    // true "CHOOSEIMAGE" flag, and its result comes back to the caller under
                    // requestCode.
                    final Intent intent = new Intent(context, SelectPhotoActivity.class);
                    intent.putExtra("form_source", source);
                    intent.putExtra("CHOOSEIMAGE",true);
                    context.startActivityForResult(intent,requestCode);
                }

                @Override
                public void showPicker(Activity context, String source, int[] excludes,
                                       DownloadTask downloadTask, int requestCode) {
                    // Forwards every argument to the launcher, with false fixed as the third
                    // argument.
                    MaskEditLauncher.start(context, source, false, excludes, downloadTask, requestCode);
                }

                @Override
                public void launchWithParams(Activity context, int pageFrom, final String material, String function, String iapFrom, String ihPageName,String ihPos) {
                    // All seven values are passed through unchanged.
                    SubscribeActivity.Companion.launchActivity(context, pageFrom,material,function,iapFrom, ihPageName,ihPos);
                }

                @Override
                public void openPage(Activity context, String source) {
                    // Opens the home screen with false fixed as the second argument, along with
                    // the source.
                    HomeLauncher.start(context, false, source);
                }
            }).build();
        } catch (Exception e) {
            // initialization failures are ignored
        }
    }

}
