/*
 * Plain holder of one sticker's public mutable state, filled in by callers and read directly by
 * the renderers while drawing.
 */
package com.ellevan.edit.ui.sticker;

import android.graphics.Bitmap;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;

import com.camera.lite.business.filter.Filter;
import com.ellevan.bean.BlockData;
import com.ellevan.bean.FrameData;
import com.ellevan.bean.ImageData;
import com.ellevan.bean.TextData;
import com.ellevan.edit.widget.StoryTextView;

import defPackage.AnimationParser;

public class StickerInfo {
    public Bitmap bitmap;
    /**
     * In draw and onPostDraw, BitmapStickerRenderer paints content only for "static", "dynamic"
     * and "cutout"; any other value leaves just the border.
     */
    public String type;
    public AnimationParser drawable;
    public BlockData animConfig;
    public ImageData animation;
    public Filter filter;
    /**
     * Destination rectangle on the canvas; renderers take their size and rotation pivot from it.
     */
    public Rect bounds;
    public Path clipPath;
    public float anchorX;
    public float anchorY;
    /**
     * Both scales start at 1, while the other numeric fields start at 0.
     */
    public float scaleX = 1;
    public float scaleY = 1;
    public float rotation;//旋转角度
    public FrameData style;//边框和背景
    public StoryTextView overlay;
    public TextData extra;
    /**
     * Allocated here, so it is non-null from construction unless it is reassigned.
     */
    public PointF center = new PointF();
    public StickerBase renderer;
}
