/*
 * Covers the sticker layer classes through their results. LayerGroup composes its transform and
 * hit-tests rotated bounds, and its base and mask layers follow rules of their own. BitmapLayer
 * applies a copied colour adjustment when it draws, and clears pixels only under a committed
 * eraser stroke. BitmapCacheManager brings back a persistently stored bitmap after the disk cache
 * is cleared. Native graphics mode is used so that drawing gives real pixel values.
 */
package com.fennomex.camera.lite.sticker.layer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;

import defPackage.BrushStroke;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.Collections;

import quanodor.BackgroundLayerElement;
import quanodor.BitmapCacheManager;
import quanodor.BitmapDiskCache;
import quanodor.EditRendererBean;

/** Rules of the sticker layers that the editors rest on: transforms, colour adjust, erasing, caching. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LayerEngineTest {

    /**
     * Makes an ARGB_8888 bitmap of the given size, filled with a single colour.
     */
    private static Bitmap solid(int w, int h, int color) {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        return b;
    }

    @Test
    public void groupTransformMovesBaseAndHitTestFollowsRotation() {
        // The base bitmap is 200×100, so its untransformed centre is (100, 50).
        LayerGroup group = new LayerGroup(new BackgroundLayerElement(), solid(200, 100, Color.RED));
        Matrix m = new Matrix();
        m.postScale(2f, 2f);
        m.postRotate(90f);
        m.postTranslate(500f, 100f);
        // The centre is traced as scale ×2 to (200, 100), then rotate 90° about the origin to
        // (−100, 200), then translate to (400, 300).
        group.setMatrix(m);

        // The group's matrix is the very Matrix object its base layer holds, not a copy.
        assertSame(group.getBaseLayer().getMatrix(), group.getMatrix());
        assertEquals(90f, group.getRotation(), 0.01f);
        // The display width is the scaled unrotated width, 200 × 2 = 400, and it ignores the
        // rotation.
        assertEquals(400f, group.getDisplayWidth(), 0.01f);
        PointF center = group.getMappedCenter();
        assertEquals(400f, center.x, 0.5f);
        assertEquals(300f, center.y, 0.5f);
        assertTrue(group.containsPoint(new float[]{400f, 300f}));
        // The rotated bounds span x 300–500 and y 100–500, so x = 200 lies outside while the
        // centre lies inside.
        assertFalse(group.containsPoint(new float[]{200f, 300f}));

        Bitmap mask = solid(10, 10, Color.BLUE);
        MaskLayer maskLayer = group.addMask(mask);
        assertSame(maskLayer, group.getMaskLayer());
        assertTrue(maskLayer.getMatrix().isIdentity());
        // removeMask refuses the base layer and returns false. It returns true only for the
        // group's own mask layer.
        assertFalse(group.removeMask(group.getBaseLayer()));
        assertTrue(group.removeMask(maskLayer));
    }

    @Test
    public void colourAdjustChangesTheDrawnPixels() {
        BitmapLayer layer = new BitmapLayer(new BackgroundLayerElement(), solid(4, 4, Color.rgb(100, 100, 100)));
        Bitmap out = solid(4, 4, Color.TRANSPARENT);
        layer.draw(new Canvas(out), 0);
        // With no adjustment the grey pixel is drawn unchanged.
        assertEquals(Color.rgb(100, 100, 100), out.getPixel(1, 1));

        EditRendererBean bean = new EditRendererBean();
        bean.brightness = 1.2f;
        layer.setColorAdjust(bean);
        bean.brightness = 5f; // the layer keeps its own copy
        out.eraseColor(Color.TRANSPARENT);
        layer.draw(new Canvas(out), 0);
        // A brightness of 1.2 takes the red channel of grey 100 to about 125. The 5 set after
        // setColorAdjust has no effect.
        assertEquals(125, Color.red(out.getPixel(1, 1)), 1);

        bean.brightness = 1f;
        // With saturation 0, pure red must come out grey, with its three channels equal to within
        // 1.
        bean.saturation = 0f;
        BitmapLayer red = new BitmapLayer(new BackgroundLayerElement(), solid(4, 4, Color.RED));
        red.setColorAdjust(bean);
        out.eraseColor(Color.TRANSPARENT);
        red.draw(new Canvas(out), 0);
        int px = out.getPixel(1, 1);
        assertEquals(Color.red(px), Color.green(px), 1);
        assertEquals(Color.green(px), Color.blue(px), 1);
    }

    @Test
    public void erasingClearsOnlyUnderTheStroke() {
        BitmapLayer layer = new BitmapLayer(new BackgroundLayerElement(), solid(100, 100, Color.GREEN));
        // The stroke is a straight horizontal path across the middle row, y = 50.
        BrushStroke stroke = new BrushStroke(20, 1, new Matrix());
        stroke.path.moveTo(0f, 50f);
        stroke.path.lineTo(100f, 50f);
        // There is nothing to commit before the buffers are allocated and a stroke is drawn, so
        // the call returns false.
        assertFalse(layer.commitErasure());
        layer.allocateBuffers();
        layer.drawStrokes(stroke, Collections.emptyList());
        assertTrue(layer.commitErasure());
        Bitmap result = layer.getMaskBitmap();
        // A pixel on the stroke's line becomes fully transparent.
        assertEquals(0, Color.alpha(result.getPixel(50, 50)));
        // A pixel at y = 10, away from the stroke, keeps its colour.
        assertEquals(Color.GREEN, result.getPixel(50, 10));
    }

    @Test
    public void cachedLayerBitmapComesBackFromDisk() {
        BackgroundLayerElement element = new BackgroundLayerElement();
        BitmapLayer layer = new BitmapLayer(element, solid(8, 8, Color.MAGENTA));
        // Saving gives the element a bitmapKey, and copy() carries that key into the copy.
        layer.saveBitmap();
        assertNotNull(element.bitmapKey);
        BackgroundLayerElement copy = element.copy();
        assertEquals(element.bitmapKey, copy.bitmapKey);

        BitmapDiskCache.clear();
        // Once the disk cache is cleared, the manager no longer reports the saved layer's key.
        assertFalse(BitmapCacheManager.getInstance().hasBitmap(element.bitmapKey));
        BitmapCacheManager.getInstance().putBitmapPersistent("kept", solid(3, 3, Color.CYAN));
        BitmapDiskCache.clear();
        // A bitmap stored with putBitmapPersistent is still returned after the same clear.
        Bitmap back = BitmapCacheManager.getInstance().getBitmap("kept");
        assertEquals(Color.CYAN, back.getPixel(1, 1));
    }
}
