/*
 * Builds the blur tab that CutoutMenuProvider returns for menu entry 22007 and checks it against a
 * recording BlurPanelCallback. editor() supplies the saved BlurBean and the layer, and logs each
 * mode, radius and kind report as a string in calls. open() sets that callback on the tab,
 * inflates the tab's view in a FragmentActivity and lays it out so the list binds its rows. The
 * tests read the list's rows and the two seek-bar rows, then tap and drag to see what reaches the
 * callback.
 */
package cutout;

import static org.junit.Assert.assertEquals;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.fennomex.camera.lite.cutout.ui.blur.BlurBean;
import com.ptu.photoeditor.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import quanodor.BlurPanelCallback;
import quanodor.CutoutMenuProvider;
import quanodor.ItemView;
import quanodor.LayerListener;

/**
 * The cutout editor's blur entry (menu id 22007) as the provider hands it out: the blur kinds of
 * the layer (the background adds circle and line), the saved blur restored, and a pressed kind and
 * a dragged size reported to the editor.
 */
@RunWith(RobolectricTestRunner.class)
public class BlurPanelTest {

    /**
     * Both the callback and the assertions use this list. Order matters, since the expected list
     * is compared element by element.
     */
    private final List<String> calls = new ArrayList<>();

    private BlurPanelCallback editor(BlurBean saved, LayerListener layer) {
        return new BlurPanelCallback() {
            @Override
            public void onReset() {
            }

            @Override
            public BlurBean getBlurBean() {
                return saved;
            }

            @Override
            public LayerListener getLayerModel() {
                return layer;
            }

            @Override
            public void onModeChanged(int i) {
                calls.add("mode " + i);
            }

            @Override
            public void onRadiusChanged(int i) {
                calls.add("radius " + i);
            }

            // A pressed blur kind arrives through this method, so it is logged as "kind".
            @Override
            public void onStrengthChanged(int i) {
                calls.add("kind " + i);
            }
        };
    }

    private View open(BlurPanelCallback callback) {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ItemView panel = new CutoutMenuProvider().getTabFor(new LayerListener(22007));
        // The callback is set before createView, so it is already in place while the view is built
        // and laid out.
        panel.setListener(callback);
        View view = panel.createView(LayoutInflater.from(activity));
        activity.setContentView(view);
        // Exact 1080 by 800 specs make the RecyclerView lay out and bind its rows for
        // findViewHolderForAdapterPosition.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 800);
        return view;
    }

    private static String title(RecyclerView list, int position) {
        View item = list.findViewHolderForAdapterPosition(position).itemView;
        // Relies on the row being a ViewGroup whose second child is the title TextView.
        return ((TextView) ((android.view.ViewGroup) item).getChildAt(1)).getText().toString();
    }

    @Test
    public void theBackgroundRestoresItsBlurAndReportsAPressedKindAndSize() {
        BlurBean saved = new BlurBean();
        saved.type = 2;
        saved.size = 40;
        saved.blurAngle = 90;
        View view = open(editor(saved, new LayerListener(21101)));

        RecyclerView list = view.findViewById(R.id.recycler_list);
        // Layer 21101 offers nine kinds, two more than the seven of the person layer in the next
        // test.
        assertEquals(9, list.getAdapter().getItemCount());
        assertEquals("Motion", title(list, 3));
        // Motion (order 2) shows both bars with the saved size and angle.
        assertEquals(View.VISIBLE, view.findViewById(R.id.seekBarLayout).getVisibility());
        assertEquals(View.VISIBLE, view.findViewById(R.id.seekBarLayout2).getVisibility());
        assertEquals(40, ((SeekBar) view.findViewById(R.id.size_seek_bar)).getProgress());
        assertEquals(90, ((SeekBar) view.findViewById(R.id.size_seek_bar2)).getProgress());

        // Lens sits before motion in the list but is order 6: one size bar, order reported.
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertEquals(View.GONE, view.findViewById(R.id.seekBarLayout2).getVisibility());
        ((SeekBar) view.findViewById(R.id.size_seek_bar)).setProgress(60);
        // The exact list shows that the kind was reported before the radius and that no mode
        // change was sent.
        assertEquals(List.of("kind 6", "radius 60"), calls);
    }

    @Test
    public void aPersonLayerHasNoCircleOrLineAndStartsUnblurred() {
        View view = open(editor(null, new LayerListener(21150)));
        RecyclerView list = view.findViewById(R.id.recycler_list);
        assertEquals(7, list.getAdapter().getItemCount());
        assertEquals(View.GONE, view.findViewById(R.id.seekBarLayout).getVisibility());
        // With no saved blur, the size bar is hidden but starts at 25.
        assertEquals(25, ((SeekBar) view.findViewById(R.id.size_seek_bar)).getProgress());
    }
}
