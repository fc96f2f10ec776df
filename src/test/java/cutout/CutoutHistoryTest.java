/*
 * Sets up a CutoutEditCanvasView, a CutoutMenuProvider and a StickerLayerManager bound to that
 * canvas for each test. The tests then check rendering, a tap in text mode and the provider's
 * UndoRedoHistory. Layers are always created through the manager, so each creation goes through
 * the same path the editor uses. The history tests read the provider's config store to see what
 * those creations pushed.
 */
package cutout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.fennomex.camera.lite.sticker.layer.LayerGroup;

import defPackage.CutoutEditCanvasView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import quanodor.CutoutMenuProvider;
import quanodor.HistoryNode;
import quanodor.StickerLayerManager;
import quanodor.UndoRedoHistory;

/** The cut-out editor's canvas, layers and undo/redo history, joined as the editor joins them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CutoutHistoryTest {
    private CutoutEditCanvasView canvas;
    private CutoutMenuProvider provider;
    private StickerLayerManager manager;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Built with a null attribute set, on the context of a fully set-up activity.
        canvas = new CutoutEditCanvasView(activity, null);
        provider = new CutoutMenuProvider();
        manager = new StickerLayerManager(provider);
        manager.setStickerLayout(canvas);
    }

    /**
     * Makes an ARGB_8888 bitmap filled with a single colour; it is used for both backgrounds and
     * layers.
     */
    private static Bitmap solid(int w, int h, int color) {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        return b;
    }

    @Test
    public void renderBitmapDrawsTheLayersOverTheBackground() {
        canvas.setBitmap(solid(200, 100, Color.BLUE));
        // The canvas is measured and laid out at 200 x 100, and the looper is idled, before a
        // layer is added, so the layer lands on a canvas that already has its size.
        canvas.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        canvas.layout(0, 0, 200, 100);
        shadowOf(Looper.getMainLooper()).idle();
        manager.createLayer(null, new Matrix(), canvas, 0, 0, false, solid(40, 40, Color.RED), true);

        // The rendered image keeps the background's 200 x 100 size. (10, 10) lies inside the 40 x
        // 40 red layer at the origin and reads red, while (150, 80) lies outside it and shows the
        // blue background.
        Bitmap out = canvas.getStickerLayout().renderBitmap(false);

        assertEquals(200, out.getWidth());
        assertEquals(100, out.getHeight());
        assertEquals(Color.RED, out.getPixel(10, 10));
        assertEquals(Color.BLUE, out.getPixel(150, 80));
    }

    @Test
    public void anExportDrawsALayerInFullOverAHalfTransparentOne() {
        canvas.setBitmap(solid(200, 100, Color.BLUE));
        canvas.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        canvas.layout(0, 0, 200, 100);
        shadowOf(Looper.getMainLooper()).idle();
        LayerGroup under = manager.createLayer(null, new Matrix(), canvas, 0, 0, false, solid(40, 40, Color.RED), true);
        // Opacity 50 on the lower layer must not show through the fully opaque green layer above
        // it, so the export reads pure green at (10, 10).
        under.getTarget().opacity.opacity = 50;
        manager.createLayer(null, new Matrix(), canvas, 0, 0, false, solid(40, 40, Color.GREEN), true);

        assertEquals(Color.GREEN, canvas.getStickerLayout().renderBitmap(false).getPixel(10, 10));
    }

    @Test
    public void aTapInTheTextModeWithoutAWatermarkDoesNotCrash() {
        canvas.setBitmap(solid(200, 100, Color.BLUE));
        canvas.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        canvas.layout(0, 0, 200, 100);
        canvas.setEditMode(CutoutEditCanvasView.MODE_ADD_TEXT);
        View stickers = (View) canvas.getStickerView();
        long now = SystemClock.uptimeMillis();
        // A down and an up 50 ms apart at (100, 50), the middle of the canvas, form a tap; the
        // looper then runs for one second.
        stickers.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 50, 0));
        stickers.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 100, 50, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(canvas.getStickerView().getWatermarkLayer());
    }

    @Test
    public void undoRedoFollowsTheEditsAndANewEditDropsTheRedoTail() {
        // The history belongs to the provider, which the manager was built with, so the pushes
        // made by createLayer appear here.
        UndoRedoHistory history = provider.getConfigStore();
        Bitmap bitmap = solid(20, 20, Color.RED);
        LayerGroup first = manager.createLayer(null, new Matrix(), canvas, 0, 0, false, bitmap, true);
        LayerGroup second = manager.createLayer(null, new Matrix(), canvas, 0, 0, false, bitmap, true);
        assertTrue(history.canUndo());
        assertFalse(history.canRedo());

        // Trace: two creations push two nodes. Undo returns the second layer's node (type 102,
        // with newState.zOrder equal to its layer id), redo returns that same object, and the next
        // undo steps back over it again.
        HistoryNode undone = history.undo();
        assertEquals(102, undone.type);
        assertEquals(second.getLayerId(), undone.layerNode.newState.zOrder);
        assertTrue(history.canRedo());
        assertSame(undone, history.redo());
        history.undo();

        // Creating a third layer after that undo drops the undone node for the second layer,
        // leaving first then third. After both are undone, a further undo returns null.
        LayerGroup third = manager.createLayer(null, new Matrix(), canvas, 0, 0, false, bitmap, true);
        assertFalse(history.canRedo());
        assertEquals(third.getLayerId(), history.undo().layerNode.newState.zOrder);
        assertEquals(first.getLayerId(), history.undo().layerNode.newState.zOrder);
        assertNull(history.undo());
    }

    @Test
    public void historyKeepsTheLast128Steps() {
        UndoRedoHistory history = provider.getConfigStore();
        LayerGroup layer = manager.createLayer(null, new Matrix(), canvas, 0, 0, false, solid(20, 20, Color.RED), false);
        for (int i = 0; i < 130; i++) {
            // Pushes 130 nodes on top of whatever createLayer left. The count of successful undos
            // shows the stack holds no more than 128.
            history.pushHistory(HistoryNode.createLayerNode(history, layer, manager.getItem(layer).getLayerListener(), 1));
        }
        int steps = 0;
        while (history.undo() != null) {
            steps++;
        }
        assertEquals(128, steps);
    }
}
