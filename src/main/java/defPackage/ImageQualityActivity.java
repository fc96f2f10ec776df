/*
 * Maps the stored quality index to a radio button through OPTIONS, and maps a picked button back
 * to its index.
 */
package defPackage;

import android.os.Bundle;
import android.widget.RadioGroup;

import com.fennomex.camera.base.BaseActivity;
import com.fennomex.camera.lite.utils.SettingsManager;
import com.ptu.photoeditor.R;

/**
 * Picks the photo quality that the settings page shows: 0 high, 1 standard, 2 low. A pick is
 * stored at once and closes the page.
 */
public class ImageQualityActivity extends BaseActivity {
    private static final int[] OPTIONS = {R.id.rb_quality_high, R.id.rb_quality_standard, R.id.rb_quality_low};

    @Override
    public int getLayoutId() {
        return R.layout.activity_image_quality;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RadioGroup group = findViewById(R.id.rg_image_quality);
        int quality = SettingsManager.getInstance().getImageQuality();
        // A stored value outside 0..2 leaves no button checked.
        if (quality >= 0 && quality < OPTIONS.length) {
            group.check(OPTIONS[quality]);
        }
        // Registered after the initial check, so restoring the saved choice does not count as a
        // pick and close the page.
        group.setOnCheckedChangeListener((g, checkedId) -> {
            for (int i = 0; i < OPTIONS.length; i++) {
                // The button's position in OPTIONS is what gets stored, not its view id; the low
                // button, for example, saves 2.
                if (OPTIONS[i] == checkedId) {
                    SettingsManager.getInstance().setImageQuality(i);
                    finish();
                }
            }
        });
    }
}
