/*
 * Checks how the cutout menu provider links a registered handler to a panel. An EraseToolCallback
 * that records pen sizes is registered under 22008, and the edit tab is built and updated for a
 * LayerListener. Pressing the entry titled with the brush_eraser string must hand the click
 * listener an EraserPanel carrying that same callback. The panel's seek bar then drives the
 * callback's size.
 */
package cutout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ptu.photoeditor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import defPackage.BrushStroke;
import quanodor.CutoutMenuProvider;
import quanodor.EditPanel;
import quanodor.EraseToolCallback;
import quanodor.EraserPanel;
import quanodor.ItemView;
import quanodor.LayerListener;

/** The cutout editor's edit tab opens a layer entry's panel with the handler registered for it. */
@RunWith(RobolectricTestRunner.class)
public class CutoutEditTabTest {

    @Test
    public void eraserEntryOpensEraserPanelThatSetsThePenSize() {
        Context context = RuntimeEnvironment.getApplication();
        CutoutMenuProvider provider = new CutoutMenuProvider();
        List<Integer> sizes = new ArrayList<>();
        // Only onPenSizeChanged records anything; the other callbacks are empty because the test
        // never triggers them.
        EraseToolCallback eraser = new EraseToolCallback() {
            @Override
            public void undo() {
            }

            @Override
            public void redo() {
            }

            @Override
            public void onPenSizeChanged(int size) {
                sizes.add(size);
            }

            @Override
            public void onBrushModeChanged(int mode) {
            }
        };
        provider.putHandler(22008, eraser);
        // A one-element array lets the lambda below store the clicked item, since a lambda can
        // only capture effectively final locals.
        ItemView[] opened = new ItemView[1];
        EditPanel tab = provider.getEditTab();
        tab.setItemClickListener(itemView -> opened[0] = itemView);
        tab.createView(LayoutInflater.from(context));
        tab.update(new LayerListener(21150));

        LinearLayout entries = tab.getRootView().findViewById(R.id.edit_tab_list);
        String eraserTitle = context.getString(com.ellevan.edit.R.string.brush_eraser);
        // Each entry is cast to TextView, and any entry whose text equals the eraser title is
        // clicked.
        for (int i = 0; i < entries.getChildCount(); i++) {
            TextView entry = (TextView) entries.getChildAt(i);
            if (eraserTitle.contentEquals(entry.getText())) {
                entry.performClick();
            }
        }
        assertTrue(opened[0] instanceof EraserPanel);
        assertSame(eraser, opened[0].getCallback());

        View panelView = opened[0].createView(LayoutInflater.from(context));
        SeekBar seekBar = panelView.findViewById(R.id.tool_seek);
        // Calls the listener directly with progress 100 and fromUser true. The last recorded size
        // must then equal minSize + sizeRange, the top of the size range.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 100, true);
        assertEquals(BrushStroke.minSize + BrushStroke.sizeRange, (int) sizes.get(sizes.size() - 1));
    }
}
