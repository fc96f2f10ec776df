package core;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;

import androidx.viewpager.widget.ViewPager;

import com.belsaren.quanodor.free.activity.MainActivity;
import com.ptu.photoeditor.R;

import defPackage.IndicatorView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The home page's template tabs (Popular, Latest): the indicator's wide slider follows the pager. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeIndicatorTest {
    // The selected slider is opaque orange, the others the same orange at 30% (alpha 0x4D).
    private static final int SELECTED = 0xFF;
    private static final int NORMAL = 0x4D;

    @Test
    public void wideSliderMovesToTheShownTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        IndicatorView indicator = main.findViewById(R.id.indicatorView);
        // Two pages: a 12 px slider, a 4 px gap and a 4 px slider (mdpi), 4 px high.
        assertEquals(20, indicator.getMeasuredWidth());
        Bitmap first = draw(indicator);
        assertEquals(SELECTED, Color.alpha(first.getPixel(6, 2)));
        assertEquals(NORMAL, Color.alpha(first.getPixel(18, 2)));

        ViewPager pager = main.findViewById(R.id.vp_template);
        pager.setCurrentItem(1, false);
        shadowOf(Looper.getMainLooper()).idle();
        Bitmap second = draw(indicator);
        assertEquals(NORMAL, Color.alpha(second.getPixel(2, 2)));
        assertEquals(SELECTED, Color.alpha(second.getPixel(14, 2)));
    }

    private static Bitmap draw(IndicatorView view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
