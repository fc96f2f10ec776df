/*
 * Opens the settings page through its deep link with image quality 1 and checks that the quality
 * label reads quality_standard. Toggling the resolution switch stores nothing until the tips
 * dialog's positive button is pressed; after that, both the stored flag and the switch are on. The
 * upgrade button opens SubscribeActivity with form_source "deeplink".
 */
package share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import com.fennomex.camera.lite.utils.SettingsManager;
import com.ptu.photoeditor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import defPackage.DeepLinkRouterActivity;
import defPackage.SettingsActivity;
import defPackage.SubscribeActivity;
import defPackage.SwitchPreferenceView;

/** The settings page, opened by its deep link. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @Test
    public void highResolutionIsStoredAfterTheDialogOkAndUpgradeOpensThePaywall() {
        // Set before the page is built, because the label is read when it is created; quality 1 is
        // expected to show as quality_standard.
        SettingsManager.getInstance().setImageQuality(1);
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("xapplink://com.ptu.photoeditor/camera_setting_page"));
        // DeepLinkRouterActivity starts the settings page; reusing its intent gives the page the
        // router's extras, from which the later "deeplink" source comes.
        Intent routed = shadowOf(Robolectric.buildActivity(DeepLinkRouterActivity.class, link).setup().get())
                .getNextStartedActivity();
        SettingsActivity page = Robolectric.buildActivity(SettingsActivity.class, routed).setup().get();
        assertEquals(page.getString(R.string.quality_standard),
                ((TextView) page.findViewById(R.id.selected_photo_quality)).getText().toString());

        SwitchPreferenceView resolution = page.findViewById(R.id.preference_resolution);
        resolution.toggle();
        shadowOf(Looper.getMainLooper()).idle();
        // The toggle alone does not store the setting; it waits for confirmation in the dialog.
        assertFalse(SettingsManager.getInstance().isHighResolution());
        Dialog tips = ShadowDialog.getLatestDialog();
        tips.findViewById(R.id.tv_confirm_positive).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(SettingsManager.getInstance().isHighResolution());
        assertTrue(resolution.isChecked());

        page.findViewById(R.id.tv_upgrade_premium).performClick();
        Intent paywall = shadowOf(page).getNextStartedActivity();
        assertEquals(SubscribeActivity.class.getName(), paywall.getComponent().getClassName());
        assertEquals("deeplink", paywall.getStringExtra("form_source"));
    }
}
