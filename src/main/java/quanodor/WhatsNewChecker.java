package quanodor;

import android.content.Context;

/** Whether this version's notes have not been shown yet: the dialog stores the version it showed. */
public class WhatsNewChecker {
    static final String KEY_SHOWN_VERSION = "whats_new_shown_version";

    public static boolean hasWhatsNew(Context context) {
        return FeatureSwitch.getInt(KEY_SHOWN_VERSION, 0) < AppContext.getVersionCode();
    }
}
