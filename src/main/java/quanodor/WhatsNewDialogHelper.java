/*
 * Shows the notes dialog and stores the current version code, which makes
 * WhatsNewChecker.hasWhatsNew false afterwards.
 */
package quanodor;

import android.app.Activity;
import android.app.AlertDialog;

import com.ptu.photoeditor.R;

/** Shows this version's notes and remembers that they were seen. */
public class WhatsNewDialogHelper {

    public void show(Activity activity, String from) {
        // A finishing activity gets no dialog and no stored version, so the notes are still due
        // next time.
        if (activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle(R.string.settings_whats_new)
                .setMessage(R.string.whats_new_message)
                .setPositiveButton(R.string.ok, null)
                .show();
        // The version is stored when the dialog is shown, not when it is dismissed.
        FeatureSwitch.putInt(WhatsNewChecker.KEY_SHOWN_VERSION, AppContext.getVersionCode());
    }
}
