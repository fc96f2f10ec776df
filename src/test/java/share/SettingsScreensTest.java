/*
 * Checks ImageQualityActivity: checking the low option stores quality 2 and closes the page, and a
 * freshly built page reads that stored value back and checks low again.
 */
package share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.RadioGroup;

import com.fennomex.camera.lite.utils.SettingsManager;
import com.ptu.photoeditor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import defPackage.ImageQualityActivity;

/** What the pages that the settings screen opens store for it. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {

    @Test
    public void pickedQualityIsStoredForTheSettingsLabel() {
        ImageQualityActivity activity = Robolectric.buildActivity(ImageQualityActivity.class).setup().get();
        ((RadioGroup) activity.findViewById(R.id.rg_image_quality)).check(R.id.rb_quality_low);
        // Low is stored as 2, next to the 1 that the settings page shows as standard.
        assertEquals(2, SettingsManager.getInstance().getImageQuality());
        assertTrue(activity.isFinishing());

        // A new instance, so the checked option can only come from the stored setting.
        ImageQualityActivity again = Robolectric.buildActivity(ImageQualityActivity.class).setup().get();
        assertEquals(R.id.rb_quality_low, ((RadioGroup) again.findViewById(R.id.rg_image_quality)).getCheckedRadioButtonId());
    }
}
