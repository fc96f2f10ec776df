/*
 * Shows a background image through a ZoomAttacher and stacks editable layers on it: stickers and
 * groups in `layers`, a background mask, and a watermark. It supports selection, dragging,
 * two-finger scale and rotate, corner icon handles, snapping with guide lines, and an eraser mode
 * that records brush strokes. onTouchEvent updates the pointer count and feeds the
 * GestureDetector, which handles taps and stroke scrolls. It then routes the event to the attacher
 * or to the layer handlers, and each move rebuilds `tempMatrix` from `startMatrix`. onDraw paints
 * the checker background, the image and mask, then the layers in reverse list order, so index 0 is
 * on top, and then the watermark and guide lines. Selection state is kept in `currentLayer`,
 * `selectMode` and `touchState`, and stroke undo is a cursor (`pathIndex`) into `paths`.
 */
package defPackage;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import com.belsaren.quanodor.free.CameraApp;
import com.fennomex.camera.lite.R;
import com.fennomex.camera.lite.reuse.FilterItem;
import com.fennomex.camera.lite.sticker.layer.AdsorptionHelper;
import com.fennomex.camera.lite.sticker.layer.BitmapLayer;
import com.fennomex.camera.lite.sticker.layer.ILayer;
import com.fennomex.camera.lite.sticker.layer.IconLayer;
import com.fennomex.camera.lite.sticker.layer.LayerBounds;
import com.fennomex.camera.lite.sticker.layer.LayerGroup;
import com.fennomex.camera.lite.sticker.layer.MaskLayer;
import com.fennomex.camera.lite.sticker.layer.WatermarkLayer;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

import quanodor.BackgroundLayerElement;
import quanodor.BitmapCacheManager;
import quanodor.ColorFilterFactory;
import quanodor.CopyIconHandler;
import quanodor.DeleteIconHandler;
import quanodor.CloseIconHandler;
import quanodor.EditIconHandler;
import quanodor.FlipIconHandler;
import quanodor.IconHandler;
import quanodor.RecutIconHandler;
import quanodor.ScaleIconHandler;
import quanodor.EditRendererBean;
import quanodor.OnScaleChangeListener;
import quanodor.OnViewDragListener;
import quanodor.ScaleCallback;
import quanodor.ScreenUtils;
import quanodor.ScreenUtils2;
import quanodor.ZoomAttacher;

public class StickerView extends AppCompatImageView implements StickerEditView {
    public final String label = "";
    private boolean postInvalidateFlag;
    private ImageView.ScaleType pendingScaleType;
    private ZoomAttacher zoomAttacher;
    private GestureDetector gestureDetector;
    /**
     * 0 when nothing is selected, 1 while a layer is selected, and 2 while the background image
     * itself is selected and framed by drawCropFrame. Change it through setSelectMode so the
     * snapping state is reset when leaving mode 1.
     */
    private int selectMode = 0;
    /**
     * Scratch rectangle that snapToEdge fills with the current layer's bounds mapped through
     * tempMatrix.
     */
    private RectF layerRect = new RectF();
    /**
     * Reused result object of getCenterPoint, so a caller holding it sees it change on the next
     * call.
     */
    private PointF layerCenter = new PointF();
    /**
     * The selected layer: a listed layer, the background maskLayer, the watermark, or a group's
     * mask. Most touch, icon and drawing paths act only on this.
     */
    private ILayer currentLayer;
    /**
     * Two touch-ups on a layer within this many milliseconds make onTouchUpLayer report a double
     * click through onLayerTouchUp.
     */
    private int minClickDelay = 300;
    /**
     * Rebuilt on every draw of the selected layer by updateIcons. findTouchedIcon tests against
     * this list, so hit tests use the icons and positions of the last drawn frame.
     */
    private final List<IconLayer> activeIcons = new ArrayList<>(4);
    /**
     * Platform touch slop in pixels, used both to tell taps from drags and as the snapping
     * distance for centers, edges and sizes.
     */
    private final int touchSlop;
    /**
     * Read from the styled attributes. When set, a touch-down moves the touched layer to index 0,
     * which is drawn on top.
     */
    private final boolean bringToFrontOnTouch;
    private LayerOperationListener layerListener;
    private long lastClickTime;
    private long touchDownTime;
    private int touchState;
    private PointF touchPoint = new PointF();
    private boolean showBorder;
    private int borderColor;
    private boolean showIcons;
    private IconLayer closeIcon;
    private IconLayer scaleIcon;
    private IconLayer flipIcon;
    private IconLayer editIcon;
    private IconLayer copyIcon;
    private IconLayer recutIcon;
    private IconLayer deleteIcon;
    /**
     * Icon under the down point, set on each down by onTouchDownLayer. It is also read by the tap
     * handler to keep a layer selected when an icon was hit.
     */
    private IconLayer pressedIcon;
    private boolean deleteIconEnabled = true;
    /**
     * Paint order runs from the last index to index 0, so index 0 is topmost. findTouchedLayer
     * also tests from index 0, so hits match what is seen.
     */
    private final List<ILayer> layers = new ArrayList<>();
    private final Paint iconPaint;
    private final Paint borderPaint;
    private Paint tipPaint = new Paint();
    private String doubleClickTip;
    private Drawable bgShadowDrawable;
    private boolean doubleClickTipEnabled = false;
    private Paint dashPaint = new Paint();
    /**
     * The layer matrix at gesture start, or at the moment a snap engaged. Each move copies it into
     * tempMatrix and applies the full delta, so errors never build up over many moves.
     */
    private final Matrix startMatrix;
    /**
     * Working matrix for the proposed position. getCenterPoint, getLayerWidth, getLayerHeight and
     * getLayerRotation read it, so they report the candidate state and not the applied one.
     */
    private final Matrix tempMatrix;
    /**
     * Four mapped corners as x,y pairs, filled by mapLayerPoints for the outline and icon
     * placement.
     */
    private final float[] layerPoints;
    private final float[] scratchPoints;
    /**
     * Two-float scratch buffers shared by center mapping and hit testing; nothing keeps values in
     * them between calls.
     */
    private final float[] centerPoints;
    private final float[] touchCoords;
    /**
     * Pivot for scaling and rotation. getPointerMidpoint and getTouchLayerCenter write into this
     * same object and return it.
     */
    private PointF midPoint;
    /**
     * Distance and angle captured at gesture start. Later moves divide by the distance to get a
     * scale ratio and subtract the angle to get a rotation.
     */
    private float startDistance = 0.0F;
    private float startAngle = 0.0F;
    /**
     * Last kind-3 layer inserted, or found by selectEffectsLayer.
     */
    private ILayer currentEffectsLayer;
    /**
     * Diameter of the first icon ever placed, and 0 before that. handleMove and scaleLayer derive
     * their scale floor from it.
     */
    private float baseSize;
    private ColorFilter colorFilter;
    /**
     * The view's own background colour adjustments. applyColorFilter prefers it over
     * backgroundElement.rendererBean.
     */
    private EditRendererBean editRendererBean;
    public BackgroundLayerElement backgroundElement;
    /**
     * When set, handles are not drawn, layer touches fall through to the ImageView, and taps do
     * not change the selection.
     */
    private boolean editingDisabled;
    /**
     * Last bitmap given to setImageBitmap. onDraw paints the image and the background mask only
     * while it is non-null and not recycled.
     */
    private Bitmap backgroundBitmap;
    /**
     * Down position of the current gesture. Snapping overwrites it so later drag deltas are
     * measured from the snapped spot.
     */
    private float touchDownX;
    private float touchDownY;
    /**
     * Both rectangles are set by setStickerBounds: the first covers the whole view, the second the
     * inset sticker area. Layers, mask, watermark and guide lines are clipped to their
     * intersection.
     */
    private Rect canvasClipRect;
    private Rect stickerClipRect;
    private WatermarkLayer watermarkLayer;
    /**
     * Background mask, kept outside `layers` and drawn over the image in onDraw. Its source layer
     * is moved and scaled along with it.
     */
    private MaskLayer maskLayer;
    /**
     * When set, a tap on an empty area never selects the background, and the image area is tiled
     * with transparentBackgroundBitmap.
     */
    private boolean transparentBackground;
    private int transparentBackgroundResId;
    private Bitmap transparentBackgroundBitmap;
    private int selectedColor;
    /**
     * Shared 3x3 value buffer for every matrix read in this class.
     */
    final float[] matrixValues;
    private boolean drawBackground;
    /**
     * 2 draws only the group being handled and the selected layer. Any other value draws the full
     * stack.
     */
    private int drawMode;
    private Paint circlePaint;
    /**
     * 0 means normal layer editing. Any other value turns single-finger scrolls into strokes and
     * sends multi-finger touches to the attacher.
     */
    private int eraserType;
    /**
     * Extra radius of the dark ring around the brush circle drawn by drawTouchCircle.
     */
    private final int touchRadius;
    private int penSize;
    private int penType;
    /**
     * Stroke being drawn, or null between strokes. finishPath moves it into paths.
     */
    private BrushStroke currentPath;
    /**
     * Stroke history. Entries after pathIndex can be redone and are dropped when a new stroke is
     * finished; pathIndex is -1 when none apply.
     */
    private List<BrushStroke> paths;
    private int pathIndex;
    /**
     * How far above the finger the drawing point sits. It animates from 0 up to scrollLimit after
     * a press, and strokes only grow at the full offset.
     */
    private int scrollOffset;
    /**
     * Offset target from BrushStroke.computeSize. onScroll extends a stroke only when scrollOffset
     * equals this exactly, which happens once the animation has finished.
     */
    private int scrollLimit;
    private ValueAnimator scrollAnimator;
    /**
     * Strokes 0..pathIndex, passed to the current LayerGroup by syncPaths.
     */
    private List<BrushStroke> pathsToDraw;
    private Paint bgPaint;
    /**
     * Shader and matrix for the magnified preview; drawGraffitiPreview rebuilds the matrix every
     * frame.
     */
    private BitmapShader graffitiShader;
    private final Matrix graffitiMatrix;
    private float previewHeight;
    private float previewWidth;
    private int screenWidth;
    private int previewPadding;
    private int previewMarginX;
    private int previewMarginY;
    /**
     * Range, as a fraction of the clip rect's longer side, for the random sticker size in
     * insertLayer.
     */
    private float widthRatioHigh;
    private float heightRatioHigh;
    private float widthRatioLow;
    private float heightRatioLow;
    /**
     * Y of the drawing point, which is lastY minus scrollOffset.
     */
    private float pointY;
    /**
     * Start of the current stroke segment. (0, 0) means no segment yet, and finishPath resets it
     * to that.
     */
    private float startX;
    private float startY;
    private float lastX;
    private float lastY;
    /**
     * Counted by hand from down, pointer-down and pointer-up events, and handed to the attacher on
     * every event.
     */
    private int pointerCount;
    private Paint adsorptionPaint;
    private boolean previewOnLeft;
    /**
     * Blocks tap selection changes, double-click callbacks and the frame's delete icon. It also
     * blocks pressing any icon other than scale or flip.
     */
    private boolean lockedHandling;
    private AdsorptionHelper adsorptionHelper;
    /**
     * Bounds of the other layers, captured at touch-down by buildAlignLayers. Drags snap to their
     * centers and scale-icon gestures match their size.
     */
    private LinkedList<LayerBounds> alignLayers = new LinkedList<>();
    /**
     * Copy of `layers` taken each frame so drawLayers iterates a list that layer draw calls cannot
     * change.
     */
    private final List<ILayer> drawList;
    /**
     * Recomputed on every two-finger or scale-icon move, and used as the lowest scale a layer may
     * reach.
     */
    private float maxScale;
    GestureDetector.SimpleOnGestureListener gestureListener;

    public StickerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.borderPaint = new Paint();
        this.iconPaint = new Paint();
        this.startMatrix = new Matrix();
        this.tempMatrix = new Matrix();
        this.layerPoints = new float[8];
        this.scratchPoints = new float[8];
        this.centerPoints = new float[2];
        this.touchCoords = new float[2];
        this.midPoint = new PointF();
        this.touchState = 0;
        // No layer, watermark or list entry exists yet, so this evaluates to null.
        this.currentLayer = this.findTouchedLayer();
        this.selectedColor = -1;
        this.matrixValues = new float[9];
        this.drawBackground = true;
        this.backgroundElement = new BackgroundLayerElement();
        this.canvasClipRect = new Rect();
        this.stickerClipRect = new Rect();
        this.drawList = new ArrayList<>();
        this.touchRadius = ScreenUtils2.dp2px(CameraApp.getGlobalContext(), 2.0F);
        this.penType = 1;
        this.paths = new ArrayList<>();
        this.pathIndex = -1;
        this.scrollOffset = 0;
        // The animator runs from 0 to this limit. Its updates drive scrollOffset through
        // onScrollAnimUpdate.
        this.scrollLimit = BrushStroke.computeSize();
        this.scrollAnimator = ValueAnimator.ofInt(0, this.scrollLimit);
        this.pathsToDraw = new ArrayList<>();
        // Must be assigned before initView runs at the end of this constructor, because initView
        // builds the GestureDetector from this field.
        this.gestureListener = new GestureDetector.SimpleOnGestureListener() {
            @Override
            public void onShowPress(MotionEvent motionEvent) {
                if (StickerView.this.eraserType != 0) {
                    if (StickerView.this.pointerCount > 1) {
                        return;
                    }

                    StickerView.this.startScrollAnimation();
                    StickerView.this.finishPath();
                }
            }

            @Override
            public boolean onDown(MotionEvent motionEvent) {
                // Seeds lastX/lastY so the first scroll segment has a previous point to chain
                // from.
                StickerView.this.lastX = motionEvent.getX();
                StickerView.this.lastY = motionEvent.getY();
                return false;
            }

            @Override
            public boolean onScroll(MotionEvent motionEvent, MotionEvent currentEvent, float distanceX, float distanceY) {
                // Strokes are only recorded in eraser mode, with one finger, and with a selected
                // layer to draw on.
                if (StickerView.this.eraserType == 0) {
                    return false;
                } else if (StickerView.this.pointerCount > 1) {
                    return false;
                } else if (StickerView.this.currentLayer == null) {
                    return false;
                } else {
                    // The first segment starts at the down event. Later segments start where the
                    // previous one ended, which makes the stroke continuous.
                    if (StickerView.this.startX == 0.0F && StickerView.this.startY == 0.0F) {
                        StickerView.this.startX = motionEvent.getX();
                        StickerView.this.startY = motionEvent.getY();
                    } else {
                        StickerView.this.startX = StickerView.this.lastX;
                        StickerView.this.startY = StickerView.this.lastY;
                    }

                    StickerView.this.lastX = currentEvent.getX();
                    StickerView.this.lastY = currentEvent.getY();
                    // Until the raise animation finishes, only the brush circle moves and no
                    // stroke is recorded.
                    if (StickerView.this.scrollOffset == StickerView.this.scrollLimit) {
                        if (StickerView.this.currentPath == null) {
                            // Each stroke captures the layer's matrix at its start, along with the
                            // current pen size and type.
                            StickerView.this.currentPath = new BrushStroke(StickerView.this.penSize, StickerView.this.penType, StickerView.this.currentLayer.getMatrix());
                            StickerView.this.currentPath.path.moveTo(StickerView.this.startX, StickerView.this.startY - (float)StickerView.this.scrollOffset);
                        }

                        // The control point is the midpoint of the two raised points. With startY
                        // 500, lastY 520 and offset 100, the raised points are 400 and 420, and
                        // the control y is (520 − 200 + 500) / 2 = 410.
                        StickerView.this.currentPath.path.quadTo((StickerView.this.lastX + StickerView.this.startX) / 2.0F, (StickerView.this.lastY - (float)(StickerView.this.scrollOffset * 2) + StickerView.this.startY) / 2.0F, StickerView.this.lastX, StickerView.this.lastY - (float)StickerView.this.scrollOffset);
                        StickerView.this.syncPaths();
                        StickerView.this.pointY = StickerView.this.lastY - (float)StickerView.this.scrollOffset;

                        // Keeps the magnified preview on the side away from the drawing point.
                        StickerView.this.updatePreviewSide(StickerView.this.lastX, StickerView.this.pointY);
                    }

                    StickerView.this.invalidate();
                    return false;
                }
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // GestureDetector confirms a single tap only after the double-tap timeout has
                // passed. Touch positions here come from touchDownX/touchDownY, which onTouchEvent
                // sets before feeding the detector.
                StickerView.this.scrollAnimator.cancel();
                // With the delete icon disabled, a tap on the watermark is reported as a touch-up
                // on it and nothing else happens.
                if (!StickerView.this.deleteIconEnabled && StickerView.this.watermarkLayer != null && StickerView.this.hitTestLayer(StickerView.this.watermarkLayer, e.getX(), e.getY())) {
                    if (StickerView.this.layerListener != null) {
                        StickerView.this.layerListener.onLayerTouchUp(StickerView.this.watermarkLayer);
                    }

                    return true;
                } else {
                    // For a selected mask or watermark, its icons are tried before the image-frame
                    // delete icon.
                    if (StickerView.this.currentLayer instanceof MaskLayer || StickerView.this.currentLayer instanceof WatermarkLayer) {
                        IconLayer icon = StickerView.this.findTouchedIcon();
                        if (icon != null && StickerView.this.currentLayer != null) {
                            icon.onActionUp(StickerView.this, e);
                            return true;
                        }
                    }

                    // In background mode the delete icon sits on the image frame. A tap is counted
                    // within twice its radius of the icon center.
                    if (StickerView.this.selectMode == 2 && !StickerView.this.lockedHandling && StickerView.this.deleteIconEnabled) {
                        float dx = StickerView.this.deleteIcon.getCenterX() - StickerView.this.touchDownX;
                        float dy = StickerView.this.deleteIcon.getCenterY() - StickerView.this.touchDownY;
                        // The radius is doubled before squaring; with a 24 px radius this is 48² =
                        // 2304 px².
                        double dist = Math.pow((double)(StickerView.this.deleteIcon.getRadius() + StickerView.this.deleteIcon.getRadius()), 2.0D);
                        if ((double)(dx * dx + dy * dy) <= dist) {
                            StickerView.this.deleteIcon.onActionUp(StickerView.this, e);
                            return true;
                        }
                    }

                    IconLayer icon = StickerView.this.findTouchedIcon();
                    if (icon != null && StickerView.this.currentLayer != null) {
                        icon.onActionUp(StickerView.this, e);
                        return true;
                    } else {
                        // Selection changes only when neither locking flag is set. The tap is
                        // still consumed otherwise.
                        if (!StickerView.this.lockedHandling && !StickerView.this.isLocked()) {
                            // Mode and hash code before the change, so the listener is told only
                            // when one of them differs.
                            int previousMode = StickerView.this.selectMode;
                            int previousId = StickerView.this.currentLayer != null ? StickerView.this.currentLayer.hashCode() : 0;
                            ILayer hitLayer = StickerView.this.findTouchedLayer();
                            // An empty-area tap leaves background mode. Outside background mode it
                            // clears the layer and selects the background if the tap lands inside
                            // the displayed image, unless the background is transparent.
                            if (hitLayer == null) {
                                if (StickerView.this.selectMode == 2) {
                                    StickerView.this.setSelectMode(0);
                                } else {
                                    StickerView.this.currentLayer = null;
                                    if (StickerView.this.transparentBackground) {
                                        StickerView.this.setSelectMode(0);
                                    } else {
                                        RectF displayRect = StickerView.this.zoomAttacher.getDisplayRect();
                                        float x = e.getX();
                                        float y = e.getY();
                                        if (displayRect != null && displayRect.contains(x, y)) {
                                            StickerView.this.setSelectMode(2);
                                        } else {
                                            StickerView.this.setSelectMode(0);
                                        }
                                    }
                                }
                            } else if (hitLayer == StickerView.this.currentLayer) {
                                if (StickerView.this.pressedIcon == null) {
                                    StickerView.this.currentLayer = null;
                                    StickerView.this.setSelectMode(0);
                                }
                            } else {
                                // Tapping a different layer selects it.
                                StickerView.this.currentLayer = hitLayer;
                                StickerView.this.setSelectMode(1);
                            }

                            int currentMode = StickerView.this.selectMode;
                            int currentId = StickerView.this.currentLayer != null ? StickerView.this.currentLayer.hashCode() : 0;
                            if ((previousMode != currentMode || previousId != currentId) && StickerView.this.layerListener != null) {
                                StickerView.this.layerListener.onLayerAdded(StickerView.this.selectMode, StickerView.this.currentLayer);
                            }

                            StickerView.this.invalidate();
                        }

                        return true;
                    }
                }
            }
        };
        this.graffitiMatrix = new Matrix();
        this.widthRatioHigh = 0.6F;
        this.widthRatioLow = 0.4F;
        this.heightRatioHigh = 0.6F;
        this.heightRatioLow = 0.4F;
        this.drawMode = 0;
        // Type 1 is the software layer type.
        this.setLayerType(1, (Paint)null);
        this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        TypedArray array = null;

        try {
            // Attributes are read by index: 7 icons shown, 6 border shown, 3 bring to front, 1
            // border colour, 2 border width, 0 border alpha, 5 icon colour, 4 icon alpha.
            array = context.obtainStyledAttributes(attrs, R.styleable.LayersEditView);
            this.showIcons = array.getBoolean(7, false);
            this.showBorder = array.getBoolean(6, false);
            this.bringToFrontOnTouch = array.getBoolean(3, false);
            this.borderPaint.setAntiAlias(true);
            this.borderColor = array.getColor(1, ContextCompat.getColor(this.getContext(), com.camera.menu.R.color.color_ff2d67));
            this.borderPaint.setColor(this.borderColor);
            this.borderPaint.setStyle(Paint.Style.STROKE);
            // Soft shadow behind the selection outline.
            this.borderPaint.setShadowLayer(4.0F, 0.0F, 0.0F, Color.parseColor("#20000000"));
            this.borderPaint.setStrokeWidth((float)array.getDimensionPixelSize(2, ScreenUtils.dp2px(this.getContext(), 1.0F)));
            this.borderPaint.setAlpha(array.getInteger(0, 255));
            this.iconPaint.setAntiAlias(true);
            this.iconPaint.setColor(array.getColor(5, -1));
            this.iconPaint.setAlpha(array.getInteger(4, 255));
            this.tipPaint.setAntiAlias(true);
            this.tipPaint.setColor(ContextCompat.getColor(this.getContext(), com.camera.menu.R.color.color_ff2d67));
            // Unit 2 is scaled pixels, so the tip text follows the user's font scale.
            this.tipPaint.setTextSize(TypedValue.applyDimension(2, 12.0F, this.getContext().getResources().getDisplayMetrics()));
            this.dashPaint.setStyle(Paint.Style.STROKE);
            this.dashPaint.setAntiAlias(true);
            // -65536 is opaque red as an ARGB int; the dash pattern is 5 px on, 5 px off.
            this.dashPaint.setColor(-65536);
            this.dashPaint.setStrokeWidth(3.0F);
            this.dashPaint.setPathEffect(new DashPathEffect(new float[]{5.0F, 5.0F, 5.0F, 5.0F}, 1.0F));
        } finally {
            // The typed array is recycled even if reading an attribute throws.
            if (array != null) {
                array.recycle();
            }

        }

        // initView creates the attacher and the gesture detector, initMetrics sizes the preview,
        // and initIcons builds the icon handles.
        this.initView();
        this.initMetrics();
        this.initIcons();
    }

    @Override
    public StickerEditView appendLayer(ILayer Ilayer, boolean isEffects) {
        return this.addLayerToList(Ilayer, isEffects);
    }

    @Override
    public void setDrawMode(int mode) {
        this.drawMode = mode;
        this.invalidate();
    }

    @Override
    public void setLockedHandlingLayer(boolean locked) {
        // A redraw is requested only when the flag really changes.
        if (this.lockedHandling != locked) {
            this.lockedHandling = locked;
            this.invalidate();
        }

    }

    public void initIcons() {
        // The second IconLayer argument is its gravity: the corner index 0–3 that
        // drawLayerWithIcons places it on. The delete and close icons share one drawable; the
        // delete icon serves the image frame and the close icon serves layers.
        this.doubleClickTip = this.getContext().getResources().getString(com.ptu.photoeditor.R.string.double_click_replace);
        this.bgShadowDrawable = ContextCompat.getDrawable(this.getContext(), com.ptu.photoeditor.R.drawable.text_bg_shadow);
        this.deleteIcon = new IconLayer(ContextCompat.getDrawable(this.getContext(), com.ptu.photoeditor.R.drawable.cutout_sticker_icon_close), 0);
        this.deleteIcon.setHandler(new DeleteIconHandler());
        this.closeIcon = new IconLayer(ContextCompat.getDrawable(this.getContext(), com.ptu.photoeditor.R.drawable.cutout_sticker_icon_close), 0);
        this.closeIcon.setHandler(new CloseIconHandler());
        this.scaleIcon = new IconLayer(ContextCompat.getDrawable(this.getContext(), com.ptu.photoeditor.R.drawable.cutout_sticker_icon_scale), 3);
        this.scaleIcon.setHandler(new ScaleIconHandler());
        this.editIcon = new IconLayer(ContextCompat.getDrawable(this.getContext(), com.ptu.photoeditor.R.drawable.cutout_sticker_icon_edit), 2);
        this.editIcon.setHandler(new EditIconHandler());
        this.flipIcon = new IconLayer(ContextCompat.getDrawable(this.getContext(), com.ptu.photoeditor.R.drawable.cutout_sticker_icon_flip), 2);
        this.flipIcon.setHandler(new FlipIconHandler());
        this.copyIcon = new IconLayer(ContextCompat.getDrawable(this.getContext(), com.ptu.photoeditor.R.drawable.cutout_sticker_icon_copy), 1);
        this.copyIcon.setHandler(new CopyIconHandler());
        this.recutIcon = new IconLayer(ContextCompat.getDrawable(this.getContext(), com.ellevan.edit.R.drawable.cutout_sticker_icon_recut), 1);
        this.recutIcon.setHandler(new RecutIconHandler());
    }

    @Override
    public void setBorder(boolean show) {
        this.showBorder = show;
        this.invalidate();
    }

    @Override
    public void setDeleteIconEnable(boolean enable) {
        // Also decides whether the close icon is offered, whether the frame delete icon and
        // double-click tip appear, and how watermark taps are routed. No redraw is requested here.
        this.deleteIconEnabled = enable;
    }

    @Override
    public void setIcons(boolean show) {
        this.showIcons = show;
        this.invalidate();
    }

    @Override
    public void setViewVisibility(int i) {
        this.setVisibility(i);
    }

    @Override
    public void postRedraw() {
        this.postInvalidate();
    }

    @Override
    public void onLayerChanged(ILayer Ilayer) {
        this.postInvalidate();
    }

    @Override
    public int getImageAlphaVal() {
        return this.getImageAlpha();
    }

    @Override
    public void requestRelayout() {
        this.requestLayout();
    }

    private void initView() {
        this.zoomAttacher = new ZoomAttacher(this);
        // Calls the superclass directly so the ImageView itself uses a matrix, which the attacher
        // then drives; the override below only forwards to the attacher.
        super.setScaleType(ImageView.ScaleType.MATRIX);
        // A scale type requested before the attacher existed was held in pendingScaleType and is
        // applied now.
        if (this.pendingScaleType != null) {
            this.setScaleType(this.pendingScaleType);
            this.pendingScaleType = null;
        }

        this.gestureDetector = new GestureDetector(this.getContext(), this.gestureListener);
        this.adsorptionPaint = new Paint();
        this.adsorptionPaint.setAntiAlias(true);
        this.adsorptionPaint.setColor(-65536);
        this.adsorptionPaint.setStyle(Paint.Style.FILL);
        // Guide lines are red, with a thickness taken from a dimension resource.
        this.adsorptionPaint.setStrokeWidth((float)this.getResources().getDimensionPixelOffset(com.ptu.photoeditor.R.dimen.adsorption_line_height));
        this.adsorptionHelper = new AdsorptionHelper();
    }

    @Override
    public void translateLayer(ILayer layer, float x, float y) {
        // Moves the background mask's source layer, and a group's mask, with the layer so they
        // stay aligned.
        layer.getMatrix().postTranslate(x, y);
        if (layer == this.maskLayer) {
            this.maskLayer.getSourceLayer().getMatrix().postTranslate(x, y);
        }

        if (layer instanceof LayerGroup) {
            MaskLayer mask = ((LayerGroup)layer).getMask();
            if (mask != null) {
                mask.getMatrix().postTranslate(x, y);
            }
        }

    }

    @Override
    public void transformLayer(ILayer layer, float scaleX, float scaleY, float px, float py) {
        // Scales linked layers about the same pivot, for the same reason as translateLayer.
        layer.getMatrix().postScale(scaleX, scaleY, px, py);
        if (layer == this.maskLayer) {
            this.maskLayer.getSourceLayer().getMatrix().postScale(scaleX, scaleY, px, py);
        }

        if (layer instanceof LayerGroup) {
            MaskLayer mask = ((LayerGroup)layer).getMask();
            if (mask != null) {
                mask.getMatrix().postScale(scaleX, scaleY, px, py);
            }
        }

    }

    @Override
    public BackgroundLayerElement getBackgroundLayerElement() {
        return this.backgroundElement;
    }

    @Override
    public void setBackgroundLayerElement(BackgroundLayerElement element) {
        // Null is ignored, so backgroundElement is never null.
        if (element != null) {
            this.backgroundElement = element;
        }

    }

    @Override
    public void moveSelectedLayerDown() {
        // Moving one index higher draws the layer earlier, so it goes one step behind. Nothing
        // happens if it is not listed or is already last.
        int index = -1;
        int i = 0;

        for(int size = this.layers.size(); i < size; ++i) {
            if (this.layers.get(i) == this.currentLayer) {
                index = i;
                break;
            }
        }

        if (index >= 0 && index != this.layers.size() - 1) {
            Collections.swap(this.layers, index, index + 1);
            this.invalidate();
        }
    }

    @Override
    public void moveSelectedLayerUp() {
        // Moving one index lower brings the layer one step forward. Index 0 is already the front,
        // so nothing happens there.
        int index = -1;
        int i = 0;

        for(int size = this.layers.size(); i < size; ++i) {
            if (this.layers.get(i) == this.currentLayer) {
                index = i;
                break;
            }
        }

        if (index > 0) {
            Collections.swap(this.layers, index, index - 1);
            this.invalidate();
        }
    }

    @Override
    public void setBringToFrontCurrentSticker(ILayer currentEffectsSticker) {
        for (ILayer current : this.layers) {
            if (current == currentEffectsSticker) {
                this.layers.remove(current);
                break;
            }
        }

        // The loop stops right after remove, since continuing a for-each after removal can throw
        // ConcurrentModificationException. The layer is inserted at index 0 even if it was not listed.
        this.layers.add(0, currentEffectsSticker);
        this.invalidate();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
    }

    @Override
    public boolean setFrame(int l, int t, int r, int b) {
        // The attacher recomputes its display matrix only when the frame really changed.
        boolean changed = super.setFrame(l, t, r, b);
        if (changed) {
            this.zoomAttacher.update();
        }

        return changed;
    }

    @Override
    public boolean isClipped(int left, int top, int right, int bottom) {
        // Applies the frame exactly like setFrame and returns whether it changed.
        return this.setFrame(left, top, right, bottom);
    }

    @Override
    public void setZoomable(boolean zoomable) {
        this.zoomAttacher.setZoomable(zoomable);
    }

    @Override
    public void setDrawBackground(boolean drawBackground) {
        this.drawBackground = drawBackground;
    }

    private void drawTransparentBackground(Canvas canvas) {
        // Fills the canvas with repeated tiles, clipped to the image area. With drawBackground off
        // nothing is drawn.
        if (this.drawBackground) {
            if (this.transparentBackground && this.transparentBackgroundBitmap != null) {
                this.getImageMatrix().getValues(this.matrixValues);
                // Matrix values 2 and 5 are the x and y translation of the image matrix. The clip
                // is inset by that amount on each side.
                int imageOffsetX = (int)this.matrixValues[2];
                int imageOffsetY = (int)this.matrixValues[5];
                int canvasWidth = canvas.getWidth();
                int canvasHeight = canvas.getHeight();
                // Rounds up so tiles cover the canvas: a 1080 px canvas with 100 px tiles needs
                // (100 + 1079) / 100 = 11 columns.
                int column = (this.transparentBackgroundBitmap.getWidth() + canvasWidth - 1) / this.transparentBackgroundBitmap.getWidth();
                int row = (this.transparentBackgroundBitmap.getHeight() + canvasHeight - 1) / this.transparentBackgroundBitmap.getHeight();
                canvas.save();
                canvas.clipRect(imageOffsetX, imageOffsetY, canvasWidth - imageOffsetX, canvasHeight - imageOffsetY);

                for(int j = 0; j < column; ++j) {
                    for(int k = 0; k < row; ++k) {
                        canvas.drawBitmap(this.transparentBackgroundBitmap, (float)(this.transparentBackgroundBitmap.getWidth() * j), (float)(this.transparentBackgroundBitmap.getHeight() * k), (Paint)null);
                    }
                }

                canvas.restore();
            } else {
                // Without a transparent background, tiles are clipped to the displayed image
                // rectangle, and nothing is drawn until that rectangle exists.
                RectF bounds = this.zoomAttacher.getDisplayRect();
                if (bounds == null) {
                    return;
                }

                // The default tile is loaded on first use. Because it then stays set, a later
                // transparent-background draw takes the first branch with it.
                if (this.transparentBackgroundBitmap == null) {
                    this.transparentBackgroundBitmap = ((BitmapDrawable)this.getResources().getDrawable(com.ellevan.edit.R.drawable.common_dark_repeat)).getBitmap();
                }

                int canvasWidth = canvas.getWidth();
                int canvasHeight = canvas.getHeight();
                int column = (canvasWidth + this.transparentBackgroundBitmap.getWidth() - 1) / this.transparentBackgroundBitmap.getWidth();
                int row = (canvasHeight + this.transparentBackgroundBitmap.getHeight() - 1) / this.transparentBackgroundBitmap.getHeight();
                canvas.save();
                canvas.clipRect(bounds.left, bounds.top, bounds.right, bounds.bottom);

                for(int j = 0; j < column; ++j) {
                    for(int k = 0; k < row; ++k) {
                        canvas.drawBitmap(this.transparentBackgroundBitmap, (float)(this.transparentBackgroundBitmap.getWidth() * j), (float)(this.transparentBackgroundBitmap.getHeight() * k), (Paint)null);
                    }
                }

                canvas.restore();
            }
        }

    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Order is checker tiles, image, background mask, layers, watermark, then guide lines, so
        // guides always sit on top.
        this.drawTransparentBackground(canvas);
        if (this.backgroundBitmap != null && !this.backgroundBitmap.isRecycled()) {
            super.onDraw(canvas);
            // A background mask with its `selected` flag set is not drawn. removeSelectedLayer
            // sets that flag on a mask and reports it removed.
            if (this.maskLayer != null && !this.maskLayer.selected) {
                canvas.save();
                canvas.clipRect(this.canvasClipRect);
                canvas.clipRect(this.stickerClipRect, Region.Op.INTERSECT);
                // Only the selected mask is drawn in the current draw mode; otherwise it is drawn
                // in mode 0.
                if (this.currentLayer == this.maskLayer) {
                    this.maskLayer.draw(canvas, this.drawMode);
                } else {
                    this.maskLayer.draw(canvas, 0);
                }

                canvas.restore();
            }
        }

        // The watermark positions itself against the current image rectangle on every frame.
        if (this.zoomAttacher != null && this.watermarkLayer != null) {
            this.watermarkLayer.setDisplayRect(this.zoomAttacher.getDisplayRect());
        }

        // Modes 0 and 1 draw the same way; only 2 switches to the single-group view.
        switch (this.drawMode) {
            case 0:
                this.drawNormalMode(canvas);
                break;
            case 1:
                this.drawNormalMode(canvas);
                break;
            case 2:
                this.drawSingleMode(canvas);
                break;
            default:
                this.drawNormalMode(canvas);
        }

        this.drawWatermark(canvas);
        this.drawAdsorptionLines(canvas);
    }

    private void drawSingleMode(Canvas canvas) {
        // The full stack is skipped while the background mask is selected. Its outline and icons
        // are still drawn.
        if (this.currentLayer != this.maskLayer) {
            this.drawLayers(canvas);
        }

        this.drawLayerWithIcons(canvas, this.currentLayer);
    }

    private void drawNormalMode(Canvas canvas) {
        // Layers first, then the selected layer's outline and icons, then the image-frame border,
        // the brush circle and the magnified preview.
        this.drawLayers(canvas);
        this.drawLayerWithIcons(canvas, this.currentLayer);
        this.drawCropFrame(canvas);
        this.drawTouchCircle(canvas);
        this.drawGraffitiPreview(canvas);
    }

    private void drawWatermark(Canvas canvas) {
        // A missing watermark is reported to WatermarkTracker on every frame it is missing.
        if (this.watermarkLayer == null) {
            WatermarkTracker.INSTANCE.onWatermarkMissing();
        } else {
            // Drawn only when its `selected` flag is clear and the image rectangle is known.
            if (!this.watermarkLayer.selected) {
                if (this.zoomAttacher != null && this.zoomAttacher.getDisplayRect() != null) {
                    canvas.save();
                    canvas.clipRect(this.canvasClipRect);
                    canvas.clipRect(this.stickerClipRect, Region.Op.INTERSECT);
                    this.watermarkLayer.draw(canvas, 0);
                    canvas.restore();
                    // The selected layer's outline and icons are drawn again after the watermark
                    // so they are not covered by it.
                    this.drawLayerWithIcons(canvas, this.currentLayer);
                    return;
                }

                return;
            }

        }
    }

    private void drawAdsorptionLines(Canvas canvas) {
        // Mode 0 means no snap is active. 1–3 mark center lines, 4–7 a single image edge, and 8–11
        // two edges meeting at a corner, as set by snapPointToLine and snapToEdge.
        if (this.adsorptionHelper.mode != 0) {
            canvas.save();
            canvas.clipRect(this.canvasClipRect);
            canvas.clipRect(this.stickerClipRect, Region.Op.INTERSECT);
            if (this.adsorptionHelper.mode == 1) {
                this.drawHorizontalLine(canvas, this.adsorptionHelper.centerY);
            } else if (this.adsorptionHelper.mode == 2) {
                this.drawVerticalLine(canvas, this.adsorptionHelper.centerX);
            } else if (this.adsorptionHelper.mode == 3) {
                this.drawHorizontalLine(canvas, this.adsorptionHelper.centerY);
                this.drawVerticalLine(canvas, this.adsorptionHelper.centerX);
            } else if (this.adsorptionHelper.mode == 4) {
                this.drawVerticalLine(canvas, this.adsorptionHelper.left);
            } else if (this.adsorptionHelper.mode == 6) {
                this.drawVerticalLine(canvas, this.adsorptionHelper.right);
            } else if (this.adsorptionHelper.mode == 5) {
                this.drawHorizontalLine(canvas, this.adsorptionHelper.top);
            } else if (this.adsorptionHelper.mode == 7) {
                this.drawHorizontalLine(canvas, this.adsorptionHelper.bottom);
            } else if (this.adsorptionHelper.mode == 9) {
                this.drawHorizontalLine(canvas, this.adsorptionHelper.bottom);
                this.drawVerticalLine(canvas, this.adsorptionHelper.left);
            } else if (this.adsorptionHelper.mode == 8) {
                this.drawHorizontalLine(canvas, this.adsorptionHelper.top);
                this.drawVerticalLine(canvas, this.adsorptionHelper.left);
            } else if (this.adsorptionHelper.mode == 10) {
                this.drawHorizontalLine(canvas, this.adsorptionHelper.top);
                this.drawVerticalLine(canvas, this.adsorptionHelper.right);
            } else if (this.adsorptionHelper.mode == 11) {
                this.drawHorizontalLine(canvas, this.adsorptionHelper.bottom);
                this.drawVerticalLine(canvas, this.adsorptionHelper.right);
            }

            canvas.restore();
        }

    }

    private void drawHorizontalLine(Canvas canvas, float y) {
        // Guide lines span the whole view width or height; the clip limits them to the sticker
        // area.
        canvas.drawLine(0.0F, y, (float)this.getWidth(), y, this.adsorptionPaint);
    }

    private void drawVerticalLine(Canvas canvas, float x) {
        canvas.drawLine(x, 0.0F, x, (float)this.getHeight(), this.adsorptionPaint);
    }

    private void drawTouchCircle(Canvas canvas) {
        // Shown only while the drawing point is raised, so the user sees where the stroke will
        // land above the finger.
        if (this.scrollOffset != 0) {
            if (this.circlePaint == null) {
                this.circlePaint = new Paint();
                this.circlePaint.setColor(-1);
                this.circlePaint.setAntiAlias(true);
                this.circlePaint.setStrokeJoin(Paint.Join.ROUND);
                this.circlePaint.setStrokeCap(Paint.Cap.ROUND);
            }

            this.circlePaint.setColor(Color.parseColor("#1E000000"));
            // A dark translucent ring of radius penSize/2 + touchRadius, then a white disc of
            // radius penSize/2. With penSize 40 and touchRadius 4 the ring radius is 24 and the
            // disc radius is 20.
            canvas.drawCircle(this.lastX, this.lastY - (float)this.scrollOffset, (float)(this.penSize / 2 + this.touchRadius), this.circlePaint);
            this.circlePaint.setColor(-1);
            canvas.drawCircle(this.lastX, this.lastY - (float)this.scrollOffset, (float)(this.penSize / 2), this.circlePaint);
        }
    }

    @Override
    public RectF getDisplayRect() {
        return this.zoomAttacher.getDisplayRect();
    }

    private void drawCropFrame(Canvas canvas) {
        // The frame appears only in background mode with no layer selected.
        if (this.currentLayer == null) {
            if (this.selectMode == 2) {
                if (this.zoomAttacher.hasDisplayRect()) {
                    RectF bounds = this.zoomAttacher.getDisplayRect();

                    if (bounds == null) {
                        return;
                    }

                    this.borderPaint.setColor(this.borderColor);
                    // Clamped to the view and inset by half the stroke width so the whole line
                    // stays visible. A 3 px stroke is inset 1.5 px on each side.
                    canvas.drawRect(Math.max(0.0F, bounds.left) + this.borderPaint.getStrokeWidth() / 2.0F, Math.max(0.0F, bounds.top) + this.borderPaint.getStrokeWidth() / 2.0F, Math.min((float)this.getWidth(), bounds.right) - this.borderPaint.getStrokeWidth() / 2.0F, Math.min((float)this.getHeight(), bounds.bottom) - this.borderPaint.getStrokeWidth() / 2.0F, this.borderPaint);
                    // The frame delete icon is skipped while handling is locked, the background is
                    // transparent, or deletion is disabled.
                    if (!this.lockedHandling && !this.transparentBackground && this.deleteIconEnabled) {
                        float x = (float)((int)bounds.left);
                        float y = (float)((int)bounds.top);
                        float marginX = x < 0.0F ? 0.0F : x;
                        float marginY = y < 0.0F ? 0.0F : y;
                        // The icon center sits one icon width and height in from the image's
                        // top-left, clamped to the view edge. Its placement also feeds the tap
                        // test in onSingleTapConfirmed.
                        this.placeIcon(this.deleteIcon, marginX + (float)this.deleteIcon.getWidth(), marginY + (float)this.deleteIcon.getHeight(), 0.0F);
                        this.deleteIcon.drawWithShadow(canvas, this.iconPaint);
                    }
                }
            }
        }
    }

    private void setSelectMode(int mode) {
        // Leaving layer mode clears the snap state so no guide line stays drawn.
        if (this.selectMode != mode) {
            this.selectMode = mode;
            if (mode != 1) {
                this.adsorptionHelper.reset();
            }
        }

    }

    private void resetSelection() {
        // Without a layer, the background becomes selected unless it is transparent.
        this.currentLayer = null;
        if (this.transparentBackground) {
            this.setSelectMode(0);
        } else {
            this.setSelectMode(2);
        }

    }

    @Override
    public int getSelectMode() {
        return this.selectMode;
    }

    @Override
    public void finishEditing() {
        // Clears the selection and notifies the listener only if the mode actually changed.
        // Nothing happens while handling is locked.
        if (!this.lockedHandling) {
            this.currentLayer = null;
            int oldSelectMode = this.selectMode;
            this.setSelectMode(0);
            if (this.layerListener != null && this.selectMode != oldSelectMode) {
                this.layerListener.onLayerAdded(this.selectMode, this.currentLayer);
            }

            this.invalidate();
        }
    }

    @Override
    public void resetAll() {
        this.resetSelection();
        this.invalidate();
    }

    @Override
    public void setBackgroundFilterData(FilterItem filterBean) {
        this.backgroundElement.filterItem = filterBean;
    }

    @Override
    public void setEditRendererBean(EditRendererBean imageEditData) {
        if (imageEditData != null) {
            // Mode 0 applies the values to every group, every group mask, the background mask and
            // the background itself. Mode 1 applies them only to the selected group or mask. Mode
            // 2 applies them only to the background.
            switch (this.selectMode) {
                case 0:
                    for (ILayer layer : this.layers) {
                        if (layer instanceof LayerGroup) {
                            LayerGroup group = (LayerGroup)layer;
                            group.setColorAdjust(imageEditData);
                            MaskLayer mask = group.getMask();
                            if (mask != null) {
                                mask.setColorAdjust(imageEditData);
                            }
                        }
                    }

                    if (this.maskLayer != null) {
                        this.maskLayer.setColorAdjust(imageEditData);
                    }

                    if (this.editRendererBean == null) {
                        this.editRendererBean = new EditRendererBean();
                    }

                    this.editRendererBean.copyFrom(imageEditData);
                    this.applyColorFilter();
                    break;
                case 1:
                    if (this.currentLayer != null) {
                        if (this.currentLayer instanceof LayerGroup) {
                            ((LayerGroup)this.currentLayer).setColorAdjust(imageEditData);
                        } else if (this.currentLayer instanceof MaskLayer) {
                            ((MaskLayer)this.currentLayer).setColorAdjust(imageEditData);
                        }

                        this.invalidate();
                    }
                    break;
                case 2:
                    if (this.editRendererBean == null) {
                        this.editRendererBean = new EditRendererBean();
                    }

                    this.editRendererBean.copyFrom(imageEditData);
                    this.applyColorFilter();
                    break;
                default:
                    return;
            }

        }
    }

    private void applyColorFilter() {
        // The view's own bean wins over the background element's. With neither present the filter
        // is cleared and the image is made fully opaque.
        EditRendererBean mEditRendererBean = this.editRendererBean != null ? this.editRendererBean : this.backgroundElement.rendererBean;
        if (mEditRendererBean == null) {
            this.setColorFilter((ColorFilter)null);
            this.setImageAlpha(255);
        } else {
            this.colorFilter = ColorFilterFactory.create(mEditRendererBean);
            this.setColorFilter(this.colorFilter);
        }
    }

    @Override
    public ColorFilter getColorFilter() {
        // Returns the filter built here, and falls back to the superclass when none was built.
        return this.colorFilter != null ? this.colorFilter : super.getColorFilter();
    }

    @Override
    public void cacheBackgroundBitmap() {
        // A new id is used as the key on every call, so each call caches the bitmap under a fresh
        // key. addSticker reads this key back.
        if (this.backgroundBitmap != null) {
            this.backgroundElement.bitmapKey = String.valueOf(IdGenerator.nextLayerId());
            BitmapCacheManager.getInstance().putBitmap(this.backgroundElement.bitmapKey, this.backgroundBitmap);
        }

    }

    public String getBackgroundBitmapToCacheKey() {
        return this.backgroundElement.bitmapKey;
    }

    @Override
    public EditRendererBean getBackgroundEditRendererBean() {
        return this.backgroundElement.rendererBean;
    }

    @Override
    public void setBackgroundEditRendererBean(EditRendererBean editRendererBean) {
        this.backgroundElement.rendererBean = editRendererBean;
        this.applyColorFilter();
    }

    @Override
    public EditRendererBean getEditRendererBean() {
        // Groups and masks return their own adjustments, and any other layer type gets a fresh
        // bean. With no selection the background bean is returned, created on first use.
        if (this.currentLayer != null) {
            if (this.currentLayer instanceof LayerGroup) {
                return ((LayerGroup)this.currentLayer).getColorAdjust();
            } else {
                return this.currentLayer instanceof MaskLayer ? ((MaskLayer)this.currentLayer).getEditRendererBean() : new EditRendererBean();
            }
        } else {
            if (this.editRendererBean == null) {
                if (this.backgroundElement.rendererBean == null) {
                    this.backgroundElement.rendererBean = new EditRendererBean();
                }

                return this.backgroundElement.rendererBean;
            } else {
                return this.editRendererBean;
            }
        }
    }

    @Override
    public void setTransparentBackground(boolean transparent) {
        this.transparentBackground = transparent;
    }

    @Override
    public boolean getTransparentBackground() {
        return this.transparentBackground;
    }

    @Override
    public void setTransparentBackgroundResId(int resId) {
        this.transparentBackgroundResId = resId;
        // The resource must be a bitmap drawable, since the cast throws otherwise.
        Drawable drawable = this.getResources().getDrawable(this.transparentBackgroundResId);
        this.transparentBackgroundBitmap = ((BitmapDrawable)drawable).getBitmap();
    }

    @Override
    public void setScaleWithListener(float scale, ScaleCallback callback) {
        this.zoomAttacher.setScale(scale, callback);
    }

    @Override
    public void setOnScaleChangeListener(OnScaleChangeListener scaleChangeListener) {
        this.zoomAttacher.setOnScaleChangeListener(scaleChangeListener);
    }

    @Override
    public void setOnViewDragListener(OnViewDragListener onViewDragListener) {
        this.zoomAttacher.setOnViewDragListener(onViewDragListener);
    }

    @Override
    public ImageView.ScaleType getScaleType() {
        return this.zoomAttacher.getScaleType();
    }

    @Override
    public void setScaleType(ImageView.ScaleType scaleType) {
        // Before initView has created the attacher, the request is stored and applied later by
        // initView.
        if (this.zoomAttacher == null) {
            this.pendingScaleType = scaleType;
        } else {
            this.zoomAttacher.setScaleType(scaleType);
        }

    }

    @Override
    public float getScale() {
        return this.zoomAttacher.getScale();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        if (this.zoomAttacher != null) {
            this.zoomAttacher.onDrawableChanged();
        }

    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        // A watermark is re-placed when the new bitmap's size differs from the old one, or when
        // either bitmap is null.
        if (this.watermarkLayer != null && this.isBitmapChanged(this.backgroundBitmap, bitmap)) {
            this.watermarkLayer.resetPosition();
        }

        // The field is set before the superclass call so onDraw sees the new bitmap.
        this.backgroundBitmap = bitmap;
        super.setImageBitmap(bitmap);
        if (this.zoomAttacher != null) {
            this.zoomAttacher.onDrawableChanged();
        }

    }

    @Override
    public void setBgImageBitmap(Bitmap bitmap) {
        this.setImageBitmap(bitmap);
    }

    @Override
    public void setImageResource(int resId) {
        // Only setImageBitmap records backgroundBitmap, so an image set here alone is not painted
        // by onDraw.
        super.setImageResource(resId);
        if (this.zoomAttacher != null) {
            this.zoomAttacher.update();
        }

    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        if (this.zoomAttacher != null) {
            this.zoomAttacher.update();
        }

    }

    @Override
    public Matrix getImageMatrix() {
        // All image placement comes from the attacher's matrix, not the ImageView's own.
        return this.zoomAttacher.getImageMatrix();
    }

    private boolean isBitmapChanged(Bitmap old, Bitmap bitmap) {
        // Compares only dimensions; same-size bitmaps with different pixels count as unchanged.
        return old == null || bitmap == null || old.getWidth() != bitmap.getWidth() || old.getHeight() != bitmap.getHeight();
    }

    @Override
    public void setStickerBounds(int left, int top, int right, int bottom) {
        // The arguments are insets from each edge, with one extra pixel taken off left and right.
        // On a 1080 px wide view with zero insets, x runs from 1 to 1079. It reads the current
        // view size, so call it after layout.
        this.stickerClipRect.left = left + 1;
        this.stickerClipRect.top = top;
        this.stickerClipRect.right = this.getWidth() - right - 1;
        this.stickerClipRect.bottom = this.getHeight() - bottom;
        this.canvasClipRect.left = 0;
        this.canvasClipRect.top = 0;
        this.canvasClipRect.right = this.getWidth();
        this.canvasClipRect.bottom = this.getHeight();
    }

    @Override
    public Rect getStickerClipRect() {
        return this.stickerClipRect;
    }

    protected void drawLayers(Canvas canvas) {
        // Layers are clipped to the intersection of the full view and the sticker area.
        canvas.save();
        canvas.clipRect(this.canvasClipRect);
        canvas.clipRect(this.stickerClipRect, Region.Op.INTERSECT);
        // In single mode only the group that owns the selected layer is drawn.
        if (this.drawMode == 2) {
            ILayer groupLayer = this.getHandingGroupLayer();
            if (groupLayer != null) {
                groupLayer.draw(canvas, this.drawMode);
            }
        } else {
            this.drawList.clear();
            this.drawList.addAll(this.layers);

            // Walks backwards so index 0 is painted last and appears on top.
            for(int i = this.drawList.size() - 1; i >= 0; --i) {
                ILayer Ilayer = this.drawList.get(i);
                if (Ilayer != null) {
                    Ilayer.draw(canvas, this.drawMode);
                }
            }
        }

        canvas.restore();
    }

    protected void drawLayerWithIcons(Canvas canvas, ILayer Ilayer) {
        // Nothing is drawn for no layer, while editing is disabled, or for a layer whose
        // `selected` flag is set.
        if (Ilayer != null) {
            if (!this.editingDisabled) {
                if (!Ilayer.selected) {
                    // Corners 1–4 as mapped by the layer. The outline joins 1–2, 1–3, 2–4 and 4–3,
                    // and each icon's gravity 0–3 picks one of these corners.
                    this.mapLayerPoints(Ilayer, this.layerPoints);
                    float x1 = this.layerPoints[0];
                    float y1 = this.layerPoints[1];
                    float x2 = this.layerPoints[2];
                    float y2 = this.layerPoints[3];
                    float x3 = this.layerPoints[4];
                    float y3 = this.layerPoints[5];
                    float x4 = this.layerPoints[6];
                    float y4 = this.layerPoints[7];
                    if (this.showBorder) {
                        if (Ilayer instanceof MaskLayer) {
                            MaskLayer maskLayer = (MaskLayer)Ilayer;
                            // Lets the mask request a redraw of this view.
                            maskLayer.setInvalidateCallback(() -> {
                                this.invalidate();
                            });
                            // Mask mode 0 uses the normal border colour; other mask modes use
                            // selectedColor.
                            if (maskLayer.getMaskMode() == 0) {
                                this.borderPaint.setColor(this.borderColor);
                            } else {
                                this.borderPaint.setColor(this.selectedColor);
                            }
                        } else {
                            this.borderPaint.setColor(this.borderColor);
                        }

                        canvas.drawLine(x1, y1, x2, y2, this.borderPaint);
                        canvas.drawLine(x1, y1, x3, y3, this.borderPaint);
                        canvas.drawLine(x2, y2, x4, y4, this.borderPaint);
                        canvas.drawLine(x4, y4, x3, y3, this.borderPaint);
                    }

                    if (this.showIcons) {
                        // The angle of the edge from corner 3 to corner 4, in degrees. It is 0
                        // when corner 4 is directly to the right of corner 3, so icons and the tip
                        // follow the layer's rotation.
                        float iconAngle = this.calcAngle(x4, y4, x3, y3);
                        this.updateIcons();

                        for(int i = 0; i < this.activeIcons.size(); ++i) {
                            IconLayer icon = this.activeIcons.get(i);
                            if (icon != null) {
                                switch (icon.getGravity()) {
                                    case 0:
                                        this.placeIcon(icon, x1, y1, iconAngle);
                                        break;
                                    case 1:
                                        this.placeIcon(icon, x2, y2, iconAngle);
                                        break;
                                    case 2:
                                        this.placeIcon(icon, x3, y3, iconAngle);
                                        break;
                                    case 3:
                                        this.placeIcon(icon, x4, y4, iconAngle);
                                }

                                icon.drawWithShadow(canvas, this.iconPaint);
                            }
                        }

                        // The tip appears only for groups that show icons, with deletion and the
                        // tip enabled, that are not main-flagged, and whose category is not 3, 6,
                        // 7 or 8. It is drawn at the middle of the 1–2 edge.
                        if (this.deleteIconEnabled && this.doubleClickTipEnabled && Ilayer instanceof LayerGroup && this.activeIcons.size() > 0 && Ilayer.getTarget().mainFlag != 1) {
                            switch (Ilayer.getTarget().category) {
                                case 3:
                                case 6:
                                case 7:
                                case 8:
                                    break;
                                default:
                                    this.drawDoubleClickTip(canvas, (x1 + x2) / 2.0F, (y1 + y2) / 2.0F, iconAngle);
                            }
                        }
                    }

                }
            }
        }
    }

    /**
     * Rebuilt on every draw from the selected layer's type, kind and target.
     */
    private void updateIcons() {
        this.activeIcons.clear();
        if (this.currentLayer != null) {
            // The icon set depends first on the layer type, then on its kind and target.
            switch (this.currentLayer.getType()) {
                case 0:
                    // Kind 2 gets close, scale, edit and copy. Kind 3 gets no icons. Other kinds
                    // depend on the target's category and main flag.
                    switch (this.currentLayer.layerKind) {
                        case 2:
                            this.activeIcons.add(this.closeIcon);
                            this.activeIcons.add(this.scaleIcon);
                            // The edit icon object is shared, so every path that adds it sets its
                            // corner first.
                            this.editIcon.setGravity(2);
                            this.activeIcons.add(this.editIcon);
                            this.activeIcons.add(this.copyIcon);
                            break;
                        case 3:
                            break;
                        default:
                            if (this.currentLayer.getTarget().category != 1) {
                                if (this.deleteIconEnabled) {
                                    this.activeIcons.add(this.closeIcon);
                                }

                                this.activeIcons.add(this.scaleIcon);
                                this.activeIcons.add(this.flipIcon);
                                this.activeIcons.add(this.copyIcon);
                            } else if (this.currentLayer.getTarget().mainFlag == 1 && this.backgroundElement.mainFlag == 1) {
                                this.activeIcons.add(this.recutIcon);
                            } else {
                                if (this.deleteIconEnabled) {
                                    this.activeIcons.add(this.closeIcon);
                                }

                                this.activeIcons.add(this.scaleIcon);
                                this.activeIcons.add(this.flipIcon);
                                this.activeIcons.add(this.recutIcon);
                            }
                    }
                    break;
                case 4:
                    // Type 4 layers show close and scale only in single-group draw mode.
                    if (this.drawMode == 2) {
                        this.activeIcons.add(this.closeIcon);
                        this.activeIcons.add(this.scaleIcon);
                    }
                    break;
                case 6:
                    // Type 6 gets edit on corner 0 unless it is kind 4, and scale only when it is
                    // not flippable.
                    if (this.currentLayer.layerKind != 4) {
                        this.editIcon.setGravity(0);
                        this.activeIcons.add(this.editIcon);
                    }

                    if (!this.currentLayer.isFlippable()) {
                        this.activeIcons.add(this.scaleIcon);
                    }
                    break;
                default:
                    if (this.deleteIconEnabled) {
                        this.activeIcons.add(this.closeIcon);
                    }

                    this.activeIcons.add(this.scaleIcon);
                    this.activeIcons.add(this.editIcon);
                    this.activeIcons.add(this.copyIcon);
            }
        }

    }

    @Override
    public void setEnableDoubleClickTip(boolean enable) {
        this.doubleClickTipEnabled = enable;
    }

    private void drawDoubleClickTip(Canvas canvas, float x, float y, float angle) {
        // Shown only while the layer is within 10 degrees of level, since the tip itself is not
        // rotated.
        if (!((double)angle > 10.0D) && !((double)angle < -10.0D)) {
            float tipHeight = (float)this.bgShadowDrawable.getIntrinsicHeight();
            // Keeps the tip from going above the top of the view.
            if (y < tipHeight) {
                y = tipHeight;
            }

            float width = this.tipPaint.measureText(this.doubleClickTip) / 2.0F;
            byte margin = 45;
            // Lifts the tip 45 px above the edge and widens its background 45 px past the text on
            // each side.
            y -= (float)margin;
            this.bgShadowDrawable.setBounds((int)(x - width - (float)margin), (int)(y - tipHeight), (int)(x + width + (float)margin), (int)y);
            this.bgShadowDrawable.draw(canvas);
            this.tipPaint.setTextAlign(Paint.Align.CENTER);
            // Places the baseline near the vertical middle of the background, 3 px higher.
            float textY = y - tipHeight / 2.0F + this.tipPaint.getTextSize() / 2.0F - 3.0F;
            canvas.drawText(this.doubleClickTip, x, textY, this.tipPaint);
        }
    }

    protected void placeIcon(IconLayer icon, float x, float y, float angle) {
        // Fixed once from the first icon placed; later icons do not change it.
        if (this.baseSize == 0.0F) {
            this.baseSize = icon.getRadius() * 2.0F;
        }

        icon.setCenterX(x);
        icon.setCenterY(y);
        // Rotates about the icon's own center, then moves that center to (x, y). Both the drawing
        // and the hit tests use the stored center.
        icon.getMatrix().reset();
        icon.getMatrix().postRotate(angle, (float)(icon.getWidth() / 2), (float)(icon.getHeight() / 2));
        icon.getMatrix().postTranslate(x - (float)(icon.getWidth() / 2), y - (float)(icon.getHeight() / 2));
    }

    private void finishPath() {
        // Commits the pending stroke and cuts off the redo tail first. With 5 strokes and
        // pathIndex 2, indices 4 and 3 are removed, the new stroke becomes index 3, and pathIndex
        // becomes 3.
        if (this.currentPath != null) {
            int i = this.paths.size() - 1;
            if (this.pathIndex < i) {
                int offset = i - this.pathIndex;

                while(offset-- > 0) {
                    this.paths.remove(i);
                    --i;
                }
            }

            this.paths.add(this.currentPath);
            ++this.pathIndex;
            this.currentPath = null;
            if (this.layerListener != null) {
                this.layerListener.onStrokeAdded();
            }
        }

        // Always resets the segment start and the raise, even when no stroke was pending.
        this.startX = 0.0F;
        this.startY = 0.0F;
        this.scrollOffset = 0;
    }

    private void startScrollAnimation() {
        // Raises the drawing point over 300 ms; each animator frame updates scrollOffset and
        // pointY.
        this.scrollAnimator.setDuration(300L);
        this.scrollAnimator.addUpdateListener((valueAnimator) -> {
            this.onScrollAnimUpdate(valueAnimator);
        });
        this.scrollAnimator.start();
    }

    private void onScrollAnimUpdate(ValueAnimator valueAnimator) {
        // Keeps the preview point and brush circle in step with the animated offset.
        this.scrollOffset = (Integer)valueAnimator.getAnimatedValue();
        this.pointY = this.lastY - (float)this.scrollOffset;
        this.invalidate();
    }

    private void syncPaths() {
        // Only strokes up to the undo cursor are shown, and the in-progress stroke is passed
        // separately.
        this.pathsToDraw.clear();

        for(int i = 0; i <= this.pathIndex; ++i) {
            this.pathsToDraw.add(this.paths.get(i));
        }

        if (this.currentLayer != null && this.currentLayer instanceof LayerGroup) {
            ((LayerGroup)this.currentLayer).setStrokes(this.pathsToDraw, this.currentPath);
        }

    }

    @Override
    public void onLayerCleared() {
        // Refreshes the group's filter, then forgets the whole stroke history.
        if (this.currentLayer != null && this.currentLayer instanceof LayerGroup) {
            ((LayerGroup)this.currentLayer).updateColorFilter();
            this.invalidate();
        }

        this.paths.clear();
        this.pathsToDraw.clear();
        this.currentPath = null;
        this.pathIndex = -1;
    }

    @Override
    public void resetBrush() {
        // Sets the pen size to halfway through BrushStroke's size range, using integer arithmetic,
        // and turns the eraser off.
        this.penSize = BrushStroke.minSize + BrushStroke.sizeRange * 50 / 100;
        this.penType = 1;
        this.eraserType = 0;
        this.paths.clear();
        this.currentPath = null;
        this.pathIndex = -1;
        this.scrollOffset = 0;
    }

    @Override
    public boolean bakeStrokes() {
        // Clears the local history. The group's own commitOrRevert(false) result is returned, or
        // false when no group is selected.
        this.pathsToDraw.clear();
        this.paths.clear();
        this.currentPath = null;
        this.pathIndex = -1;
        return this.currentLayer != null && this.currentLayer instanceof LayerGroup ? ((LayerGroup)this.currentLayer).commitOrRevert(false) : false;
    }

    @Override
    public void setEraserType(int eraserType) {
        this.eraserType = eraserType;
        // Tells the attacher to switch to eraser behaviour, where it only reacts to multi-finger
        // touches.
        if (this.eraserType == 0) {
            this.zoomAttacher.setEraserMode(false);
        } else {
            this.zoomAttacher.setEraserMode(true);
        }

    }

    @Override
    public void setPenType(int type) {
        this.penType = type;
    }

    @Override
    public void setPenSize(int size) {
        this.penSize = size;
    }

    @Override
    public boolean canRedoStroke() {
        // True while strokes past pathIndex exist, which redoStroke can re-apply.
        return this.pathIndex < this.paths.size() - 1;
    }

    @Override
    public boolean canUndoStroke() {
        // True while at least one stroke is applied, which undoStroke can step back over.
        return this.pathIndex >= 0;
    }

    @Override
    public boolean redoStroke() {
        // Steps the cursor forward over a stroke that is kept but not shown.
        if (this.pathIndex >= this.paths.size() - 1) {
            return false;
        } else {
            ++this.pathIndex;
            this.syncPaths();
            this.invalidate();
            return true;
        }
    }

    @Override
    public boolean undoStroke() {
        // The cursor can reach -1, meaning no strokes are shown; they remain available to redo.
        if (this.pathIndex >= 0) {
            --this.pathIndex;
            this.syncPaths();
            this.invalidate();
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Actions 0, 1, 5 and 6 are down, up, pointer-down and pointer-up.
        switch (event.getAction() & 255) {
            case 0:
                this.touchDownX = event.getX();
                this.touchDownY = event.getY();
                this.pointerCount = 1;
                this.updatePreviewSide(this.touchDownX, this.touchDownY);
                break;
            case 1:
                this.pointerCount = 1;
                // Lifting the finger ends an eraser stroke and stops the raise animation.
                if (this.eraserType != 0) {
                    this.scrollAnimator.cancel();
                    this.finishPath();
                    this.invalidate();
                }
                break;
            case 5:
                // A second finger in eraser mode ends the stroke so the pinch does not draw.
                ++this.pointerCount;
                if (this.eraserType != 0) {
                    this.scrollAnimator.cancel();
                    this.finishPath();
                }
                break;
            case 6:
                --this.pointerCount;
        }

        // The attacher always gets the count, so it can tell one-finger eraser strokes from
        // pinches.
        this.zoomAttacher.setPointerCount(this.pointerCount);
        // Long press is turned off so a resting finger produces onShowPress and scrolls without a
        // long-press pause.
        this.gestureDetector.setIsLongpressEnabled(false);
        this.gestureDetector.onTouchEvent(event);
        // Outside eraser mode, touches with no layer selected and not in layer mode go to the
        // attacher for image pan and zoom; the rest go to layer handling.
        if (this.eraserType == 0) {
            if (this.selectMode != 1 && this.currentLayer == null) {
                this.handleOuterTouch(event);
            } else {
                this.handleLayerTouch(event);
            }
        } else if (this.pointerCount > 1) {
            this.zoomAttacher.onTouch(event);
        }

        // Always consumed, so the view keeps receiving the rest of the gesture.
        return true;
    }

    public boolean handleOuterTouch(MotionEvent ev) {
        // With a transparent background the image cannot be panned or zoomed, and the mode is
        // reset.
        if (this.transparentBackground) {
            this.setSelectMode(0);
            return false;
        } else {
            return this.zoomAttacher.onTouch(ev);
        }
    }

    public boolean handleLayerTouch(MotionEvent event) {
        // Layers that cannot be edited here fall back to plain ImageView handling: editing
        // disabled, flippable, no target, a mask outside single mode, or a main-flagged layer on a
        // main-flagged background.
        if (this.editingDisabled) {
            return super.onTouchEvent(event);
        } else if (this.currentLayer != null && this.currentLayer.isFlippable()) {
            return super.onTouchEvent(event);
        } else if (this.currentLayer != null && this.currentLayer.getTarget() == null) {
            return super.onTouchEvent(event);
        } else if (this.currentLayer instanceof MaskLayer && this.drawMode != 2) {
            return super.onTouchEvent(event);
        } else if (this.currentLayer != null && this.currentLayer.getTarget().mainFlag == 1 && this.backgroundElement.mainFlag == 1) {
            return super.onTouchEvent(event);
        } else {
            switch (event.getAction() & 255) {
                case 0:
                    if (this.onTouchDownLayer(event)) {
                        return true;
                    }
                    break;
                case 1:
                    if (this.currentLayer == null) {
                        break;
                    }

                    // The scale icon receives its up event here. Other icons get onActionUp only
                    // from a confirmed single tap.
                    if (this.pressedIcon != null && this.pressedIcon.getHandler() instanceof ScaleIconHandler) {
                        this.pressedIcon.onActionUp(this, event);
                    }

                    this.adsorptionHelper.reset();
                    this.onTouchUpLayer(event);
                    return true;
                case 2:
                    if (this.currentLayer == null) {
                        break;
                    }

                    this.handleMove(event);
                    this.invalidate();
                    return true;
                case 3:
                case 4:
                default:
                    break;
                case 5:
                    if (this.currentLayer == null) {
                        break;
                    }

                    // A second finger captures the finger distance and angle and picks a pivot for
                    // the two-finger zoom.
                    this.startDistance = this.getTwoFingerDistance(event);
                    this.startAngle = this.getTwoFingerAngle(event);
                    this.midPoint = this.getPivotPoint(event);
                    // Zoom mode is entered only if the first down did not land on an icon.
                    if (this.currentLayer != null && this.findTouchedIcon() == null) {
                        this.touchState = 2;
                        return true;
                    }
                    break;
                case 6:
                    // Lifting a finger out of zoom reports the end of the zoom once, then clears
                    // the state.
                    if (this.touchState == 2 && this.currentLayer != null && this.layerListener != null) {
                        this.layerListener.onLayerZoomEnd(this.currentLayer);
                        this.touchState = 0;
                        return true;
                    }

                    this.touchState = 0;
            }

            return false;
        }
    }

    protected boolean onTouchDownLayer(MotionEvent event) {
        // Stores the down point for icon and tap tests, which use it and not later event
        // positions.
        this.touchDownX = event.getX();
        this.touchDownY = event.getY();
        this.pressedIcon = this.findTouchedIcon();
        // While handling is locked, pressing any icon except scale or flip is rejected.
        if (this.pressedIcon != null && this.lockedHandling && !this.isScaleOrFlipIcon(this.pressedIcon)) {
            return false;
        } else {
            this.touchState = 1;
            this.touchDownTime = SystemClock.uptimeMillis();
            // Distance and angle from the layer center to the finger are the baseline for
            // scaleLayer when the scale icon is dragged.
            this.midPoint = this.getTouchLayerCenter();
            this.startDistance = this.calcDistance(this.midPoint.x, this.midPoint.y, this.touchDownX, this.touchDownY);
            this.startAngle = this.calcAngle(this.midPoint.x, this.midPoint.y, this.touchDownX, this.touchDownY);
            boolean handled = false;
            // An icon press switches to icon mode and forwards the down event to that icon's
            // handler.
            if (this.pressedIcon != null) {
                this.touchState = 3;
                this.pressedIcon.onActionDown(this, event);
            } else if (this.currentLayer != null) {
                handled = true;
            }

            if (this.currentLayer != null) {
                // Snapshot for handleMove, which rebuilds tempMatrix from it on each move.
                this.startMatrix.set(this.currentLayer.getMatrix());
                if (this.bringToFrontOnTouch) {
                    // Moves the touched layer to index 0, which drawLayers paints
                    // last.
                    this.layers.remove(this.currentLayer);
                    this.layers.add(0, this.currentLayer);
                }

                // Captures the other layers' bounds once, before dragging starts.
                this.buildAlignLayers();
            }

            this.invalidate();
            // Reports handling whenever an icon was pressed or a layer is selected.
            return this.pressedIcon != null || this.currentLayer != null || handled;
        }
    }

    private void buildAlignLayers() {
        // Collects the background mask (unless it is the layer being moved) and every other listed
        // layer, matched by layer id.
        if (this.currentLayer != null) {
            this.alignLayers.clear();
            if (this.maskLayer != null && this.currentLayer != this.maskLayer) {
                LayerBounds maskBounds = new LayerBounds();
                maskBounds.capture(this.maskLayer);
                this.alignLayers.add(maskBounds);
            }

            for(int i = 0; i < this.layers.size(); ++i) {
                ILayer Ilayer = this.layers.get(i);
                if (Ilayer.getLayerId() != this.currentLayer.getLayerId()) {
                    if (Ilayer instanceof LayerGroup && ((LayerGroup)Ilayer).getMask() != null) {
                        LayerBounds bounds = new LayerBounds();
                        bounds.capture(Ilayer);
                        this.alignLayers.add(bounds);
                    }

                    LayerBounds maskLayerBounds = new LayerBounds();
                    maskLayerBounds.capture(Ilayer);
                    this.alignLayers.add(maskLayerBounds);
                }
            }

        }
    }

    protected void onTouchUpLayer(MotionEvent event) {
        // Only a drag that stayed within touch slop on both axes counts as a click.
        long uptime = SystemClock.uptimeMillis();
        if (this.touchState == 1 && Math.abs(event.getX() - this.touchDownX) < (float)this.touchSlop && Math.abs(event.getY() - this.touchDownY) < (float)this.touchSlop && this.currentLayer != null) {
            this.touchState = 4;
            // Two clicks within minClickDelay are reported as a double click through
            // onLayerTouchUp, unless handling is locked.
            if (uptime - this.lastClickTime < (long)this.minClickDelay && this.layerListener != null && !this.lockedHandling) {
                this.layerListener.onLayerTouchUp(this.currentLayer);
            }

            // A press longer than one second goes back to drag state so it is reported as a move.
            if (uptime - this.touchDownTime > 1000L) {
                this.touchState = 1;
            }
        }

        // A real drag, or a long press, ends with onLayerMoved.
        if (this.touchState == 1 && this.currentLayer != null && this.layerListener != null) {
            this.layerListener.onLayerMoved(this.currentLayer);
        }

        this.touchState = 0;
        // Updated on every up, drag or click, and compared at the next click.
        this.lastClickTime = uptime;
    }

    private boolean isScaleOrFlipIcon(IconLayer icon) {
        if (icon == null) {
            return false;
        } else {
            IconHandler handler = icon.getHandler();
            return handler instanceof ScaleIconHandler || handler instanceof FlipIconHandler;
        }
    }

    protected void handleMove(MotionEvent event) {
        // Drag translates, two-finger zoom scales and rotates, and icon mode passes the move to
        // the pressed icon.
        switch (this.touchState) {
            case 1:
                if (this.currentLayer != null) {
                    // Starts from the gesture's start matrix so the total finger delta is applied
                    // once.
                    this.tempMatrix.set(this.startMatrix);
                    this.moveLayer(event);
                    this.currentLayer.setMatrix(this.tempMatrix);
                }
                break;
            case 2:
                if (this.currentLayer != null) {
                    float scale = this.getTwoFingerDistance(event);
                    float rotate = this.getTwoFingerAngle(event);
                    // The floor is 1.5 icon diameters over the layer's smaller side, capped at 1.
                    // With baseSize 60 and a 400×300 layer it is 60 × 1.5 / 300 = 0.3.
                    this.maxScale = Math.min(1.0F, this.baseSize * 3.0F / 2.0F / (float)Math.min(this.currentLayer.getWidth(), this.currentLayer.getHeight()));
                    float oldScale = this.getMatrixScale(this.startMatrix);
                    // Pinching in does nothing while the start scale is already at or below the
                    // floor; spreading the fingers is always applied.
                    if (scale > this.startDistance || oldScale > this.maxScale) {
                        this.tempMatrix.set(this.startMatrix);
                        scale /= this.startDistance;
                        // Clamps the result to the floor. With a start scale of 0.5 and a pinch
                        // ratio of 0.5, the result 0.25 is raised to a ratio of 0.6, giving 0.3.
                        if (oldScale * scale < this.maxScale) {
                            scale = this.maxScale / oldScale;
                        }

                        // Scale and rotation share the pivot chosen at pointer-down.
                        this.tempMatrix.postScale(scale, scale, this.midPoint.x, this.midPoint.y);
                        this.tempMatrix.postRotate(rotate - this.startAngle, this.midPoint.x, this.midPoint.y);
                        this.currentLayer.setMatrix(this.tempMatrix);
                    }
                }
                break;
            case 3:
                if (this.currentLayer != null && this.pressedIcon != null) {
                    this.pressedIcon.onActionMove(this, event);
                }
                break;
            default:
                break;
        }

    }

    private void moveLayer(MotionEvent event) {
        // Applies the whole drag since touch-down, then tries snaps in order: view center, image
        // edges, then each other layer's center. The first one that engages wins.
        float dx = event.getX() - this.touchDownX;
        float dy = event.getY() - this.touchDownY;
        this.tempMatrix.postTranslate(dx, dy);
        // Reads the layer center through tempMatrix, so it is the dragged position.
        PointF c = this.getCenterPoint();
        float centerX = c.x;
        float centerY = c.y;
        boolean snapped = this.isTouchNearCenter(event, centerX, centerY);
        if (snapped) {
            return;
        }

        // Edge snapping applies only to layers that allow it, since `snapped` is already false
        // here.
        if (this.currentLayer.canSnapToEdge() ? this.snapToEdge(event) : snapped) {
            return;
        }

        for(int i = 0; i < this.alignLayers.size(); ++i) {
            LayerBounds bounds = this.alignLayers.get(i);
            PointF targetCenter = bounds.getCenter();
            if (this.snapPointToLine(event, centerX, centerY, targetCenter.x, targetCenter.y)) {
                return;
            }
        }

        // With no snap engaged, the guide lines disappear and the next snap will rebase again.
        this.adsorptionHelper.reset();
    }

    private boolean isTouchNearCenter(MotionEvent event, float centerX, float centerY) {
        // Snaps the layer center to the view center, not the image center.
        return this.snapPointToLine(event, centerX, centerY, (float)this.getWidth() / 2.0F, (float)this.getHeight() / 2.0F);
    }

    private void snapToAlignLines() {
        // Used while scaling by icon; stops at the first layer that matched.
        for(int i = 0; i < this.alignLayers.size(); ++i) {
            if (this.alignLayerToOthers(this.alignLayers.get(i))) {
                break;
            }
        }

    }

    private boolean alignLayerToOthers(LayerBounds alignBox) {
        // Matches only when centers are within slop and rotations differ by at most 5 degrees. It
        // then moves and rotates onto the target and matches width, or else height, if that is
        // within slop.
        PointF targetCenter = alignBox.getCenter();
        PointF currentCenter = this.getCenterPoint();
        if (!this.isNearPoint(targetCenter, currentCenter)) {
            return false;
        } else {
            float deltaRotation = alignBox.getRotation() - this.getLayerRotation();
            boolean rotationAligned = Math.abs(deltaRotation) <= 5.0F;
            if (!rotationAligned) {
                return false;
            } else {
                // Center and rotation are applied before the size is read, so the size comparison
                // uses the aligned candidate.
                this.tempMatrix.postTranslate(targetCenter.x - currentCenter.x, targetCenter.y - currentCenter.y);
                this.tempMatrix.postRotate(deltaRotation, targetCenter.x, targetCenter.y);
                float targetWidth = alignBox.getWidth();
                float targetHeight = alignBox.getHeight();
                float currentHeight = this.getLayerHeight();
                float currentWidth = this.getLayerWidth();
                // Width wins over height when both are close. The scale is uniform, so the other
                // side follows proportionally.
                boolean widthAligned = Math.abs(targetWidth - currentWidth) <= (float)this.touchSlop;
                boolean heightAligned = Math.abs(targetHeight - currentHeight) <= (float)this.touchSlop;
                if (widthAligned) {
                    float widthScale = targetWidth / currentWidth;
                    this.tempMatrix.postScale(widthScale, widthScale, targetCenter.x, targetCenter.y);
                    return true;
                } else if (heightAligned) {
                    float heightScale = targetHeight / currentHeight;
                    this.tempMatrix.postScale(heightScale, heightScale, targetCenter.x, targetCenter.y);
                    return true;
                } else {
                    return false;
                }
            }
        }
    }

    private boolean isNearPoint(PointF first, PointF second) {
        // A box test, not a circle: each axis must be within slop.
        return Math.abs(first.x - second.x) <= (float)this.touchSlop && Math.abs(first.y - second.y) <= (float)this.touchSlop;
    }

    private boolean snapToEdge(MotionEvent event) {
        // Snaps the layer's mapped bounds to the displayed image's edges. Corners are checked
        // before single edges, so two close edges snap together.
        RectF bounds = this.getDisplayRect();
        if (bounds == null) {
            // Returns true without a display rect, which makes moveLayer skip the other snaps.
            return true;
        } else {
            // Bounds are mapped through the candidate matrix, not the applied one.
            this.currentLayer.mapBounds(this.tempMatrix, this.layerRect);
            float dx = bounds.left - this.layerRect.left;
            boolean alignLeft = Math.abs(dx) <= (float)this.touchSlop;
            float dr = bounds.right - this.layerRect.right;
            boolean alignRight = Math.abs(dr) <= (float)this.touchSlop;
            float dy = bounds.top - this.layerRect.top;
            boolean alignTop = Math.abs(dy) <= (float)this.touchSlop;
            float db = bounds.bottom - this.layerRect.bottom;
            boolean alignBottom = Math.abs(db) <= (float)this.touchSlop;
            if (alignLeft && alignBottom) {
                this.adsorptionHelper.left = bounds.left;
                this.adsorptionHelper.bottom = bounds.bottom;
                this.tempMatrix.postTranslate(dx, db);
                // On entering a new snap, the down point and start matrix move to the snapped
                // state. The layer then stays put until the finger travels past slop from there.
                if (this.adsorptionHelper.mode != 9) {
                    this.adsorptionHelper.mode = 9;
                    this.touchDownX = event.getX();
                    this.touchDownY = event.getY();
                    this.startMatrix.set(this.tempMatrix);
                }
            } else if (alignLeft && alignTop) {
                this.adsorptionHelper.left = bounds.left;
                this.adsorptionHelper.top = bounds.top;
                this.tempMatrix.postTranslate(dx, dy);
                if (this.adsorptionHelper.mode != 8) {
                    this.adsorptionHelper.mode = 8;
                    this.touchDownX = event.getX();
                    this.touchDownY = event.getY();
                    this.startMatrix.set(this.tempMatrix);
                }
            } else if (alignTop && alignRight) {
                this.adsorptionHelper.right = bounds.right;
                this.adsorptionHelper.top = bounds.top;
                this.tempMatrix.postTranslate(dr, dy);
                if (this.adsorptionHelper.mode != 10) {
                    this.adsorptionHelper.mode = 10;
                    this.touchDownX = event.getX();
                    this.touchDownY = event.getY();
                    this.startMatrix.set(this.tempMatrix);
                }
            } else if (alignBottom && alignRight) {
                this.adsorptionHelper.right = bounds.right;
                this.adsorptionHelper.bottom = bounds.bottom;
                this.tempMatrix.postTranslate(dr, db);
                if (this.adsorptionHelper.mode != 11) {
                    this.adsorptionHelper.mode = 11;
                    this.touchDownX = event.getX();
                    this.touchDownY = event.getY();
                    this.startMatrix.set(this.tempMatrix);
                }
            } else if (alignLeft) {
                this.adsorptionHelper.left = bounds.left;
                this.tempMatrix.postTranslate(dx, 0.0F);
                if (this.adsorptionHelper.mode != 4) {
                    this.adsorptionHelper.mode = 4;
                    this.touchDownX = event.getX();
                    this.touchDownY = event.getY();
                    this.startMatrix.set(this.tempMatrix);
                }
            } else if (alignRight) {
                this.tempMatrix.postTranslate(dr, 0.0F);
                this.adsorptionHelper.right = bounds.right;
                if (this.adsorptionHelper.mode != 6) {
                    this.adsorptionHelper.mode = 6;
                    this.touchDownX = event.getX();
                    this.touchDownY = event.getY();
                    this.startMatrix.set(this.tempMatrix);
                }
            } else if (alignTop) {
                this.tempMatrix.postTranslate(0.0F, dy);
                this.adsorptionHelper.top = bounds.top;
                if (this.adsorptionHelper.mode != 5) {
                    this.adsorptionHelper.mode = 5;
                    this.touchDownX = event.getX();
                    this.touchDownY = event.getY();
                    this.startMatrix.set(this.tempMatrix);
                }
            } else if (alignBottom) {
                this.tempMatrix.postTranslate(0.0F, db);
                this.adsorptionHelper.bottom = bounds.bottom;
                if (this.adsorptionHelper.mode != 7) {
                    this.adsorptionHelper.mode = 7;
                    this.touchDownX = event.getX();
                    this.touchDownY = event.getY();
                    this.startMatrix.set(this.tempMatrix);
                }
            }

            // True if any edge engaged, even when only a single axis was adjusted.
            return alignLeft || alignTop || alignRight || alignBottom;
        }
    }

    private boolean snapPointToLine(MotionEvent event, float x, float y, float targetX, float targetY) {
        boolean alignY;
        // With a 24 px slop, a center at x 527 beside a target at 540 is within reach and moves by
        // +13; the y axis is tested the same way.
        boolean alignX = Math.abs(x - targetX) <= (float)this.touchSlop;
        alignY = Math.abs(y - targetY) <= (float)this.touchSlop;
        if (alignX && alignY) {
            this.adsorptionHelper.centerY = targetY;
            this.adsorptionHelper.centerX = targetX;
            this.tempMatrix.postTranslate(targetX - x, targetY - y);
            // Rebasing happens only on a mode change, so moves inside one snap keep the same
            // anchor.
            if (this.adsorptionHelper.mode != 3) {
                this.adsorptionHelper.mode = 3;
                this.touchDownX = event.getX();
                this.touchDownY = event.getY();
                this.startMatrix.set(this.tempMatrix);
            }
        } else if (alignY) {
            this.adsorptionHelper.centerY = targetY;
            this.tempMatrix.postTranslate(0.0F, targetY - y);
            if (this.adsorptionHelper.mode != 1) {
                this.adsorptionHelper.mode = 1;
                this.touchDownX = event.getX();
                this.touchDownY = event.getY();
                this.startMatrix.set(this.tempMatrix);
            }
        } else if (alignX) {
            this.adsorptionHelper.centerX = targetX;
            this.tempMatrix.postTranslate(targetX - x, 0.0F);
            if (this.adsorptionHelper.mode != 2) {
                this.adsorptionHelper.mode = 2;
                this.touchDownX = event.getX();
                this.touchDownY = event.getY();
                this.startMatrix.set(this.tempMatrix);
            }
        }

        return alignY || alignX;
    }

    @Override
    public void scaleSelectedLayer(MotionEvent event) {
        this.scaleLayer(this.currentLayer, event);
    }

    private float getMatrixScale(Matrix matrix) {
        // Uses matrix values 0 and 3, which gives the scale even under rotation. Scale 0.6 rotated
        // 30° gives √(0.52² + 0.3²) ≈ 0.6.
        return (float)Math.sqrt(Math.pow(this.getMatrixValue(matrix, 0), 2.0D) + Math.pow(this.getMatrixValue(matrix, 3), 2.0D));
    }

    private float getMatrixValue(Matrix mMatrix, int valueIndex) {
        // Overwrites the shared matrixValues buffer.
        mMatrix.getValues(this.matrixValues);
        return this.matrixValues[valueIndex];
    }

    public void scaleLayer(ILayer Ilayer, MotionEvent event) {
        if (Ilayer != null) {
            // Distance and angle run from the pivot captured at down to the finger, so dragging
            // the icon from 100 px to 150 px away scales by 1.5.
            float distance = this.calcDistance(this.midPoint.x, this.midPoint.y, event.getX(), event.getY());
            float angle = this.calcAngle(this.midPoint.x, this.midPoint.y, event.getX(), event.getY());
            this.maxScale = Math.min(1.0F, this.baseSize * 3.0F / 2.0F / (float)Math.min(Ilayer.getWidth(), Ilayer.getHeight()));
            float oldScale = this.getMatrixScale(this.startMatrix);
            // Same floor rule as two-finger zoom.
            if (distance > this.startDistance || oldScale > this.maxScale) {
                this.tempMatrix.set(this.startMatrix);
                distance /= this.startDistance;
                if (oldScale * distance < this.maxScale) {
                    distance = this.maxScale / oldScale;
                }

                this.tempMatrix.postScale(distance, distance, this.midPoint.x, this.midPoint.y);
                this.tempMatrix.postRotate(angle - this.startAngle, this.midPoint.x, this.midPoint.y);
                // Lets the scaled layer lock onto another layer's center, rotation and size.
                this.snapToAlignLines();
                // The result is written to currentLayer, which scaleSelectedLayer passes as the
                // argument.
                this.currentLayer.setMatrix(this.tempMatrix);
            }
        }

    }

    protected IconLayer findTouchedIcon() {
        // Flippable layers other than the watermark never report an icon hit.
        if (this.currentLayer == null) {
            return null;
        } else if (this.currentLayer.isFlippable() && !(this.currentLayer instanceof WatermarkLayer)) {
            return null;
        } else {
            for (IconLayer icon : this.activeIcons) {
                float dx = icon.getCenterX() - this.touchDownX;
                float dy = icon.getCenterY() - this.touchDownY;
                // Counts hits within twice the icon radius, measured from the down point.
                double recbound = Math.pow((double)(icon.getRadius() + icon.getRadius()), 2.0D);
                if ((double)(dx * dx + dy * dy) <= recbound) {
                    return icon;
                }
            }

            return null;
        }
    }

    private PointF getPivotPoint(MotionEvent event) {
        // Pivots on the two-finger midpoint when it lies on the layer, otherwise on the layer's
        // mapped center.
        PointF touchPoint = this.getPointerMidpoint(event);
        return this.hitTestLayer(this.currentLayer, touchPoint.x, touchPoint.y) ? touchPoint : this.currentLayer.getMappedCenter();
    }

    protected ILayer findTouchedLayer() {
        // The selected layer wins when hit, so overlapping layers do not steal a tap. Next comes
        // the watermark, if hit and its `selected` flag is clear, then listed layers from the top
        // down.
        if (this.currentLayer != null && this.hitTestLayer(this.currentLayer, this.touchDownX, this.touchDownY)) {
            return this.currentLayer;
        } else if (this.watermarkLayer == null || !this.hitTestLayer(this.watermarkLayer, this.touchDownX, this.touchDownY) || this.watermarkLayer.selected) {
            for(int i = 0; i < this.layers.size(); ++i) {
                // Kind-3 and flippable layers are never picked by touch.
                if (this.layers.get(i).layerKind != 3 && !this.layers.get(i).isFlippable() && this.hitTestLayer(this.layers.get(i), this.touchDownX, this.touchDownY)) {
                    return this.layers.get(i);
                }
            }

            return null;
        } else {
            return this.watermarkLayer;
        }
    }

    protected boolean hitTestLayer(ILayer Ilayer, float touchX, float touchY) {
        // The test point goes through the shared buffer that containsPoint reads.
        this.touchCoords[0] = touchX;
        this.touchCoords[1] = touchY;
        return Ilayer.containsPoint(this.touchCoords);
    }

    protected PointF getPointerMidpoint(MotionEvent ev) {
        // Returns (0, 0) with fewer than two pointers.
        if (ev != null && ev.getPointerCount() >= 2) {
            float x0 = ev.getX(0);
            float x1 = ev.getX(1);
            float mx = (x0 + x1) / 2.0F;
            float y0 = ev.getY(0);
            float y1 = ev.getY(1);
            float my = (y0 + y1) / 2.0F;
            this.midPoint.set(mx, my);
        } else {
            this.midPoint.set(0.0F, 0.0F);
        }

        return this.midPoint;
    }

    protected PointF getTouchLayerCenter() {
        // Returns (0, 0) with no layer selected.
        if (this.currentLayer == null) {
            this.midPoint.set(0.0F, 0.0F);
            return this.midPoint;
        } else {
            this.currentLayer.mapCenter(this.midPoint, this.centerPoints, this.touchCoords);
            return this.midPoint;
        }
    }

    protected PointF getCenterPoint() {
        if (this.currentLayer == null) {
            this.layerCenter.set(0.0F, 0.0F);
            return this.layerCenter;
        } else {
            // Takes the layer's own center and maps it through tempMatrix.
            this.currentLayer.fillCenter(this.layerCenter);
            this.centerPoints[0] = this.layerCenter.x;
            this.centerPoints[1] = this.layerCenter.y;
            this.tempMatrix.mapPoints(this.touchCoords, this.centerPoints);
            this.layerCenter.set(this.touchCoords[0], this.touchCoords[1]);
            return this.layerCenter;
        }
    }

    private float getLayerWidth() {
        // Each of these reads the current layer through tempMatrix, and returns 0 with no
        // selection.
        return this.currentLayer == null ? 0.0F : this.currentLayer.getWidthWithMatrix(this.tempMatrix);
    }

    private float getLayerHeight() {
        return this.currentLayer == null ? 0.0F : this.currentLayer.getHeightWithMatrix(this.tempMatrix);
    }

    private float getLayerRotation() {
        return this.currentLayer == null ? 0.0F : this.currentLayer.getRotationOf(this.tempMatrix);
    }

    protected float getTwoFingerAngle(MotionEvent ev) {
        float angle = 0.0F;
        if (ev != null && ev.getPointerCount() >= 2) {
            angle = this.calcAngle(ev.getX(0), ev.getY(0), ev.getX(1), ev.getY(1));
        }

        return angle;
    }

    protected float calcAngle(float x1, float y1, float x2, float y2) {
        // Degrees from atan2, in −180..180. Points (10, 0) and (0, 0) give 0, and (0, 10) and (0,
        // 0) give 90.
        double delta_x = (double)(x1 - x2);
        double delta_y = (double)(y1 - y2);
        double angle = Math.atan2(delta_y, delta_x);
        return (float)Math.toDegrees(angle);
    }

    protected float getTwoFingerDistance(MotionEvent ev) {
        float distance = 0.0F;
        // Returns 0 with fewer than two pointers. A later division by startDistance then uses 0.
        if (ev != null && ev.getPointerCount() >= 2) {
            distance = this.calcDistance(ev.getX(0), ev.getY(0), ev.getX(1), ev.getY(1));
        }

        return distance;
    }

    protected float calcDistance(float x1, float y1, float x2, float y2) {
        double x = (double)(x1 - x2);
        double y = (double)(y1 - y2);
        return (float)Math.sqrt(x * x + y * y);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    public Bitmap getGraffitiBitmap() {
        // Captures the whole view, including anything already drawn this frame, as a bitmap for
        // the preview.
        this.setDrawingCacheEnabled(true);
        this.buildDrawingCache(true);
        return this.getDrawingCache(true);
    }

    private void initMetrics() {
        // Preview sizes come from dimension resources and margins from dp values. The right-side
        // preview is placed using the screen width, not the view width.
        this.screenWidth = this.getResources().getDisplayMetrics().widthPixels;
        this.previewPadding = ScreenUtils.dp2px(this.getContext(), 2.0F);
        this.previewMarginX = ScreenUtils.dp2px(this.getContext(), 20.0F);
        this.previewMarginY = ScreenUtils.dp2px(this.getContext(), 20.0F);
        this.previewWidth = this.getResources().getDimension(com.ptu.photoeditor.R.dimen.cut_edit_preview_width);
        this.previewHeight = this.getResources().getDimension(com.ptu.photoeditor.R.dimen.cut_edit_preview_height);
        // Initial 2× zoom; drawGraffitiPreview replaces it every frame.
        this.graffitiMatrix.setScale(2.0F, 2.0F);
        if (this.bgPaint == null) {
            this.bgPaint = new Paint();
            this.bgPaint.setColor(-1);
        }

    }

    // The magnified preview moves to the right side when the touch is in the top-left quarter.
    private void updatePreviewSide(float x, float y) {
        this.previewOnLeft = x < this.getWidth() / 2.0 && y < this.getHeight() / 2.0;
    }

    private void drawGraffitiPreview(Canvas canvas) {
        // Shown only while the drawing point is raised and at least half a pen size inside every
        // edge of the view.
        if (this.scrollOffset != 0 && !((double)this.lastX <= (double)this.penSize / 2.0D) && !((double)this.lastX >= (double)this.getWidth() - (double)this.penSize / 2.0D) && !((double)this.pointY <= (double)this.penSize / 2.0D) && !((double)this.pointY >= (double)this.getHeight() - (double)this.penSize / 2.0D)) {
            Bitmap previewBitmap = this.getGraffitiBitmap();
            if (previewBitmap != null) {
                int i;
                // A white frame is drawn first, then an inner rectangle filled by the 2× shader.
                if (!this.previewOnLeft) {
                    i = this.previewMarginX;
                    int top = this.previewMarginY;
                    canvas.drawRect((float)i, (float)top, this.previewWidth + (float)i, this.previewHeight + (float)top, this.bgPaint);
                    this.graffitiShader = new BitmapShader(previewBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
                    Paint dstPaint = new Paint();
                    dstPaint.setShader(this.graffitiShader);
                    this.graffitiMatrix.reset();
                    // The pivot puts the drawing point at the preview's center. With lastX 300,
                    // preview width 200 and margin 60, the pivot x is 440, and 300 maps to 440 + 2
                    // × (300 − 440) = 160, the box center 60 + 100.
                    this.graffitiMatrix.postScale(2.0F, 2.0F, this.lastX * 2.0F - this.previewWidth / 2.0F - (float)this.previewMarginX, this.pointY * 2.0F - this.previewHeight / 2.0F - (float)this.previewMarginY);
                    dstPaint.getShader().setLocalMatrix(this.graffitiMatrix);
                    // The padding leaves the white frame visible around the magnified image.
                    canvas.drawRect((float)(this.previewMarginX + this.previewPadding), (float)(this.previewMarginY + this.previewPadding), this.previewWidth - (float)this.previewPadding + (float)this.previewMarginX, this.previewHeight - (float)this.previewPadding + (float)this.previewMarginY, dstPaint);
                } else {
                    i = this.screenWidth;
                    float left = (float)i - this.previewWidth;
                    int marginX = this.previewMarginX;
                    int top = this.previewMarginY;
                    canvas.drawRect(left - (float)marginX, (float)top, (float)(i - marginX), this.previewHeight + (float)top, this.bgPaint);
                    this.graffitiShader = new BitmapShader(previewBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
                    Paint dstPaint = new Paint();
                    dstPaint.setShader(this.graffitiShader);
                    this.graffitiMatrix.reset();
                    // Same centering, against a box placed previewWidth plus the margin in from
                    // the screen's right edge.
                    this.graffitiMatrix.postScale(2.0F, 2.0F, this.lastX * 2.0F + this.previewWidth / 2.0F - (float)(this.screenWidth - this.previewMarginX), this.pointY * 2.0F - this.previewHeight / 2.0F - (float)this.previewMarginY);
                    dstPaint.getShader().setLocalMatrix(this.graffitiMatrix);
                    canvas.drawRect((float)this.screenWidth - this.previewWidth - (float)this.previewMarginX + (float)this.previewPadding, (float)(this.previewMarginY + this.previewPadding), (float)(this.screenWidth - this.previewMarginX - this.previewPadding), this.previewHeight - (float)this.previewPadding + (float)this.previewMarginY, dstPaint);
                }

            }
        }
    }

    @Override
    public void flipLayerBitmap() {
        this.flipLayer(this.currentLayer);
    }

    public void flipLayer(ILayer Ilayer) {
        if (Ilayer != null) {
            // Replaces the layer's bitmap with a mirrored copy. A group's mask is mirrored the
            // same way, so it keeps matching.
            Bitmap bitmap = Ilayer.getMaskBitmap();
            if (bitmap != null) {
                Ilayer.onBitmapSet(this.flipBitmap(bitmap));
            }

            if (Ilayer instanceof LayerGroup) {
                MaskLayer mask = ((LayerGroup)Ilayer).getMask();
                if (mask != null) {
                    mask.onBitmapSet(this.flipBitmap(mask.getMaskBitmap()));
                }
            }

            if (this.layerListener != null) {
                this.layerListener.onLayerFlipped(Ilayer);
            }

            this.invalidate();
        }

    }

    private Bitmap flipBitmap(Bitmap source) {
        // Mirrors horizontally: scale x by −1, then shift by the width. With a width of 100, x 10
        // lands at 90.
        Bitmap flipBitmap = source.copy(source.getConfig(), true);
        Matrix matrix = new Matrix();
        matrix.setScale(-1.0F, 1.0F);
        matrix.postTranslate((float)source.getWidth(), 0.0F);
        Canvas canvas = new Canvas(flipBitmap);
        // The copy is cleared first so the unflipped pixels do not show through transparent areas.
        canvas.drawColor(0, PorterDuff.Mode.CLEAR);
        canvas.drawBitmap(source, matrix, new Paint());
        return flipBitmap;
    }

    public boolean removeLayerAndNotify(ILayer Ilayer) {
        // Unlike removeLayer, this tells the listener about the removal.
        if (this.layers.contains(Ilayer)) {
            this.layers.remove(Ilayer);
            if (this.layerListener != null) {
                this.layerListener.onLayerRemoved(Ilayer);
            }

            if (this.currentLayer == Ilayer) {
                this.currentLayer = null;
                this.setSelectMode(0);
            }

            this.invalidate();
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean removeLayer(ILayer Ilayer) {
        // The background mask is dropped and the view goes back to background mode. A group's mask
        // is detached from the group whose id matches its group id, and that group is selected.
        if (Ilayer instanceof MaskLayer) {
            MaskLayer mask = (MaskLayer)Ilayer;
            if (this.maskLayer == Ilayer) {
                this.maskLayer = null;
                this.currentLayer = null;
                this.setSelectMode(2);
                this.invalidate();
                return true;
            } else {
                int groupId = mask.getGroupId();

                for (ILayer layer : this.layers) {
                    if (layer.getLayerId() == groupId) {
                        if (layer instanceof LayerGroup) {
                            LayerGroup group = (LayerGroup)layer;
                            group.setMaskLayer((MaskLayer) null);
                            this.currentLayer = layer;
                            this.invalidate();
                        }

                        // Returns true once an id matches, even if the matching layer is not a
                        // group.
                        return true;
                    }
                }

                return false;
            }
        } else if (this.layers.contains(Ilayer)) {
            this.layers.remove(Ilayer);
            if (this.currentLayer == Ilayer) {
                this.currentLayer = null;
                this.setSelectMode(0);
            }

            this.invalidate();
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean removeSelectedLayer() {
        // A mask layer is only marked selected and reported as removed. Any other layer goes
        // through removeLayerAndNotify, which returns false when nothing is selected.
        if (this.currentLayer instanceof MaskLayer) {
            this.currentLayer.setSelected(true);
            if (this.layerListener != null) {
                this.layerListener.onLayerRemoved(this.currentLayer);
            }

            this.invalidate();
            return true;
        } else {
            return this.removeLayerAndNotify(this.currentLayer);
        }
    }

    @Override
    public void unlockLayer(ILayer Ilayer) {
        // Releasing the background mask clears it and the selection.
        if (Ilayer == this.maskLayer) {
            this.maskLayer = null;
            this.currentLayer = null;
            this.setSelectMode(0);
            this.invalidate();
        }

        if (Ilayer instanceof MaskLayer) {
            int groupId = Ilayer.getGroupId();
            ILayer upperGroup = null;
            if (groupId != 0) {
                // Finds the group by id, with the last match winning, and reattaches the mask to
                // it.
                for (ILayer layer : this.layers) {
                    if (layer.getLayerId() == groupId) {
                        upperGroup = layer;
                    }
                }
            }

            if (upperGroup instanceof LayerGroup) {
                ((LayerGroup)upperGroup).setMaskLayer((MaskLayer)Ilayer);
                this.currentLayer = upperGroup;
                this.setSelectMode(1);
                this.invalidate();
            }
        }

    }

    @Override
    public void notifyRedo() {
        if (this.layerListener != null) {
            this.layerListener.onRedo();
        }

    }

    /** A listed layer, the background mask and the watermark are this view's to handle. */
    @Override
    public boolean canHandleLayer(ILayer layer) {
        return layer != null && (this.layers.contains(layer) || layer == this.maskLayer || layer == this.watermarkLayer);
    }

    @Override
    public boolean trySelectLayer(ILayer Ilayer) {
        // Null clears the selection and returns false.
        if (Ilayer == null) {
            this.currentLayer = null;
            this.setSelectMode(0);
            this.invalidate();
            return false;
        } else if (Ilayer != this.maskLayer && Ilayer != this.watermarkLayer) {
            int groupId = Ilayer.getGroupId();

            for (ILayer l : this.layers) {
                if (l == Ilayer) {
                    this.currentLayer = Ilayer;
                    this.setSelectMode(1);
                    this.invalidate();
                    return true;
                }

                if (l.getLayerId() == groupId) {
                    this.currentLayer = Ilayer;
                    this.setSelectMode(1);
                    this.invalidate();
                    return true;
                }
            }

            this.currentLayer = null;
            this.setSelectMode(0);
            this.invalidate();
            return false;
        } else {
            // The background mask and the watermark are always selectable.
            this.currentLayer = Ilayer;
            this.setSelectMode(1);
            this.invalidate();
            return true;
        }
    }

    @Override
    public void onDetachLayers() {
        // Drops every layer and lets the selected one run onUpdate before it is forgotten.
        this.layers.clear();
        if (this.currentLayer != null) {
            this.currentLayer.onUpdate();
            this.currentLayer = null;
        }

        this.setSelectMode(0);
        this.postInvalidate();
    }

    @Override
    public void clearSelectionAndEffectsLayer() {
        // Clears the selection first.
        this.trySelectLayer((ILayer)null);
        int i = 0;

        for(int size = this.layers.size(); i < size; ++i) {
            ILayer Ilayer = this.layers.get(i);
            if (Ilayer.layerKind == 3) {
                this.layers.remove(Ilayer);
                // Only the first kind-3 layer is removed. The break keeps the loop, whose
                // size was cached, from reading past the shortened list.
                break;
            }
        }

        this.invalidate();
    }

    @Override
    public StickerEditView addLayer(ILayer Ilayer, int position, float scale) {
        // Before layout the insert is posted to the message queue, because placement reads the
        // view size and sticker clip rect.
        if (ViewCompat.isLaidOut(this)) {
            this.insertLayer(Ilayer, position, scale);
        } else {
            this.post(() -> {
                this.insertLayerDeferred(Ilayer, position, scale);
            });
        }

        return this;
    }

    private void insertLayerDeferred(ILayer Ilayer, int position, float scale) {
        this.insertLayer(Ilayer, position, scale);
    }

    @Override
    public LayerGroup getCurrentEffectsSticker() {
        // First kind-3 entry that is a LayerGroup, or null.
        if (this.layers != null) {
            for (ILayer Ilayer : this.layers) {
                if (Ilayer.layerKind == 3 && Ilayer instanceof LayerGroup) {
                    return (LayerGroup)Ilayer;
                }
            }
        }

        return null;
    }

    @Override
    public ILayer getWatermarkLayer() {
        return this.watermarkLayer;
    }

    @Override
    public WatermarkLayer addCutoutSticker(Bitmap source, boolean isSticker, boolean needSelect, WatermarkBean watermarkBean, boolean isDefault) {
        // Reuses one watermark layer and clears its `selected` flag so it is drawn again.
        if (this.watermarkLayer == null) {
            this.watermarkLayer = new WatermarkLayer(new BackgroundLayerElement(), source);
        } else {
            this.watermarkLayer.setSelected(false);
            this.watermarkLayer.onBitmapSet(source);
        }

        if (watermarkBean != null) {
            this.watermarkLayer.setWatermark(watermarkBean, isDefault);
            this.watermarkLayer.getTarget().setWatermarkBean(watermarkBean);
        }

        // Kind 4 for a sticker watermark, 5 otherwise.
        this.watermarkLayer.layerKind = isSticker ? 4 : 5;
        if (needSelect) {
            this.currentLayer = this.watermarkLayer;
        }

        // Layer mode is set even when the watermark is not selected.
        this.setSelectMode(1);
        this.invalidate();
        return this.watermarkLayer;
    }

    @Override
    public void commitChanges() {
        if (this.watermarkLayer != null) {
            this.watermarkLayer.applyChanges();
            this.invalidate();
        }

    }

    @Override
    public boolean isEditing() {
        // Sets the watermark's `selected` flag, which stops it being drawn, and resets its
        // position. Returns true only if the flag was clear before.
        if (this.watermarkLayer != null && !this.watermarkLayer.selected) {
            this.watermarkLayer.setSelected(true);
            this.watermarkLayer.resetPosition();
            this.invalidate();
            return true;
        } else {
            return false;
        }
    }

    @Override
    public ILayer getBackgroundLayerMask() {
        return this.maskLayer;
    }

    @Override
    public void setBackgroundLayerMask(final MaskLayer backgroundLayer) {
        // If the old mask was selected, the selection moves to the new one.
        if (this.currentLayer == this.maskLayer) {
            this.currentLayer = backgroundLayer;
        }

        this.maskLayer = backgroundLayer;
    }

    @Override
    public MaskLayer addSticker(Bitmap source) {
        // The first mask wraps a layer built from the background bitmap and the current image
        // matrix, so it lines up with the image. Later calls only swap its mask bitmap.
        if (this.maskLayer == null) {
            BitmapLayer maskFirstLayer = new BitmapLayer(new BackgroundLayerElement(), this.backgroundBitmap);
            maskFirstLayer.getTarget().bitmapKey = this.getBackgroundBitmapToCacheKey();
            maskFirstLayer.setMatrix(this.getImageMatrix());
            this.maskLayer = new MaskLayer(maskFirstLayer, new BackgroundLayerElement(), source);
        } else {
            this.maskLayer.setMaskBitmap(source);
            this.maskLayer.setSelected(false);
        }

        // Starts from identity, centres the mask, then fits it to the sticker area.
        this.maskLayer.getMatrix().reset();
        this.placeLayer(this.maskLayer, 1);
        Rect rect = this.getStickerClipRect();
        // Fits inside the clip rect about the view center. A 1000×800 area and a 500×500 source
        // give min(2, 1.6) = 1.6.
        if (rect.width() != 0) {
            float centerX = 1.0F * (float)rect.width();
            float centerY = 1.0F * (float)rect.height();
            float w = centerX / (float)source.getWidth();
            float h = centerY / (float)source.getHeight();
            float scale = Math.min(w, h);
            this.maskLayer.getMatrix().postScale(scale, scale, (float)(this.getWidth() / 2), (float)(this.getHeight() / 2));
        }

        this.currentLayer = this.maskLayer;
        this.setSelectMode(1);
        this.invalidate();
        return this.maskLayer;
    }

    @Override
    public MaskLayer addStickerFromSource(LayerGroup cutoutSticker, Bitmap source) {
        // Adds the mask to the given group, selects it, and centres and fits it like addSticker;
        // returns null if either argument is null.
        if (cutoutSticker != null && source != null) {
            MaskLayer mask = cutoutSticker.addMask(source);
            this.currentLayer = mask;
            this.placeLayer(mask, 1);
            Rect rect = this.getStickerClipRect();
            if (rect.width() != 0) {
                float centerX = 1.0F * (float)rect.width();
                float centerY = 1.0F * (float)rect.height();
                float w = centerX / (float)source.getWidth();
                float h = centerY / (float)source.getHeight();
                float scale = Math.min(w, h);
                mask.getMatrix().postScale(scale, scale, (float)(this.getWidth() / 2), (float)(this.getHeight() / 2));
            }

            this.invalidate();
            return mask;
        } else {
            return null;
        }
    }

    @Override
    public StickerEditView addLayerAndSelect(ILayer ILayer) {
        // Flippable layers are added without being selected, yet the mode still becomes 1.
        if (!ILayer.isFlippable()) {
            this.currentLayer = ILayer;
        }

        boolean isEffect = false;
        int effectIndex = 0;

        // The new layer goes just below the first kind-3 layer in paint order, or to the top when
        // there is none.
        for(int i = 0; i < this.layers.size(); ++i) {
            if (this.layers.get(i).layerKind == 3) {
                isEffect = true;
                effectIndex = i;
                break;
            }
        }

        if (isEffect) {
            this.layers.add(effectIndex + 1, ILayer);
        } else {
            this.layers.add(0, ILayer);
        }

        this.setSelectMode(1);
        if (this.layerListener != null) {
            this.layerListener.onLayerSelected(ILayer);
        }

        this.invalidate();
        return this;
    }

    public StickerView addLayerToList(ILayer Ilayer, boolean isEffects) {
        if (isEffects) {
            int effectIndex = -1;

            for(int i = 0; i < this.layers.size(); ++i) {
                if (this.layers.get(i).layerKind == 3) {
                    effectIndex = i;
                    break;
                }
            }

            // With no kind-3 layer, effectIndex + 1 is 0, so effects go to the top.
            this.layers.add(effectIndex + 1, Ilayer);
            return this;
        } else {
            // Appended at the end, which paints first, at the bottom of the stack.
            this.layers.add(Ilayer);
            return this;
        }
    }

    @Override
    public StickerEditView insertLayerAt(ILayer Ilayer, int index) {
        // An out-of-range index inserts at 0. No redraw is requested here.
        if (!Ilayer.isFlippable()) {
            this.currentLayer = Ilayer;
        }

        if (index >= 0 && index <= this.layers.size()) {
            this.layers.add(index, Ilayer);
        } else {
            this.layers.add(0, Ilayer);
        }

        this.setSelectMode(1);
        return this;
    }

    protected void insertLayer(ILayer Ilayer, int position, float scale) {
        boolean isEffect = false;
        int effectIndex = 0;
        // Flag 32 picks a random size and slot along the bottom of the sticker area, and ignores
        // `scale`. Without a laid-out clip rect the layer keeps its matrix.
        if ((position & 32) > 0) {
            Rect rect = this.getStickerClipRect();
            if (rect.width() != 0) {
                // One random draw, s in 0..99, picks both the size and the slot.
                int s = (new Random()).nextInt(100);
                float stickerWidth;
                float stickerHeight;
                // The side is 40–60 % of the longer side of the area. For a 1000×800 area and s =
                // 50: 1000 × 0.4 + 1000 × 0.2 × 0.5 = 500.
                if (rect.height() > rect.width()) {
                    stickerWidth = (float)rect.height() * this.heightRatioLow + (float)rect.height() * (this.heightRatioHigh - this.heightRatioLow) * (float)s / 100.0F;
                    stickerHeight = stickerWidth;
                } else {
                    stickerWidth = (float)rect.width() * this.widthRatioLow + (float)rect.width() * (this.widthRatioHigh - this.widthRatioLow) * (float)s / 100.0F;
                    stickerHeight = stickerWidth;
                }

                // Fits the layer inside a square of that side.
                float w = stickerWidth / (float)Ilayer.getWidth();
                float h = stickerHeight / (float)Ilayer.getHeight();
                float factor = Math.min(w, h);
                // s % 3 centres the layer at one third, one half or two thirds of the width.
                int x = s % 3;
                float dx = 0.0F;
                Ilayer.getMatrix().postScale(factor, factor, 0.0F, 0.0F);
                switch (x) {
                    case 0:
                        dx = (float)rect.left + (float)rect.width() / 3.0F - (float)Ilayer.getWidth() * factor / 2.0F;
                        break;
                    case 1:
                        dx = (float)rect.left + (float)rect.width() / 2.0F - (float)Ilayer.getWidth() * factor / 2.0F;
                        break;
                    case 2:
                        dx = (float)rect.left + (float)rect.width() * 2.0F / 3.0F - (float)Ilayer.getWidth() * factor / 2.0F;
                }

                // Aligns the layer's bottom with the sticker area's bottom.
                float dy = (float)(rect.top + rect.height()) - (float)Ilayer.getHeight() * factor;
                Ilayer.getMatrix().postTranslate(dx, dy);
            }
        } else {
            // Otherwise the position flags place it first, then it is scaled to a standard size
            // about the view center.
            this.placeLayer(Ilayer, position);
            float factor;
            // Kind 1 fits a cut-out size dimension; other kinds fit the sticker size dimension,
            // keeping aspect.
            if (Ilayer.layerKind == 1) {
                factor = this.getResources().getDimension(com.ptu.photoeditor.R.dimen.cutout_sticker_size) / (float)Ilayer.getWidth();
                float h = this.getResources().getDimension(com.ptu.photoeditor.R.dimen.cutout_sticker_size) / (float)Ilayer.getHeight();
                factor = h < factor ? h : factor;
            } else {
                factor = this.getResources().getDimension(com.ellevan.edit.R.dimen.edit_sticker_size) / (float)Ilayer.getWidth();
                float h = this.getResources().getDimension(com.ellevan.edit.R.dimen.edit_sticker_size) / (float)Ilayer.getHeight();
                factor = h < factor ? h : factor;
            }

            // A non-zero scale argument replaces the computed fit.
            if (scale != 0.0F) {
                factor = scale;
            }

            Ilayer.getMatrix().postScale(factor, factor, (float)(this.getWidth() / 2), (float)(this.getHeight() / 2));
        }

        // Flippable layers are inserted without being selected.
        if (!Ilayer.isFlippable()) {
            this.currentLayer = Ilayer;
        }

        this.setSelectMode(1);
        ILayer effectSticker = null;

        for(int i = 0; i < this.layers.size(); ++i) {
            effectSticker = this.layers.get(i);
            if (effectSticker.layerKind == 3) {
                isEffect = true;
                effectIndex = i;
                break;
            }
        }

        // Only one kind-3 layer is kept: a new one takes the old one's index. Other layers
        // go directly after it, just under it in paint order, or to index 0 when there is none.
        if (Ilayer.layerKind == 3) {
            if (isEffect) {
                this.layers.remove(effectSticker);
                this.layers.add(effectIndex, Ilayer);
            } else {
                this.layers.add(0, Ilayer);
            }

            this.currentEffectsLayer = Ilayer;
        } else if (isEffect) {
            this.layers.add(effectIndex + 1, Ilayer);
        } else {
            this.layers.add(0, Ilayer);
        }

        if (this.layerListener != null) {
            this.layerListener.onLayerSelected(Ilayer);
        }

        this.invalidate();
    }

    @Override
    public void selectEffectsLayer() {
        if (this.currentEffectsLayer != null) {
            // With no effects layer remembered, the first kind-3 group is selected without
            // changing the selection mode.
            this.trySelectLayer(this.currentEffectsLayer);
        } else {
            this.currentEffectsLayer = this.getCurrentEffectsSticker();
            this.currentLayer = this.currentEffectsLayer;
            this.invalidate();
        }

    }

    // Flags 2/16 put the layer at a quarter / three quarters of the free height, 4/8 do the same horizontally.
    protected void placeLayer(ILayer Ilayer, int direction) {
        // With a 1000 px view and a 200 px layer, the free space is 800: flag 4 gives x 200, flag
        // 8 gives 600, and no flag gives 400.
        float w = (float)this.getWidth();
        float h = (float)this.getHeight();
        float offsetX = w - (float)Ilayer.getWidth();
        float offsetY = h - (float)Ilayer.getHeight();
        float transY = (direction & 2) > 0 ? offsetY / 4.0F : (direction & 16) > 0 ? offsetY * 0.75F : offsetY / 2.0F;
        float transX = (direction & 4) > 0 ? offsetX / 4.0F : (direction & 8) > 0 ? offsetX * 0.75F : offsetX / 2.0F;
        Ilayer.getMatrix().postTranslate(transX, transY);
    }

    @Override
    public void fitLayerWidthToImageBottom(ILayer Ilayer) {
        // Resets the matrix, scales the layer to the image's displayed width, and rests its bottom
        // on the image's bottom. A 1000×1500 image and a 500×100 layer give ratio 2 and a y offset
        // of 1500 − 200 = 1300.
        RectF bounds = this.getDisplayRect();
        Ilayer.getMatrix().reset();
        float bit_width = bounds.width();
        float bit_height = bounds.height();
        float buttomPaddingHeight = (float)Ilayer.getHeight();
        float bitmap_width = (float)Ilayer.getWidth();
        float ratio_initial = bit_width / bitmap_width;
        Ilayer.getMatrix().postScale(ratio_initial, ratio_initial);
        Ilayer.getMatrix().postTranslate(bounds.left, bounds.top);
        Ilayer.getMatrix().postTranslate(0.0F, bit_height - buttomPaddingHeight * ratio_initial);
    }

    @Override
    public void matchLayerScaleToImage(ILayer Ilayer) {
        // Scales about the layer's center by the ratio of the two matrices' value-0 entries. An
        // image at 0.5 and a layer at 1.25 give a factor of 0.4.
        float sx = this.getMatrixValue(this.getImageMatrix(), 0);
        PointF pivot = Ilayer.getMappedCenter();
        float dx = this.getMatrixValue(Ilayer.getMatrix(), 0);
        Ilayer.getMatrix().postScale(sx / dx, sx / dx, pivot.x, pivot.y);
    }

    @Override
    public void alignLayerLeft(ILayer Ilayer) {
        // Rebuilds the matrix as translate plus uniform scale about the same point, which drops
        // any rotation. The left edge is placed at the image's left while y is kept.
        RectF bounds = this.getDisplayRect();
        float sx = this.getMatrixValue(Ilayer.getMatrix(), 0);
        float y = this.getMatrixValue(Ilayer.getMatrix(), 5);
        Ilayer.getMatrix().setTranslate(bounds.left, y);
        Ilayer.getMatrix().postScale(sx, sx, bounds.left, y);
    }

    @Override
    public void alignLayerTop(ILayer Ilayer) {
        RectF bounds = this.getDisplayRect();
        float sx = this.getMatrixValue(Ilayer.getMatrix(), 0);
        float x = this.getMatrixValue(Ilayer.getMatrix(), 2);
        // Same rebuild as alignLayerLeft, keeping the x translation (index 2) and moving the top
        // edge to the image's top.
        Ilayer.getMatrix().setTranslate(x, bounds.top);
        Ilayer.getMatrix().postScale(sx, sx, x, bounds.top);
    }

    @Override
    public void alignLayerRight(ILayer Ilayer) {
        // Puts the right edge on the image's right: x is the right bound minus the scaled width.
        RectF bounds = this.getDisplayRect();
        float sx = this.getMatrixValue(Ilayer.getMatrix(), 0);
        float y = this.getMatrixValue(Ilayer.getMatrix(), 5);
        float iconHeight = (float)Ilayer.getWidth();
        float x = bounds.right - iconHeight * sx;
        Ilayer.getMatrix().setTranslate(x, y);
        Ilayer.getMatrix().postScale(sx, sx, x, y);
    }

    @Override
    public void alignLayerBottom(ILayer Ilayer) {
        // Puts the bottom edge on the image's bottom, keeping x.
        RectF bounds = this.getDisplayRect();
        float sx = this.getMatrixValue(Ilayer.getMatrix(), 0);
        float x = this.getMatrixValue(Ilayer.getMatrix(), 2);
        float iconHeight = (float)Ilayer.getHeight();
        float y = bounds.bottom - iconHeight * sx;
        Ilayer.getMatrix().setTranslate(x, y);
        Ilayer.getMatrix().postScale(sx, sx, x, y);
    }

    public void mapLayerPoints(ILayer Ilayer, float[] dst) {
        // With no layer, all eight values are zero.
        if (Ilayer == null) {
            Arrays.fill(dst, 0.0F);
        } else {
            Ilayer.fillBoundsCorners(this.scratchPoints);
            Ilayer.mapPoints(dst, this.scratchPoints);
        }
    }

    @Override
    public int getStickerCount() {
        return this.layers.size();
    }

    @Override
    public int indexOfLayer(ILayer Ilayer) {
        return Ilayer == null ? -1 : this.layers.indexOf(Ilayer);
    }

    public boolean isLocked() {
        return this.editingDisabled;
    }

    @Override
    public StickerEditView setLayersLocked(boolean editingDisabled) {
        // Editing-disabled state, read back through isLocked.
        this.editingDisabled = editingDisabled;
        this.invalidate();
        return this;
    }

    public int getMinClickDelayTime() {
        return this.minClickDelay;
    }

    @Override
    public StickerEditView setInteractive(boolean interactive) {
        this.postInvalidateFlag = interactive;
        this.postInvalidate();
        return this;
    }

    @Override
    public StickerEditView setLayerOperationListener(LayerOperationListener listener) {
        this.layerListener = listener;
        return this;
    }

    @Override
    public LayerOperationListener getLayerOperationListener() {
        return this.layerListener;
    }

    @Override
    public ILayer getHandingGroupLayer() {
        // If the selected layer belongs to a listed group, the group is returned; otherwise the
        // layer itself.
        if (this.currentLayer != null) {
            int groupId = this.currentLayer.getGroupId();
            if (groupId != 0) {
                for (ILayer Ilayer : this.layers) {
                    if (Ilayer.getLayerId() == groupId) {
                        return Ilayer;
                    }
                }
            }
        }

        return this.currentLayer;
    }

    @Override
    public ILayer getMainFlaggedLayer() {
        // Assumes every listed layer has a target.
        for (ILayer Ilayer : this.layers) {
            if (Ilayer.getTarget().mainFlag == 1) {
                return Ilayer;
            }
        }

        return null;
    }

    @Override
    public ILayer getHandingLayer() {
        return this.currentLayer;
    }

    @Override
    public LayerGroup getMainCutoutSticker() {
        LayerGroup container = null;

        // A main-flagged group wins outright; otherwise the first group of type 1 (a cut-out) found
        // is returned. Flippable layers are ignored.
        for (ILayer Ilayer : this.layers) {
            if (Ilayer instanceof LayerGroup && !Ilayer.isFlippable()) {
                BackgroundLayerElement target = Ilayer.getTarget();
                if (target.mainFlag == 1) {
                    return (LayerGroup)Ilayer;
                }

                if (container == null && target.type == 1) {
                    container = (LayerGroup)Ilayer;
                }
            }
        }

        return container;
    }

    @Override
    public List<ILayer> getLayersList() {
        // Returns the internal list itself, so changes made through it change drawing and hit
        // testing.
        return this.layers;
    }

    /**
     * Names for the touchState values. Source retention keeps them as plain ints at run time.
     */
    @Retention(RetentionPolicy.SOURCE)
    protected @interface ActionMode {
        int NONE = 0;
        int DRAG = 1;
        int ZOOM_WITH_TWO_FINGER = 2;
        int ICON = 3;
        int CLICK = 4;
    }
}
