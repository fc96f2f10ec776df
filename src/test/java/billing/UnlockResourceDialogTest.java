/*
 * Exercises the unlock sheet built by UnlockDialogFactory inside a bare FragmentActivity. show()
 * wires each of the three listeners to append one word to taps, so the list records which
 * callbacks fired and in what order. The tests check the sheet's texts, that a video tap keeps the
 * sheet up, and that close and back each remove the fragment. The main looper is idled after each
 * action so that pending fragment work runs before the checks.
 */
package billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.ptu.photoeditor.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import quanodor.UnlockDialogFactory;

/** The sheet an editor shows before saving a paid resource: watch a video or close. */
@RunWith(RobolectricTestRunner.class)
public class UnlockResourceDialogTest {
    /**
     * Ordered log of fired callbacks, compared through its toString; for example, a video tap then
     * a close gives [video, close].
     */
    private final List<String> taps = new ArrayList<>();
    private FragmentActivity editor;

    @Before
    public void setUp() {
        BillingSteps.forgetSingletons();
        BillingSteps.startApp();
        // A FragmentActivity is needed because the dialog is shown through
        // getSupportFragmentManager.
        editor = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    /** Built as the editors build it: listeners, not cancelable by an outside tap. */
    private DialogFragment show() {
        DialogFragment dialog = UnlockDialogFactory.createUnlockDialog()
                .setWatchVideoListener(v -> taps.add("video"))
                .setExtraClickListener(v -> taps.add("close"))
                .setBackPressedListener(() -> taps.add("back"))
                .setDescText("3 uses for one video")
                .setDismissable(false);
        dialog.show(editor.getSupportFragmentManager(), "unLockDialog");
        // show() only schedules the fragment transaction. Idling runs it, so requireView and
        // getDialog have something to return.
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    @Test
    public void watchingAVideoKeepsTheSheetAndClosingDismissesIt() {
        DialogFragment dialog = show();
        View sheet = dialog.requireView();
        assertEquals(editor.getString(R.string.unlock_resource_title),
                ((TextView) sheet.findViewById(R.id.tv_title_des)).getText().toString());
        assertEquals("3 uses for one video", ((TextView) sheet.findViewById(R.id.tv_video_des)).getText().toString());

        // The video tap must not dismiss: the close tap below relies on the sheet still being
        // shown.
        sheet.findViewById(R.id.rl_watch_video).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[video]", taps.toString());
        assertTrue(dialog.getDialog().isShowing());

        sheet.findViewById(R.id.img_close_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[video, close]", taps.toString());
        // isAdded false means the fragment was removed from the manager, not just hidden.
        assertFalse(dialog.isAdded());
    }

    @Test
    public void backTellsTheEditorAndDismisses() {
        DialogFragment dialog = show();

        // Only a down event for back is dispatched to the dialog's window. It must be enough to
        // reach the back listener and dismiss the sheet.
        dialog.getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("[back]", taps.toString());
        assertFalse(dialog.isAdded());
    }
}
