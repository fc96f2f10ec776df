/*
 * Plays a story template as frame animation on its own canvas. Each layer is drawn through a
 * per-layer renderer, not through child views. setStoryTemplate binds every text, image or block
 * layer to a StickerInfo whose bounds are scaled by fromScale, then attaches a renderer, so
 * setFromScale has to be called before it. start schedules message 1 on a MessageTimer once per
 * frame interval, and handleMessage advances elapsed, invalidates and loops at the end. draw asks
 * each renderer for its frame at elapsed or, after freezeFrame, for its static drawing.
 */
package com.ellevan.edit.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.ellevan.bean.Layer;
import com.ellevan.bean.StoryMeta;
import com.ellevan.bean.StoryTemplate;
import com.ellevan.edit.R;
import com.ellevan.edit.ui.sticker.BitmapStickerRenderer;
import com.ellevan.edit.ui.sticker.FrameStickerRenderer;
import com.ellevan.edit.ui.sticker.StickerInfo;
import com.ellevan.edit.ui.sticker.TextStickerDrawable;

import defPackage.AnimationParser;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import quanodor.MessageTimer;

public class StoryPlayView extends FrameLayout implements Handler.Callback, AnimationParser.OnRedrawListener {

    private final boolean interactive;

    private Context context;
    private int backgroundColor;
    private int placeholderColor;
    private Drawable placeholderDrawable;
    private final String tag = "StoryPlayView";
    private Paint fillPaint = new Paint();
    private Paint strokePaint = new Paint();
    /**
     * True only while setStoryTemplate rebuilds the stickers. bindSticker takes an image layer's
     * preview bitmap only during that time.
     */
    private boolean initializing = true;
    private StoryTemplate storyTemplate;
    private float[] cornerRadii = new float[8];
    private final float[] cornerScratch = new float[8];
    /**
     * Keyed by layer object. bindSticker fills it and reset empties it, and after a reset no layer
     * is drawn until rebuildStickers runs again.
     */
    private Map<Layer, StickerInfo> stickerViews = new HashMap<>();

    private MessageTimer ticker;
    /**
     * Milliseconds between ticks, set from the frame rate in start.
     */
    private int frameInterval;
    /**
     * Playback position in milliseconds, passed to each renderer's drawFrame.
     */
    private int elapsed = 0;
    private int duration = 0;
    private PaintFlagsDrawFilter drawFilter = new PaintFlagsDrawFilter(0, Paint.FILTER_BITMAP_FLAG);

    private DrawMode mode = DrawMode.DRAW_ANIMATION;
    /**
     * Factor applied to layer bounds at bind time; draw and drawFrame divide by it. Stays 0 until
     * setFromScale is called.
     */
    private float fromScale;
    private float scale;
    private List<Layer> layers;


    enum DrawMode {
        DRAW_ANIMATION,
        DRAW_STATIC
    }

    private void initPaints() {

        placeholderColor = Color.parseColor("#f2f2f2");
        placeholderDrawable = context.getResources().getDrawable(R.drawable.story_icon_add_img);

        strokePaint.setAntiAlias(true);
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL);
    }

    public StoryPlayView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.interactive = false;
        this.context = context;
        setWillNotDraw(false);
        initPaints();
    }

    public StoryPlayView(Context context) {
        this(context, null);
    }

    public StoryPlayView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Wraps the rebuild in initializing so image preview bitmaps are picked up only here. The
     * template and its projectConfig must not be null.
     */
    public void setStoryTemplate(StoryTemplate template) {
        this.storyTemplate = template;
        this.layers = template.layers;
        this.backgroundColor = template.projectConfig.backgroundColor;
        initializing = true;
        rebuildStickers();
        initializing = false;
    }

    public StoryMeta getProjectConfig() {
        return storyTemplate.projectConfig;
    }

    /**
     * Converts the duration from seconds to milliseconds, and a frame rate of 25 gives a 40 ms
     * interval. Pending ticks are cleared first so that restarts do not stack timers. If the
     * duration or the frame rate is 0 or below, nothing is scheduled and the view is not
     * invalidated.
     */
    public void start() {
        if (storyTemplate == null) {
            return;
        }
        mode = DrawMode.DRAW_ANIMATION;
        elapsed = 0;
        duration = (int) (storyTemplate.projectConfig.duration * 1000);
        double fps = storyTemplate.projectConfig.frameRate;
        stop();
        if (duration > 0 && fps > 0) {
            frameInterval = (int) (1000 / fps);
            ticker = new MessageTimer(this);
            ticker.sendEmptyMessageDelayed(1, frameInterval);
            invalidate();
        }
    }

    /**
     * Removes pending tick messages but keeps the timer object. elapsed stays where playback
     * stopped.
     */
    public void stop() {
        if (storyTemplate == null) {
            return;
        }
        if (ticker != null) {
            ticker.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Switches to static drawing, where renderers use onPostDraw instead of a time-based frame.
     * The view stays static until start is called again.
     */
    public void freezeFrame() {
        if (mode == DrawMode.DRAW_ANIMATION) {
            stop();
            mode = DrawMode.DRAW_STATIC;
        }
        invalidate();
    }

    /**
     * Renders the view at its current size into a new ARGB bitmap. Playback is frozen first and is
     * not resumed afterwards. Bitmap.createBitmap needs a positive width and height, which the
     * view has only after layout.
     */
    public Bitmap getPreviewBitmap() {
        int width = getWidth();
        int height = getHeight();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        if (mode != DrawMode.DRAW_STATIC) {
            freezeFrame();
        }
        draw(canvas);
        return bitmap;
    }

    /**
     * Cancels ticks and releases the bound renderers. It also drops the preview bitmaps held by
     * image layers and empties the sticker map. The draw mode is not changed.
     */
    public void reset() {
        if (storyTemplate == null) {
            return;
        }
        elapsed = 0;
        if (ticker != null) {
            ticker.removeCallbacksAndMessages(null);
        }
        Iterator<StickerInfo> iterator = stickerViews.values().iterator();
        while (iterator.hasNext()) {
            StickerInfo stickerInfo = iterator.next();
            if (stickerInfo.renderer != null) {
                stickerInfo.renderer.release();
            }
        }
        for (Layer layer : layers) {
            StickerInfo info = stickerViews.get(layer);
            if (info != null) {
                info.renderer.release();
            }
            if (layer.imageData != null && layer.imageData.previewBitmap != null) {
                layer.imageData.previewBitmap = null;
            }
        }
        stickerViews.clear();
    }

    /**
     * Layer coordinates were multiplied by fromScale in bindSticker. Scaling by scale over
     * fromScale maps them onto this view.
     */
    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        drawBackground(canvas);
        canvas.save();
        canvas.setDrawFilter(drawFilter);
        // With fromScale 2 and scale 1, the factor is 1 / 1.999, about 0.50025.
        canvas.scale(scale / (fromScale - .001f), scale / (fromScale - .001f));
        drawLayers(canvas);
        canvas.restore();
    }


    /**
     * Draws the layers at the given time onto a caller's canvas at template size. Unlike draw, it
     * skips super.draw and keeps the current mode. It also moves the view's own elapsed to the
     * given value.
     */
    public void drawFrame(int elapsed, Canvas canvas) {
        this.elapsed = elapsed;
        drawBackground(canvas);
        canvas.save();
        canvas.setDrawFilter(drawFilter);
        canvas.scale(1f / (fromScale - .001f), 1f / (fromScale - .001f));
        drawLayers(canvas);
        canvas.restore();
    }

    /**
     * Sets the position back to 0 without touching the timer.
     */
    public void rewindTime() {
        elapsed = 0;
    }

    /**
     * Binds each layer and creates a fresh renderer by type. Layers of other types get null from
     * bindSticker and match no case here, so they get no renderer. The image renderer is built
     * with the placeholder colour and icon, then given its info.
     */
    public void rebuildStickers() {
        if (layers != null) {
            for (int i = 0; i < layers.size(); i++) {
                Layer layer = layers.get(i);
                StickerInfo info = bindSticker(layer);
                switch (layer.type) {
                    case "text":
                        info.renderer = new TextStickerDrawable(getContext(), info);
                        break;
                    case "image":
                        info.renderer = new BitmapStickerRenderer(placeholderColor, placeholderDrawable);
                        info.renderer.setInfo(info);
                        break;
                    case "block":
                        info.renderer = new FrameStickerRenderer(info);
                        break;
                }
            }
        }
    }

    private void drawBackground(Canvas canvas) {
        if (storyTemplate == null || storyTemplate.projectConfig == null) {
            return;
        }
        // Clears to transparent first so that earlier pixels do not show through a translucent
        // background colour.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        canvas.drawColor(backgroundColor);
        fillPaint.setColor(backgroundColor);
    }

    private void drawLayers(Canvas canvas) {
        if (layers == null) {
            return;
        }
        if (mode == DrawMode.DRAW_ANIMATION) {
            for (Layer layer : layers) {
                drawAnimatedLayer(canvas, layer);
            }
        } else {
            for (Layer layer : layers) {
                drawStaticLayer(canvas, layer);
            }
        }
    }

    private void drawAnimatedLayer(Canvas canvas, Layer layer) {
        StickerInfo info = stickerViews.get(layer);
        if (info == null) {
            return;
        }
        if (info.renderer != null) {
            info.renderer.drawFrame(canvas, elapsed);
        }
    }

    private void drawStaticLayer(Canvas canvas, Layer layer) {
        StickerInfo info = stickerViews.get(layer);
        if (info == null) {
            return;
        }
        if (info.renderer != null) {
            info.renderer.onPostDraw(canvas);
        }
    }

    /**
     * Left empty so child views are never drawn; all content comes from draw.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
    }

    /**
     * Returns false for every event, so neither this view nor its children handle touches.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return false;
    }

    /**
     * Called back by AnimationParser when an animation needs a repaint.
     */
    @Override
    public void onRedraw() {
        invalidate();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    /**
     * Values of 0 or below fall back to 1, which keeps the draw factor positive.
     */
    public void setScale(float scale) {
        if (scale <= 0) {
            this.scale = 1f;
        } else {
            this.scale = scale;
        }
    }

    /**
     * Uses the same clamping as setScale. The value only affects stickers bound after the call,
     * because bindSticker reads it when it computes bounds.
     */
    public void setFromScale(float fromScale) {
        if (fromScale <= 0) {
            this.fromScale = 1f;
        } else {
            this.fromScale = fromScale;
        }
    }

    /**
     * Reuses the layer's existing StickerInfo or creates a new one and copies the type-specific
     * data into it. It then recomputes bounds, rotation, clip path and renderer matrix and stores
     * the info in the map. For types other than image, text and block it returns null before
     * touching the map.
     */
    private StickerInfo bindSticker(Layer layer) {
        com.ellevan.bean.FrameData frameData = null;
        StickerInfo info = stickerViews.get(layer);
        if (info == null) {
            info = new StickerInfo();
        }
        switch (layer.type) {
            case "image":
                frameData = layer.imageData.frame;
                // The layer's previewBitmap is taken only during setStoryTemplate, only while the
                // sticker has no bitmap, and only when the layer has a source bitmap.
                if (initializing && info.bitmap == null && layer.imageData.bitmap != null) {
                    info.bitmap = layer.imageData.previewBitmap;
                }
                info.type = layer.imageData.sourceType;
                info.animation = layer.imageData.copy();
                break;
            case "text":
                frameData = layer.textData.frame;
                info.type = layer.textData.sourceType;
                info.extra = layer.textData.copy();
                info.extra.style.layout = layer.textData.style.layout;
                break;
            case "block":
                frameData = layer.blockData.frame;
                info.animConfig = layer.blockData.copy();
                break;
            default:
                return null;
        }
        // anchorX keeps the fromScale used here, and anchorY keeps the project duration in
        // seconds.
        info.anchorX = fromScale;
        info.anchorY = storyTemplate.projectConfig.duration;
        // The cast truncates toward zero: a left of 10.6 with fromScale 2 gives 21.
        int left = (int) (frameData.bounds.left * fromScale);
        int top = (int) (frameData.bounds.top * fromScale);
        int right = (int) (frameData.bounds.right * fromScale);
        int bottom = (int) (frameData.bounds.bottom * fromScale);
        // Frame angles are in radians, so π/2 becomes 90 degrees.
        info.rotation = (float) ((frameData.angle * 180) / Math.PI);
        info.style = frameData;
        if (info.bounds == null) {
            info.bounds = new Rect(left, top, right, bottom);
        } else {
            info.bounds.set(left, top, right, bottom);
        }
        info.center.set(info.bounds.centerX(), info.bounds.centerY());
        if (info.clipPath == null) {
            info.clipPath = new Path();
        } else {
            info.clipPath.reset();
        }
        // Each corner gets the same x and y radius, so corners are circular. Radii are used as
        // stored, without the fromScale factor, and the array is shared across calls.
        if (frameData.cornerRadius != null) {
            // 顺序：左上、右上、右下、左下
            cornerRadii[0] = cornerRadii[1] = frameData.cornerRadius.topLeft;
            cornerRadii[2] = cornerRadii[3] = frameData.cornerRadius.topRight;
            cornerRadii[4] = cornerRadii[5] = frameData.cornerRadius.bottomRight;
            cornerRadii[6] = cornerRadii[7] = frameData.cornerRadius.bottomLeft;
            info.clipPath.addRoundRect(new RectF(info.bounds), cornerRadii, Path.Direction.CW);
        } else {
            info.clipPath.addRect(new RectF(info.bounds), Path.Direction.CW);
        }
        // Only a renderer that is already attached gets its matrix reset to translate to the
        // bounds origin and rotate about their centre. On a first bind there is no renderer yet.
        if (info.renderer != null) {
            Matrix matrix = info.renderer.getMatrix();
            matrix.reset();
            matrix.postTranslate(info.bounds.left, info.bounds.top);
            matrix.postRotate(info.rotation, info.bounds.centerX(), info.bounds.centerY());
        }
        stickerViews.put(layer, info);
        return info;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Each tick adds one interval. Once elapsed reaches duration, start resets it to 0 and
     * reschedules: with 3 s and 40 ms, the 75th tick reaches 3000 and playback restarts. Any other
     * message code throws.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                elapsed += frameInterval;
                //播放到结尾后重新开始
                if (elapsed >= duration) {
                    start();
                    return true;
                } else {
                    ticker.sendEmptyMessageDelayed(1, frameInterval);
                }
                invalidate();
                break;
            default:
                throw new IllegalStateException("Unexpected value: " + msg.what);
        }
        return false;
    }

}
