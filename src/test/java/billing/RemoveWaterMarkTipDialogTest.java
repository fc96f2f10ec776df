/*
 * Shows the remove-watermark tip in a plain FragmentActivity with both callbacks recorded. It
 * checks that the subscribe row is gone, that the video row and shot_ad_view are visible, and that
 * tapping the video row calls only the video callback and dismisses the dialog.
 */
package billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.ptu.photoeditor.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import quanodor.RemoveWaterMarkTipDialog;

/** The save page's remove-watermark tip (CompletePageActivity.showRemoveWatermarkTip). */
@RunWith(RobolectricTestRunner.class)
public class RemoveWaterMarkTipDialogTest {

    @Before
    public void setUp() {
        BillingSteps.forgetSingletons();
        BillingSteps.startApp();
    }

    @Test
    public void offersTheVideoAndHandsTheChoiceToTheSavePage() {
        FragmentActivity savePage = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        List<String> chosen = new ArrayList<>();
        RemoveWaterMarkTipDialog tip = new RemoveWaterMarkTipDialog();
        // The callbacks are Kotlin function types, so a Java lambda has to return Unit.INSTANCE.
        tip.setWatchVideoCallback(() -> {
            chosen.add("video");
            return Unit.INSTANCE;
        });
        tip.setSubscribeCallback(() -> {
            chosen.add("subscribe");
            return Unit.INSTANCE;
        });
        tip.show(savePage.getSupportFragmentManager(), "removeWaterMark");
        // show commits the fragment transaction, which runs on the main looper, so the looper is
        // idled before requireView is called.
        shadowOf(Looper.getMainLooper()).idle();

        View view = tip.requireView();
        assertEquals(View.GONE, view.findViewById(R.id.ll_subscribe).getVisibility());
        assertEquals(View.VISIBLE, view.findViewById(R.id.ll_watch_video).getVisibility());
        assertEquals(View.VISIBLE, view.findViewById(R.id.shot_ad_view).getVisibility());

        view.findViewById(R.id.ll_watch_video).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Only video is recorded: the subscribe callback never ran.
        assertEquals("[video]", chosen.toString());
        // isAdded is false once the tap has dismissed the dialog.
        assertFalse(tip.isAdded());
    }
}
