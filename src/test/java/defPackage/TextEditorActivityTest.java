/*
 * Drives the text editor under Robolectric. Each test first launches it through
 * TextEditorActivity.Launcher from a throwaway caller activity, so the editor gets the same intent
 * extras that launcher builds. Tests then fill the BubbleEditText, optionally pick a colour and
 * tick the background check box, and press save. They read the outcome from the shadow activity's
 * result code and intent, and from TextStickerCache.INSTANCE, which a successful save fills with
 * the text info and a rendered bitmap. pause() comes before every save press so that press is not
 * swallowed by the tap guard.
 */
package defPackage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.widget.CheckBox;

import java.time.Duration;

import androidx.recyclerview.widget.RecyclerView;

import com.apus.camera.text.R;
import com.belsaren.quanodor.free.text.model.CustomTextInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

/** The text editor, opened the way the photo editor opens it (request code 101). */
@RunWith(RobolectricTestRunner.class)
public class TextEditorActivityTest {

    /** A user does not press twice within ClickUtils' interval. */
    private static void pause() {
        // Moves the main looper's clock a second ahead and runs every task that falls due in that
        // time, instead of sleeping in real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * Returns the intent the launcher asked to start, so the editor is built from the launcher's
     * real extras; info may be null for a brand-new text.
     */
    private Intent launchIntent(CustomTextInfo info) {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        TextEditorActivity.Launcher.launch(caller, "photo_edit_page", 101, info);
        // Robolectric records the start instead of performing it. Checking the request code proves
        // the launcher started the editor for a result with 101.
        ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(101, started.requestCode);
        return started.intent;
    }

    @Test
    public void typedTextIsSavedWithColourAndBackground() {
        ActivityController<TextEditorActivity> controller =
                Robolectric.buildActivity(TextEditorActivity.class, launchIntent(null)).setup();
        TextEditorActivity activity = controller.get();
        // Runs work the activity posted during setup before any view is touched.
        shadowOf(Looper.getMainLooper()).idle();

        BubbleEditText edit = activity.findViewById(R.id.edit_text);
        edit.setText("Hello");
        RecyclerView colors = activity.findViewById(com.ptu.photoeditor.R.id.recycler_color);
        // The list has no real window size, so it is measured and laid out by hand at 1080 by 100.
        // Without this it has no bound children and findViewHolderForAdapterPosition(2) returns
        // null.
        colors.measure(1080, 100);
        colors.layout(0, 0, 1080, 100);
        // Position 2 is the third swatch; the colour asserted after saving is the one this swatch
        // applies.
        colors.findViewHolderForAdapterPosition(2).itemView.performClick();
        ((CheckBox) activity.findViewById(R.id.color_type)).setChecked(true);
        pause();
        activity.findViewById(R.id.img_save).performClick();

        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        // "is_new" is expected true because the editor was opened with null info, that is, for a
        // new text.
        assertTrue(shadow.getResultIntent().getBooleanExtra("is_new", false));
        CustomTextInfo saved = TextStickerCache.INSTANCE.getTextInfo();
        assertEquals("Hello", saved.getText());
        assertEquals(0xFFFF2D67, saved.getColor());
        assertTrue(saved.getHasBackground());
        assertNotNull(TextStickerCache.INSTANCE.getBitmap());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void unchangedExistingTextAndBlankTextCancel() {
        // An existing text is passed in as info; opened and saved without edits, it must end in
        // RESULT_CANCELED.
        CustomTextInfo info = new CustomTextInfo("Same", 0xFF000000, false, 0);
        TextEditorActivity activity =
                Robolectric.buildActivity(TextEditorActivity.class, launchIntent(info)).setup().get();
        BubbleEditText edit = activity.findViewById(R.id.edit_text);
        assertEquals("Same", edit.getText().toString());
        pause();
        activity.findViewById(R.id.img_save).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());

        TextEditorActivity blank =
                Robolectric.buildActivity(TextEditorActivity.class, launchIntent(null)).setup().get();
        ((BubbleEditText) blank.findViewById(R.id.edit_text)).setText("   ");
        pause();
        blank.findViewById(R.id.img_save).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(blank).getResultCode());
        // A cancelled blank save may set no result intent at all. This check only fails when an
        // intent exists and carries "is_new".
        assertFalse(shadowOf(blank).getResultIntent() != null
                && shadowOf(blank).getResultIntent().hasExtra("is_new"));
    }

    /**
     * Native graphics make drawing produce real pixels, which the pixel check at the end of this
     * test reads.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void bubbleFollowsTextTypedOnTheSameLine() {
        TextEditorActivity activity =
                Robolectric.buildActivity(TextEditorActivity.class, launchIntent(null)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((CheckBox) activity.findViewById(R.id.color_type)).setChecked(true);
        BubbleEditText edit = activity.findViewById(R.id.edit_text);
        // The background is switched on first and the word is added afterwards, so the bubble must
        // grow to cover text typed after it appeared.
        edit.append("Hello");
        shadowOf(Looper.getMainLooper()).idle();
        pause();
        activity.findViewById(R.id.img_save).performClick();

        // Just right of the typed word, inside the bubble's right padding, the white bubble shows.
        Bitmap bitmap = TextStickerCache.INSTANCE.getBitmap();
        // For example, a line width of 200 with left padding 24 and right padding 24 gives x = 200
        // + 24 + 12 = 236: past the last glyph but halfway into the right padding, sampled at
        // mid-height.
        int x = (int) edit.getLayout().getLineWidth(0) + edit.getPaddingLeft() + edit.getPaddingRight() / 2;
        assertEquals(Color.WHITE, bitmap.getPixel(x, bitmap.getHeight() / 2));
    }
}
