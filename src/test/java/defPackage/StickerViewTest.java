/*
 * Robolectric tests with native graphics on a StickerView laid out at 1000x1000, with a 500x500
 * white background bitmap and a listener that records event names in order. touch sends
 * single-pointer MotionEvents straight to onTouchEvent, and pixelAt draws the whole view into a
 * fresh bitmap to read one pixel, so position and paint order are checked by colour. Each layer is
 * a LayerGroup made of a plain BackgroundLayerElement and a 100x100 bitmap, added with the
 * arguments 1 and 1f.
 */
package defPackage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.fennomex.camera.lite.sticker.layer.ILayer;
import com.fennomex.camera.lite.sticker.layer.LayerGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

import quanodor.BackgroundLayerElement;

/** Layers added to, selected on, moved on, drawn by and removed from the sticker view. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StickerViewTest {
    private StickerView view;
    /**
     * Names appended by the listener in call order; the first test checks that entry 0 is
     * "selected".
     */
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        view = new StickerView(activity, null);
        view.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1000, 1000);
        view.setBgImageBitmap(solid(500, 500, Color.WHITE));
        view.setStickerBounds(0, 0, 0, 0);
        view.setLayerOperationListener(new LayerOperationListener() {
            @Override
            public void onLayerSelected(ILayer layer) {
                events.add("selected");
            }

            @Override
            public void onLayerMoved(ILayer layer) {
                events.add("moved");
            }

            @Override
            public void onLayerFlipped(ILayer layer) {
                events.add("flipped");
            }
        });
    }

    private static Bitmap solid(int w, int h, int color) {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        return b;
    }

    private void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are the same, with meta state 0.
        view.onTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    private int pixelAt(int x, int y) {
        // Draws a new snapshot on each call, so the pixel reflects the layers as they stand now.
        Bitmap out = Bitmap.createBitmap(1000, 1000, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(out));
        return out.getPixel(x, y);
    }

    @Test
    public void addedLayerIsSelectedDraggedByTouchAndRemoved() {
        LayerGroup group = new LayerGroup(new BackgroundLayerElement(), solid(100, 100, Color.RED));
        view.addLayer(group, 1, 1f);

        assertSame(group, view.getHandingLayer());
        assertEquals(1, view.getSelectMode());
        assertEquals(1, view.getStickerCount());
        assertEquals("selected", events.get(0));
        // A newly added layer sits at the view's centre, (500, 500).
        PointF center = group.getMappedCenter();
        assertEquals(500f, center.x, 0.5f);
        assertEquals(500f, center.y, 0.5f);

        touch(MotionEvent.ACTION_DOWN, 500, 500);
        // The drag moves the layer 300 px left and 200 px down, so its centre follows to (200,
        // 700).
        touch(MotionEvent.ACTION_MOVE, 200, 700);
        touch(MotionEvent.ACTION_UP, 200, 700);
        center = group.getMappedCenter();
        assertEquals(200f, center.x, 0.5f);
        assertEquals(700f, center.y, 0.5f);
        assertTrue(events.contains("moved"));
        assertEquals(Color.RED, pixelAt(200, 700));

        // Removing the only layer also clears the handled layer and sets the select mode back to
        // 0, so the white background shows at (200, 700).
        assertTrue(view.removeLayer(group));
        assertEquals(0, view.getStickerCount());
        assertNull(view.getHandingLayer());
        assertEquals(0, view.getSelectMode());
        assertEquals(Color.WHITE, pixelAt(200, 700));
    }

    @Test
    public void laterLayerDrawsOnTopUntilMovedDownAndFlipMirrorsPixels() {
        LayerGroup red = new LayerGroup(new BackgroundLayerElement(), solid(100, 100, Color.RED));
        view.addLayer(red, 1, 1f);
        Bitmap halves = solid(100, 100, Color.BLUE);
        for (int x = 0; x < 50; x++) {
            for (int y = 0; y < 100; y++) {
                halves.setPixel(x, y, Color.GREEN);
            }
        }
        LayerGroup blue = new LayerGroup(new BackgroundLayerElement(), halves);
        view.addLayer(blue, 1, 1f);

        // The layer added last has index 0 and paints on top; red now has index 1.
        assertEquals(0, view.indexOfLayer(blue));
        // blue spans x from 450 to 549, so x=470 is bitmap column 20, inside the green left half
        // (columns 0 to 49).
        assertEquals(Color.GREEN, pixelAt(470, 500));

        // The selected layer (blue) goes one step down in paint order.
        view.moveSelectedLayerDown();
        assertEquals(1, view.indexOfLayer(blue));
        // Below red, blue is hidden, and red covers the whole span 450 to 549.
        assertEquals(Color.RED, pixelAt(470, 500));

        // Selects blue so that the flip and the move up below apply to it.
        view.trySelectLayer(blue);
        view.flipLayerBitmap();
        assertTrue(events.contains("flipped"));
        // ...and one step back up.
        view.moveSelectedLayerUp();
        assertEquals(0, view.indexOfLayer(blue));
        // After the horizontal mirror, column 20 (x=470) is blue and column 80 (x=530) is green.
        assertEquals(Color.BLUE, pixelAt(470, 500));
        assertEquals(Color.GREEN, pixelAt(530, 500));
    }
}
