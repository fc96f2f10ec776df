/*
 * Puts message records on the SquareServer and opens the message center through its deep link. It
 * reads the rows from the list and checks what each tap starts and how read state is stored.
 * Across the three tests, a row's red point follows the record's status, and status 2 is what a
 * tap writes back as read.
 */
package square;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ptu.photoeditor.R;

import defPackage.DeepLinkRouterActivity;
import defPackage.ExceptionLayout;
import defPackage.MessageCenterActivity;
import defPackage.RankActivity;
import defPackage.SquareMomentActivity;
import defPackage.UserCenterActivity;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import quanodor.AccountUtils;

/** The message center (deep link message_center): the server's messages, their taps, read state kept. */
@RunWith(RobolectricTestRunner.class)
public class MessageCenterTest {
    @Rule
    public final SquareServer square = new SquareServer();

    /**
     * The extra object is left out entirely when null, which is how a message without extra is
     * made.
     */
    private void message(long id, int type, long time, int status, JSONObject extra) throws Exception {
        JSONObject m = new JSONObject().put("msgId", id).put("msgType", type).put("createTime", time).put("status", status);
        square.server.add("messages", extra == null ? m : m.put("extra", extra));
    }

    private MessageCenterActivity openByLink() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("xapplink://com.ptu.photoeditor/message_center"));
        // The router only starts the center, so the center is built from the routed intent.
        Intent routed = shadowOf(Robolectric.buildActivity(DeepLinkRouterActivity.class, link).setup().get()).getNextStartedActivity();
        assertEquals(MessageCenterActivity.class.getName(), routed.getComponent().getClassName());
        return Robolectric.buildActivity(MessageCenterActivity.class, routed).setup().get();
    }

    private static RecyclerView rows(MessageCenterActivity page, int count) throws Exception {
        RecyclerView list = page.findViewById(R.id.rv_message_list);
        // The adapter holds one item beyond the messages, so 3 messages wait for 4 items.
        SquareServer.waitFor(() -> list.getAdapter().getItemCount() == count + 1);
        return SquareServer.laidOut(list);
    }

    private static View row(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void messagesShowNewestFirstAndTheirTapsOpenTheirPagesAndMarkThemRead() throws Exception {
        // The first message is stamped with the current time, so its timestamp shows as the today
        // text.
        long now = System.currentTimeMillis();
        // Type 1100 with an artifactId is a like notice: its tap opens post 7.
        message(101, 1100, now, 1, new JSONObject().put("supaNo", "u2").put("userName", "Bob")
                .put("msgContent", "Bob liked your post").put("artifactId", 7));
        // Status 2 here means read from the start, so this row has no red point.
        message(102, 3100, now - 1000, 2, new JSONObject().put("supaNo", "u3").put("userName", "Cy").put("msgContent", "Cy followed you"));
        // Type 5300 is the rank notice, with no user in its extra.
        message(103, 5300, now - 2000, 1, new JSONObject().put("msgContent", "Your post is on the rank"));
        MessageCenterActivity page = openByLink();
        RecyclerView list = rows(page, 3);

        assertEquals("Bob liked your post", ((TextView) row(list, 0).findViewById(R.id.tv_content)).getText().toString());
        assertEquals(page.getString(R.string.today_text), ((TextView) row(list, 0).findViewById(R.id.tv_timestamp)).getText().toString());
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.red_point).getVisibility());
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.red_point).getVisibility());

        // The liked post's notice opens the post and is kept read on the server.
        row(list, 0).performClick();
        Intent post = shadowOf(page).getNextStartedActivity();
        assertEquals(SquareMomentActivity.class.getName(), post.getComponent().getClassName());
        assertEquals(7L, post.getLongExtra("extra_m_id", -1));
        // The read state is sent to the server asynchronously, so the test waits for status 2
        // before asserting.
        SquareServer.waitFor(() -> square.server.find("messages", "msgId", 101).optInt("status") == 2);
        assertEquals(2, square.server.find("messages", "msgId", 101).optInt("status"));
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.red_point).getVisibility());

        // The follower's picture opens the follower's profile; the rank notice opens the user rank.
        row(list, 1).findViewById(R.id.header_img).performClick();
        Intent profile = shadowOf(page).getNextStartedActivity();
        assertEquals(UserCenterActivity.class.getName(), profile.getComponent().getClassName());
        row(list, 2).performClick();
        Intent rank = shadowOf(page).getNextStartedActivity();
        assertEquals(RankActivity.class.getName(), rank.getComponent().getClassName());
        // The rank notice opens the rank page on tab 1.
        assertEquals(1, rank.getIntExtra("tabType", -1));

        // Opened again, the first notice stays read.
        RecyclerView again = rows(openByLink(), 3);
        assertEquals(View.GONE, row(again, 0).findViewById(R.id.red_point).getVisibility());
    }

    @Test
    public void anUnknownTypeIsTheUpgradeNoticeAndAMessageWithoutExtraIsLeftOut() throws Exception {
        long now = System.currentTimeMillis();
        // Type 9999 is not a known type, so its row shows the upgrade text instead of its own
        // content.
        message(201, 9999, now, 1, new JSONObject().put("msgContent", "from a newer app"));
        // This message has no extra and gets no row, which is why only one row is awaited.
        message(202, 1100, now - 1000, 1, null);
        MessageCenterActivity page = openByLink();
        RecyclerView list = rows(page, 1);
        assertEquals(page.getString(R.string.square_upgrade_message_des),
                ((TextView) row(list, 0).findViewById(R.id.tv_content)).getText().toString());
    }

    @Test
    public void signedOutTheListAsksToRetry() throws Exception {
        // Signed out: the message is present on the server but must not be shown.
        AccountUtils.setAccountForTest(null);
        message(301, 1100, 1, 1, new JSONObject().put("msgContent", "hidden"));
        MessageCenterActivity page = openByLink();
        ExceptionLayout state = page.findViewById(R.id.exception_layout);
        SquareServer.waitFor(() -> state.getCurrentState() == ExceptionLayout.LayoutState.NO_NET);
        assertEquals(ExceptionLayout.LayoutState.NO_NET, state.getCurrentState());
        // Only the one extra item is left, with no message rows.
        assertEquals(1, ((RecyclerView) page.findViewById(R.id.rv_message_list)).getAdapter().getItemCount());
    }
}
