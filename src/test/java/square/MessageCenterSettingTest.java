/*
 * Opens the notification settings from the message center's title bar and toggles two switches. It
 * checks MessagePrefs and a second settings screen built from the same intent, which shows the
 * values were stored, not only drawn.
 */
package square;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;

import com.ptu.photoeditor.R;

import defPackage.MessageCenterActivity;
import defPackage.MessageCenterSettingActivity;
import defPackage.SwitchPreferenceView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import quanodor.MessagePrefs;

/** The message center's settings button opens the notification switches; a tapped row or switch is kept. */
@RunWith(RobolectricTestRunner.class)
public class MessageCenterSettingTest {
    @Rule
    public final SquareServer square = new SquareServer();

    @Test
    public void switchesAreKeptAcrossVisits() {
        MessageCenterActivity center = Robolectric.buildActivity(MessageCenterActivity.class).setup().get();
        ViewGroup titleBar = center.findViewById(R.id.title_bar);
        // The settings button is the title bar's third child; the test depends on that position.
        titleBar.getChildAt(2).performClick();
        Intent settings = shadowOf(center).getNextStartedActivity();
        assertEquals(MessageCenterSettingActivity.class.getName(), settings.getComponent().getClassName());

        MessageCenterSettingActivity page = Robolectric.buildActivity(MessageCenterSettingActivity.class, settings).setup().get();
        SwitchPreferenceView like = page.findViewById(R.id.preference_like);
        SwitchPreferenceView review = page.findViewById(R.id.preference_review);
        // The like notice starts switched on.
        assertTrue(like.isChecked());
        // A tap on the row toggles its switch, as does a tap on the switch itself.
        like.performClick();
        // This taps the checkable widget inside the review row, not the row itself, so both ways
        // of toggling are covered.
        review.findViewById(com.wx.widget.R.id.wx_list_item_checkable).performClick();
        assertFalse(like.isChecked());
        // The toggle is written to MessagePrefs at once, without leaving the screen.
        assertFalse(MessagePrefs.INSTANCE.isLikeNotifyEnabled());
        // The review switch is the reply flag.
        assertFalse(MessagePrefs.INSTANCE.isReplyNotifyEnabled());
        // The follow flag was not touched and keeps its default of on.
        assertTrue(MessagePrefs.INSTANCE.isFollowNotifyEnabled());

        // A new screen built from the same intent must read the stored flags back.
        MessageCenterSettingActivity again = Robolectric.buildActivity(MessageCenterSettingActivity.class, settings).setup().get();
        assertFalse(((SwitchPreferenceView) again.findViewById(R.id.preference_like)).isChecked());
        assertTrue(((SwitchPreferenceView) again.findViewById(R.id.preference_follow)).isChecked());
    }
}
