/*
 * Turns a story template into an editable canvas. Each template layer gets a StickerInfo in
 * layerInfos holding its screen bounds, rotation and renderer. Editable image layers also get an
 * AnimationParser child view, and text layers get a StoryTextView overlay. setTemplate must run
 * first: it decodes layers into screen coordinates using the scale and padding from adjustPadding,
 * then after a short delay selects a layer and seeds the EditHistory. draw paints the background,
 * then the layers clipped to canvasRect, then the selection frame and corner icons. Touches go
 * from dispatchTouchEvent into a GestureDetector that selects, moves or edits layers, and they are
 * also forwarded to children. syncTemplate writes edits back into the template, and
 * applyTextCommand and applyImageCommand replay recorded operations.
 */
package com.ellevan.edit.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;

import com.ellevan.bean.FrameData;
import com.ellevan.bean.Layer;
import com.ellevan.bean.StoryTemplate;
import com.ellevan.bean.TextStyle;
import com.ellevan.edit.R;
import com.ellevan.edit.ui.sticker.BitmapStickerRenderer;
import com.ellevan.edit.ui.sticker.EditIconFunction;
import com.ellevan.edit.ui.sticker.FrameStickerRenderer;
import com.ellevan.edit.ui.sticker.StickerInfo;
import com.ellevan.edit.ui.sticker.TextStickerDrawable;
import com.ellevan.edit.widget.ClearLayerTapListener;
import com.ellevan.edit.widget.EditLayerTapListener;
import com.ellevan.edit.widget.FlingListener;
import com.ellevan.edit.widget.LongPressListener;
import com.ellevan.edit.widget.SelectLayerTapListener;
import com.ellevan.edit.widget.StoryTextView;

import defPackage.AnimationParser;
import defPackage.TypefaceCache;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import quanodor.BitmapLoader;
import quanodor.ColorFilterFactory;
import quanodor.EditHistory;
import quanodor.EditOperation;
import quanodor.EditRendererBean;
import quanodor.FilterManager;
import quanodor.ImageLayer;
import quanodor.LayerRenderer;
import quanodor.LayerEditListener;
import quanodor.ScreenUtils;
import quanodor.StoryGestureListener;
import quanodor.TextLayer;

/**
 * Implements OnRedrawListener so every AnimationParser child created in initLayers can ask this
 * view to repaint through onImageInvalidated.
 */
public class StoryEditCanvasView extends FrameLayout implements AnimationParser.OnRedrawListener {

    /**
     * 控制模板编辑回调
     */
    private LayerEditListener layerEditListener;

    private final boolean editable=true;

    private final String logTag = "storyEdit";

    /**
     * Kept from setTemplate; syncTemplate writes the edited state back into this same object and
     * returns it.
     */
    private StoryTemplate template;

    //初始化的操作缓存
    private EditHistory commandManager;
    /**
     * 模板缩放的比例
     */
    private float scale;
    /**
     * 边距
     */
    private float paddingLeft;
    /**
     * Pixel offsets from the view edges to canvasRect, set by adjustPadding. Right and bottom
     * always equal left and top. decodeLayerInfo adds them to scaled template bounds, and
     * syncTemplate subtracts them again.
     */
    private float paddingTop;
    private float paddingRight;
    private float paddingBottom;

    /**
     * 当前编辑操作的图层
     */
    private Layer currentLayer;

    /**
     * 编辑区域的背景颜色
     */
    private int canvasBackgroundColor;
    /**
     * 模板的背景颜色
     */
    private int templateBackgroundColor;

    //绘制的工具
    private Paint fillPaint = new Paint();
    /**
     * Dashed stroke shared by the selected layer's frame and by the outline of the whole
     * canvasRect when nothing is selected.
     */
    private Paint strokePaint=new Paint();
    private Paint bitmapPaint=new Paint();
    /**
     * Overwritten in initView with the resource color before strokePaint is configured.
     */
    private int borderColor=0;

    private float borderWidth;
    /**
     * Used as the icon size, as the margin that adjustPadding reserves on every side of the
     * template, and as the base of the hit radius in findIconAt.
     */
    private float iconSize;
    //添加图片的标志
    private Drawable addImageDrawable;

    //模板/图层的编辑区域
    private RectF canvasRect = new RectF();
    //图层绘制的缓存的配置信息
    private FilterManager rendererCache;
    //要绘制的图层集合
    private List<Layer> layers;
    //是否需要解码图片
    private boolean needLoadBitmap=true;

    /**
     * 通过StickerInfo保存图层的信息
     */
    private Map<Layer, StickerInfo> layerInfos = new HashMap<>();

    //绘制虚线框的线条
    private DashPathEffect dashEffect;

    //是否显示图标
    private boolean iconsEnabled = true;

    //按下的是哪个图标
    private EditIconFunction pressedIcon;

    //所有的图标（删除，编辑，缩放旋转）
    private final List<EditIconFunction> imageIcons = new ArrayList<EditIconFunction>(4);
    /**
     * Image layers get the delete and replace icons. Text layers get zoom, rotate, edit and
     * delete. The delete icon object is shared by both lists.
     */
    private final List<EditIconFunction> textIcons = new ArrayList<EditIconFunction>(4);

    //图片编辑操作的监听
    private StoryGestureListener storyGestureListener = new StoryGestureListener() {
        // Gesture callbacks from the AnimationParser children. pendingNotify makes the listener
        // hear about at most one drag and one zoom per touch sequence, because dispatchTouchEvent
        // sets it again on every ACTION_DOWN.
        @Override
        public void onImageDragged() {
            if (pendingNotify) {
                if (layerEditListener != null) {
                    layerEditListener.onLayerSubMove(currentLayer);
                }
                pendingNotify = false;
            }
        }

        // Shares the pendingNotify flag with onImageDragged, so whichever gesture comes first in a
        // touch sequence is the only one reported.
        @Override
        public void onImageZoomed() {
            if (pendingNotify) {
                if (layerEditListener != null) {
                    layerEditListener.onLayerZoom(currentLayer);
                }
                pendingNotify = false;
            }
        }
    };

    //按下时是否在编辑区域内
    private boolean touchInsideRect;

    //当前文字编辑器中的文本内容
    private String lastInputText;
    //是否在编辑文字
    private boolean isEditingText;

    //是否有改动
    private boolean needsSave;

    private LayerRenderer layerRenderer;
    private GestureDetector gestureDetector;

    //canvas画布操作的标志
    private PaintFlagsDrawFilter drawFilter = new PaintFlagsDrawFilter(0, Paint.FILTER_BITMAP_FLAG);
    /**
     * Set on ACTION_DOWN and cleared by the first move, zoom, rotate or adjust report. This keeps
     * each listener notification to once per touch sequence.
     */
    private boolean pendingNotify = false;
    /**
     * Last resize delta computed by moveCurrentLayer, already rotated into the selected layer's
     * own axes.
     */
    private float moveDeltaX=0;
    private float moveDeltaY=0;

    /**
     * 是否能够进行编辑
     */
    private boolean touchEnabled = true;

    /**
     * 是否需要初始化图层
     */
    private boolean needInit = true;
    /**
     * Receives four (x, y) corner pairs from getMatrixValues, in the order left-top, right-top,
     * right-bottom, left-bottom, as drawLayerIcons reads them.
     */
    private final float[] cornerPoints = new float[8];
    /**
     * Scratch input that the renderer fills with unmapped corners before mapPoints writes the
     * mapped result into cornerPoints.
     */
    private final float[] matrixValues = new float[8];

    /**
     * Smallest width and height in pixels that moveCurrentLayer lets a resized layer shrink to.
     */
    private final int minLayerSize = 20;

    /**
     * 圆角半径
     */
    private float[] radii =new float[8];
    /**
     * 编辑操作的标志
     */
    private int pendingOperation = -1;
    private Context context;

    public StoryEditCanvasView(Context context) {
        this(context,null);
    }

    public StoryEditCanvasView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    /**
     * All constructors end here, so initView runs once for every instance.
     */
    public StoryEditCanvasView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs,defStyleAttr);
        this.context = context;
        // Without this, FrameLayout would skip the view's own draw pass, and the overridden draw
        // would never paint the template.
        setWillNotDraw(false);
        initView();
    }

    /**
     * Must be set before the runnable posted by setTemplate runs, because that runnable calls
     * onLayerClick without a null check.
     */
    public void setOnLayerEditListener(LayerEditListener listener){
        layerEditListener =listener;
    }

    private void initView(){
        //初始化通过代码生成的编辑区域
        canvasBackgroundColor = Color.parseColor("#f2f2f2");
        // iconSize must be known before initIcons runs, since every icon copies it when created.
        iconSize = ScreenUtils.dpToPx(context,12f);
        borderWidth = ScreenUtils.dpToPx(context,1.5f);
        addImageDrawable = context.getResources().getDrawable(R.drawable.story_icon_add_img);

        //初始化图片绘制需要使用的类
        layerRenderer =new LayerRenderer();

        // The filter manager receives layerInfos and is used for all brightness and contrast work
        // on image layers.
        rendererCache =new FilterManager(layerInfos);

        // Dash pattern of 5 px drawn, then 5 px gap, for the selection frame.
        dashEffect = new DashPathEffect(new float[]{5,5},0);
        borderColor = context.getResources().getColor(R.color.color00D07A);

        //图标
        initIcons();

        strokePaint.setColor(borderColor);
        strokePaint.setStrokeWidth(borderWidth);
        strokePaint.setPathEffect(dashEffect);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setAntiAlias(true);

        bitmapPaint.setAntiAlias(true);

        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * needLoadBitmap stays true only while initLayers runs, so image files are decoded once per
     * template. Later re-decodes from adjustPadding only recompute geometry. initLayers does
     * nothing once needInit is false, and both it and adjustPadding clear that flag.
     */
    public void setTemplate(StoryTemplate template,EditHistory history) {
        this.template = template;
        this.commandManager = history;
        this.layers = template.layers;
        templateBackgroundColor = template.projectConfig.backgroundColor;

        //重新设置模板 需要加载资源
        needLoadBitmap = true;
        initLayers();
        //不需要加载资源
        needLoadBitmap = false;
        adjustPadding();
        invalidate();
        //调整完边距和缩放之后选中第一个图层
        postDelayed(() -> {
            currentLayer =getFirstLayer();
            updateImageTouchState(currentLayer);
            layerEditListener.onLayerClick(currentLayer);
            invalidate();

            //初始化操作记录
            history.setBackgroundColor(template.projectConfig.backgroundColor);
            for (int i = 0; i < layers.size(); i++) {
                Layer layer = layers.get(i);
                switch (layer.type.toString()) {
                    case "image":
                        // Only non-static image layers and input text layers get an initial
                        // history entry. These are the same layers that getFirstLayer and
                        // findTouchedLayer treat as editable.
                        if (!"static".equals(layer.imageData.sourceType)) {
                            history.putImageLayer(history, layer, 2001, layerInfos.get(layer));
                        }
                        break;
                    case "text":
                        if ("input".equals(layer.textData.sourceType)){
                            history.putTextLayer(layer,layerInfos.get(layer));
                        }
                        break;
                }
            }
        }, 50);
    }

    /**
     * 开启文字编辑
     */
    public void startTextEdit(){
        // The canvas does not draw children on its own. Repainting every 500 ms while
        // isEditingText is true is what keeps typed text visible on the canvas.
        isEditingText = true;
        // 当前编辑图层下的编辑图标不进行显示
        iconsEnabled = false;
        postDelayed(invalidateRunnable, 500);

        // Takes a snapshot of the text when editing starts. endTextEdit compares against it to
        // decide whether a history entry is needed.
        if (currentLayer!=null){
            StickerInfo info = layerInfos.get(currentLayer);
            if (info.overlay!=null){
                //记录打开编辑文字框第一时间的文字内容
                lastInputText = info.overlay.getInputText();
            }
        }
    }

    /**
     * 结束文字编辑
     */
    public void endTextEdit(){
        //当前的文字编辑图层为空，取消编辑状态返回
        if (currentLayer==null){
            // With no selection there is nothing to record, so only the editing flag is reset.
            isEditingText = false;
            return;
        }
        //当前的操作处于显示所有编辑图标的状态
        iconsEnabled = true;
        StickerInfo info = layerInfos.get(currentLayer);
        if (info.overlay!=null){
            // Switches the overlay back to preview and removes the listeners that showTextEditor
            // installed.
            info.overlay.showPreview();
            info.overlay.setOnLayoutSizeChangeListener(null);
            info.overlay.setOnTextChangeListener(null);
            //判断记录的文字与操作框中的文字是否相等
            if (!TextUtils.equals(info.overlay.getInputText(), lastInputText)){
                //添加命令记录
                EditOperation operation = EditOperation.createTextOperation(commandManager, currentLayer, info, 1001);
                commandManager.push(operation);
            }
        }
        invalidate();
        isEditingText = false;
    }

    /**
     * 根据当前的所有属性变换，同步模板
     */
    public StoryTemplate syncTemplate() {
        // Converts screen state back into template units. For example, with paddingLeft 20, scale
        // 0.5 and bounds.left 70, the saved left is (70 - 20) / 0.5 = 100. Rotation goes back from
        // degrees to radians.
        template.projectConfig.backgroundColor = templateBackgroundColor;
        for (Layer layer : template.layers) {
            switch (layer.type.toString()) {
                case "image":
                    StickerInfo info = layerInfos.get(layer);
                    if (info != null) {
                        if (info.bitmap != null) {
                            layer.imageData.bitmap = info.bitmap;
                            //静态图片，直接使用原图进行保存
                            if ("static".equals(layer.imageData.sourceType)) {
                                layer.imageData.previewBitmap = info.bitmap.
                                        copy(Bitmap.Config.ARGB_8888, true);
                            } else {
                                layer.imageData.flipped = info.drawable.isMirror();
                                EditRendererBean params = rendererCache.getOrCreateParams(layer);
                                ColorMatrixColorFilter filter = null;
                                //如果是自定义滤镜参数不为空
                                if (params != null) {
                                    layer.imageData.brightness = params.brightness;
                                    layer.imageData.contrast = params.contrast;
                                    filter = ColorFilterFactory.create(params);
                                }
                                layer.imageData.previewBitmap = info.drawable.
                                        getFilteredBitmap(filter);
                            }
                        } else {
                            // An editable image layer that has no bitmap is saved with its bitmap,
                            // name and path cleared, so it reloads empty.
                            layer.imageData.bitmap = null;
                            layer.imageData.imageName = null;
                            layer.imageData.imagePath = null;
                        }
                        if (info.drawable != null) {
                            //图片在画布中位置，缩放和旋转信息
                            Matrix matrix = info.drawable.getImageMatrix();
                            layer.matrixValues = new float[9];
                            matrix.getValues(layer.matrixValues);
                        }
                    }
                    break;
                case "text":
                    StickerInfo textInfo = layerInfos.get(layer);
                    if (textInfo != null) {
                        if (textInfo.overlay != null) {
                            layer.textData.text = textInfo.overlay.getInputText();
                            layer.textData.fontSize = textInfo.overlay.getFontSize();
                        }
                        // Text style edits are made on info.extra, a copy built in
                        // decodeLayerInfo. Assigning it here makes the layer's style the edited
                        // object.
                        layer.textData.style = textInfo.extra.style;
                        layer.textData.frame.angle = textInfo.rotation * 3.1415927F / 180.0F;
                        float left = (textInfo.bounds.left - paddingLeft) / scale;
                        float top = (textInfo.bounds.top - paddingTop) / scale;
                        float right = textInfo.bounds.width() / scale + left;
                        float bottom = textInfo.bounds.height() / scale + top;
                        layer.textData.frame.bounds.set(left, top, right, bottom);
                        layer.textData.style.layout = textInfo.overlay.getLayout();
                    }
                    break;
            }
        }
        return template;
    }

    /**
     * Picks the highest-index editable image layer. Only if there is none does it pick the
     * highest-index input text layer. For example, images at index 1 and 3 and text at index 5
     * give image 3. Because it takes a maximum, the order of the HashMap keys does not matter.
     */
    private Layer getFirstLayer() {
        //index越大，越在后绘制，选中焦点就叠在上面
        Layer first = null, firstTxt = null;
        for (Layer o : layerInfos.keySet()) {
            switch (o.type.toString()) {
                case "image":
                    if (!"static".equals(o.imageData.sourceType)) {
                        if (first == null || first.index < o.index) {
                            first = o;
                        }
                    }
                    break;
                case "text":
                    if ("input".equals(o.textData.sourceType)) {
                        if (firstTxt == null || firstTxt.index < o.index) {
                            firstTxt = o;
                        }
                    }
                    break;
            }
        }
        return first != null ? first : firstTxt;
    }

    /**
     * Each of these filter methods acts on currentLayer. commitFilter also marks the view as
     * changed.
     */
    public EditRendererBean getEditRendererBean() {
        return rendererCache.getOrCreateParams(currentLayer);
    }

    public void setRendererBean(EditRendererBean bean) {
        rendererCache.applyFilter(currentLayer, bean);
    }

    public void commitFilter(boolean apply) {
        needsSave = true;
        rendererCache.commitFilter(apply, currentLayer);
    }

    /**
     * 绘制界面
     * @param canvas
     */
    @Override
    public void draw(Canvas canvas) {
        // super.draw runs the empty dispatchDraw. Everything after it paints into an offscreen
        // layer, so the CLEAR in drawBackground only wipes that layer.
        super.draw(canvas);
        int checkpoint = canvas.saveLayer(0, 0, getWidth(), getHeight(), fillPaint);
        drawBackground(canvas);
        canvas.setDrawFilter(drawFilter);
        // The clip limits only the layers to canvasRect. It is restored before the frame and icons
        // are drawn, because those sit in the iconSize margin outside the template.
        canvas.save();
        canvas.clipRect(canvasRect);
        //绘制图层
        drawLayers(canvas);
        canvas.restore();
        //绘制选中图层的虚线框，编辑图标
        drawSelectionFrame(canvas);
        canvas.restoreToCount(checkpoint);
    }

    /**
     * 绘制选中图层的编辑区域
     * @param canvas
     */
    private void drawSelectionFrame(Canvas canvas) {
        // Rotates the canvas around the layer center to draw the frame at the layer's angle, then
        // rotates back. drawLayerIcons places icons at corner points that are already rotated.
        if (currentLayer != null) {
            StickerInfo info = layerInfos.get(currentLayer);
            float cx = info.center.x;
            float cy = info.center.y;
            FrameData frame = null;
            switch (currentLayer.type.toString()) {
                case "image":
                    frame = currentLayer.imageData.frame;
                    break;
                case "text":
                    frame = currentLayer.textData.frame;
                    break;
            }

            // Layer types other than image and text have no selection frame or icons.
            if (frame == null) {
                return;
            }
            canvas.rotate(info.rotation, cx, cy);
            //绘制虚线框
            canvas.drawRect(info.bounds, strokePaint);
            canvas.rotate(-info.rotation, cx, cy);
            //绘制编辑时的图标
            drawLayerIcons(canvas, currentLayer, info);
        } else {//没有选中图层，绘制模板的编辑区域
            // With no selected layer, the whole template area is outlined instead.
            canvas.drawRect(canvasRect, strokePaint);
        }
    }

    /**
     * 通知外部当前图层被激活
     */
    public void notifyLayerSelected() {
        // Tells the listener to replace the current layer's content. onLayerTouch calls this when
        // an empty editable image layer is tapped.
        if (this.layerEditListener!=null){
            layerEditListener.onLayerReplace(currentLayer);
        }
    }

    /**
     * 清空当前图层，并记录操作
     */
    public void clearCurrentLayer(){
        // Expects a selected layer, since currentLayer is read without a check. Image layers
        // record their own history entry in clearImage. Text layers record one only if they had
        // text, so clearing empty text adds nothing. The delete callback fires in every case.
        needsSave = true;
        switch (currentLayer.type.toString()){
            case "image":
                clearImage();
                break;
            case "text":
                StickerInfo info = layerInfos.get(currentLayer);
                //当前编辑的文字不为空
                if (!TextUtils.isEmpty(info.overlay.getInputText())){
                    info.overlay.setText("");
                    EditOperation operation = EditOperation.createTextOperation(commandManager, currentLayer, info, 1001);
                    commandManager.push(operation);
                }
                break;
        }
        if (layerEditListener!=null){
            layerEditListener.onLayerDelete(currentLayer);
        }
    }

    /**
     * 编辑当前的文字
     */
    public void editCurrentLayer(){
        // Opens the text editor and then notifies the listener. showTextEditor returns early if
        // editing is already active.
        showTextEditor();
        if (layerEditListener != null) {
            layerEditListener.onLayerEdit(currentLayer);
        }
    }

    /**
     * Resizes the selected layer from a drag on its corner icon. GestureDetector distances are
     * previous minus current position, so they are negated and rotated into the layer's own axes.
     * At rotation 90, a finger moving 10 px down (distanceY -10) gives moveDeltaX 10 and
     * moveDeltaY 0, so the layer widens by 10 px.
     */
    public void moveCurrentLayer(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        if (currentLayer != null) {
            StickerInfo info = layerInfos.get(currentLayer);
            Log.d("zoomCurrentLayer", "=======================info.rotate=" + info.rotation);
            Log.d("zoomCurrentLayer", "distanceX,Y=" + distanceX + "," + distanceY);

            // All three branches compute the same projection. Each branch just drops the terms
            // whose distance is zero, and no drag at all returns early.
            if(distanceX == 0){
                if(distanceY == 0){
                    return;
                }
                if(info.rotation != 0){
                    double radians = info.rotation * 3.1415927F / 180.0F;
                    moveDeltaX = (float) Math.sin(radians) * -distanceY;
                    moveDeltaY = -distanceY * (float) Math.cos(radians);
                } else {
                    moveDeltaX = 0;
                    moveDeltaY = -distanceY;
                }

            } else if(distanceY == 0){
                if(info.rotation != 0){
                    double radians = info.rotation * 3.1415927F / 180.0F;
                    moveDeltaX = -distanceX * (float) Math.cos(radians);
                    moveDeltaY = distanceX * (float) Math.sin(radians);
                } else {
                    moveDeltaX = -distanceX;
                    moveDeltaY = 0;
                }
            } else {
                if(info.rotation != 0){
                    double radians = info.rotation * 3.1415927F / 180.0F;
                    moveDeltaX = -distanceX * (float) Math.cos(radians);
                    moveDeltaY = distanceX * (float) Math.sin(radians);

                    moveDeltaX -= (float) Math.sin(radians) * distanceY;
                    moveDeltaY -= distanceY * (float) Math.cos(radians);
                } else {
                    moveDeltaX = -distanceX;
                    moveDeltaY = -distanceY;
                }
            }

            Log.d("zoomCurrentLayer", "move X,Y=" + moveDeltaX + "," + moveDeltaY);

            // Only the right and bottom edges move, truncated to whole pixels and held to at least
            // minLayerSize. For example, width 30 with a delta of -15 sets right to left + 20.
            info.bounds.right = info.bounds.right + (int) moveDeltaX;
            if(info.bounds.right < info.bounds.left + minLayerSize){
                info.bounds.right = info.bounds.left + minLayerSize;
            }

            info.bounds.bottom = info.bounds.bottom + (int) moveDeltaY;
            if(info.bounds.bottom < info.bounds.top + minLayerSize){
                info.bounds.bottom = info.bounds.top + minLayerSize;
            }

            //以原中心为轴旋转新的中心点
            PointF rotCenter = new PointF(info.center.x, info.center.y);
            float tempX = info.bounds.centerX() - rotCenter.x;
            float tempY = info.bounds.centerY() - rotCenter.y;
            double radians = info.rotation * 3.1415927F / 180.0F;
            float newX = rotCenter.x + (float) Math.cos(radians) * tempX - (float) Math.sin(radians) * tempY;
            float newY = rotCenter.y + tempY * (float) Math.cos(radians) + tempX * (float) Math.sin(radians);

            int left = (int) newX - info.bounds.width() / 2;
            int right = (int) newX + info.bounds.width() / 2;
            int top = (int) newY - info.bounds.height() / 2;
            int bottom = (int) newY + info.bounds.height() / 2;
            info.bounds.set(left, top, right, bottom);

            // Rebuilds the renderer matrix the same way as decodeLayerInfo: translate to the
            // top-left, then rotate about the new center.
            Matrix matrix = info.renderer.getMatrix();
            matrix.reset();
            matrix.postTranslate(info.bounds.left, info.bounds.top);
            matrix.postRotate(info.rotation, info.bounds.centerX(), info.bounds.centerY());
            info.center.set(info.bounds.centerX(), info.bounds.centerY());

            // Only the overlay width is written to its layout params. The preview size is passed
            // separately, with the height coming from the new bounds.
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) info.overlay.getLayoutParams();
            lp.width = info.bounds.width();
            info.overlay.applyPreviewAutoSize(info.bounds.width(), (int) (info.bounds.height() + 0.5));

            invalidate();
            needsSave = true;
            if(pendingNotify) {
                if(layerEditListener != null) {
                    layerEditListener.onLayerAdjust(currentLayer);
                }
                pendingNotify = false;
            }
            // Stored until ACTION_UP, when dispatchTouchEvent passes it to onLayerEdited and
            // resets it to -1.
            pendingOperation = 1006;
        }
    }

    public void rotateCurrentLayer(MotionEvent e) {
        if (currentLayer != null) {
            StickerInfo info = layerInfos.get(currentLayer);
            // Sets the rotation so the layer's unrotated left-bottom corner ends up under the
            // finger. For a 100 px square at the origin, that corner reads -45 degrees. A touch at
            // (100,100) reads -135 degrees, giving a rotation of -90, which maps the corner onto
            // (100,100).
            float touchAngle = angleBetween(info.bounds.centerX(), info.bounds.centerY(), info.bounds.left, info.bounds.bottom);
            float currentAngle = angleBetween(info.bounds.centerX(), info.bounds.centerY(), e.getX(), e.getY());
            info.rotation = currentAngle - touchAngle;
            updateLayerTransform(info);
            needsSave = true;
            if(pendingNotify) {
                if(layerEditListener != null) {
                    layerEditListener.onLayerRotate(currentLayer);
                }
                pendingNotify = false;
            }
            pendingOperation = 1004;
        }
    }

    /**
     * Returns the direction, in degrees from -180 to 180, of the vector from (x2, y2) to (x1, y1).
     */
    protected float angleBetween(float x1, float y1, float x2, float y2) {
        return (float) Math.toDegrees(Math.atan2(y1 - y2, x1 - x2));
    }

    /**
     * Icon gravity picks the corner in drawLayerIcons: 0 left-top, 1 right-top, 2 right-bottom, 3
     * left-bottom. Both lists are cleared first, so calling this again rebuilds them instead of
     * adding duplicates.
     */
    public void initIcons() {
        EditIconFunction icon = new EditIconFunction(ContextCompat.getDrawable(this.getContext(), R.drawable.story_sticker_icon_delete), 0);
        icon.setIconSize(iconSize);
        icon.setListener(new ClearLayerTapListener());
        EditIconFunction iconReplace = new EditIconFunction(ContextCompat.getDrawable(this.getContext(), R.drawable.story_sticker_icon_replace), 1);
        iconReplace.setIconSize(iconSize);
        iconReplace.setListener(new SelectLayerTapListener());
        imageIcons.clear();
        imageIcons.add(icon);
        imageIcons.add(iconReplace);

        EditIconFunction iconText = new EditIconFunction(ContextCompat.getDrawable(this.getContext(), R.drawable.story_sticker_icon_edit), 1);
        iconText.setIconSize(iconSize);
        iconText.setListener(new EditLayerTapListener());
        EditIconFunction iconRotate = new EditIconFunction(ContextCompat.getDrawable(this.getContext(), R.drawable.story_sticker_icon_rotate), 2);
        iconRotate.setIconSize(iconSize);
        iconRotate.setListener(new LongPressListener());
        EditIconFunction iconModify = new EditIconFunction(ContextCompat.getDrawable(this.getContext(), R.drawable.story_sticker_icon_zoom), 3);
        iconModify.setIconSize(iconSize);
        iconModify.setListener(new FlingListener());
        textIcons.clear();
        textIcons.add(iconModify);
        textIcons.add(iconRotate);
        textIcons.add(iconText);
        textIcons.add(icon);
    }

    public void getMatrixValues(StickerInfo info, float[] values) {
        // A missing StickerInfo zeroes every point. A missing renderer leaves values as they were.
        if (info == null) {
            Arrays.fill(values, 0);
            return;
        }
        if (info.renderer != null) {
            info.renderer.fillCorners(matrixValues);
            info.renderer.mapPoints(values, matrixValues);
        }
    }

    /**
     * 绘制编辑图标
     * @param canvas
     * @param currentLayer
     * @param info
     */
    private void drawLayerIcons(Canvas canvas, Layer currentLayer, StickerInfo info) {
        // Icons follow the layer's rotated corners, because the corner points are mapped through
        // the renderer matrix. They are drawn from the end of the list backwards, so the first
        // icon in each list is painted on top.
        if (iconsEnabled) {
            List<EditIconFunction> icons = getLayerIcons();
            if (icons == null) {
                return;
            }
            //直接映射出图片新的坐标，结合旋转矩阵实现功能栏的移动
            getMatrixValues(info, cornerPoints);
            float leftTopX = cornerPoints[0];
            float leftTopY = cornerPoints[1];
            float rightTopX = cornerPoints[0+2];
            float rightTopY = cornerPoints[1+2];
            float rightBottomX = cornerPoints[0+4];
            float rightBottomY = cornerPoints[1+4];
            float leftBottomX = cornerPoints[0+6];
            float leftBottomY = cornerPoints[1+6];
            for (int i = icons.size() - 1; i >= 0; i--) {
                EditIconFunction icon = icons.get(i);
                //设置当前坐标的位置
                switch (icon.getGravity()){
                    case 0:
                        placeIcon(icon, leftTopX, leftTopY, info.rotation);
                        break;
                    case 1:
                        placeIcon(icon, rightTopX, rightTopY, info.rotation);
                        break;
                    case 2:
                        placeIcon(icon, rightBottomX, rightBottomY, info.rotation);
                        break;
                    case 3:
                        placeIcon(icon, leftBottomX, leftBottomY, info.rotation);
                        break;
                }
                // fillPaint is also used for the template background, so its color is set back to
                // white before every icon.
                fillPaint.setColor(Color.WHITE);
                icon.drawIcon(canvas, fillPaint);
            }
        }
    }

    /**
     * The stored offset is the icon center that findIconAt tests against. The matrix turns the
     * icon about its own center by the layer angle, then moves that center onto the corner.
     */
    protected void placeIcon(EditIconFunction icon, float x, float y, float angle) {
        icon.setOffsetX(x);
        icon.setOffsetY(y);
        icon.getMatrix().reset();
        icon.getMatrix().postRotate(angle, icon.getWidth() / 2, icon.getHeight() / 2);
        icon.getMatrix().postTranslate(x - icon.getWidth() / 2, y - icon.getHeight() / 2);
    }

    /**
     * 初始化图层
     */
    public void initLayers() {
        // Runs once per view. needInit is cleared here and by adjustPadding. On the first call no
        // StickerInfo has a drawable or renderer yet, so decodeLayerInfo's image and matrix steps
        // only take effect when adjustPadding decodes again after a scale change.
        if (!needInit) {
            return;
        }
        if (layers != null) {
            for (int i = 0, size = layers.size(); i < size; i++) {
                Layer layer = layers.get(i);
                //对图层的边距，缩放倍率，进行解码
                StickerInfo info = decodeLayerInfo(layer);
                //根据图层类型
                switch (layer.type.toString()) {
                    case "image":
                        BitmapStickerRenderer bitmapRenderer = new BitmapStickerRenderer(canvasBackgroundColor,addImageDrawable);
                        //可编辑的图片需要添加图片控件
                        if (!"static".equals(layer.imageData.sourceType) && info.drawable == null) {
                            info.drawable = new AnimationParser(context, null);
                            info.drawable.setOnInvalidateListener(this);

                            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(-1, -1);
                            addView(info.drawable, lp);
                            info.drawable.setStoryGestureListener(storyGestureListener);
                        }
                        info.renderer = bitmapRenderer;
                        info.renderer.setInfo(info);
                        break;
                    case "text":
                        TextStickerDrawable textStickerDrawable = new TextStickerDrawable(getContext(), info);
                        info.renderer = textStickerDrawable;
                        break;
                    case "block":
                        info.renderer = new FrameStickerRenderer(info);
                        break;
                }
            }
            needInit = false;
        }
    }

    /**
     * 绘制背景
     * @param canvas
     */
    private void drawBackground(Canvas canvas) {
        // Wipes the offscreen layer, fills the whole view with the gray editor color, then fills
        // canvasRect with the template color.
        if (template == null || template.projectConfig == null) {
            return;
        }
        //清空画布
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        //画布背景
        canvas.drawColor(canvasBackgroundColor);
        fillPaint.setColor(templateBackgroundColor);
        canvas.drawRect(canvasRect, fillPaint);
    }

    /**
     * 绘制每一层的内容和文字的内容
     * @param canvas
     */
    private void drawLayers(Canvas canvas) {
        // Layers are drawn in list order, so later entries paint over earlier ones. Block layers
        // share drawLayer with images.
        if (layers != null) {
            for (int i = 0; i < layers.size(); i++) {
                Layer layer = layers.get(i);
                switch (layer.type.toString()) {
                    case "image":
                    case "block":
                        drawLayer(canvas, layer);
                        break;
                    case "text":
                        drawTextLayer(canvas, layer);
                        break;
                }
            }
        }
    }

    /**
     * 绘制文字图层
     * @param canvas
     * @param layer
     */
    private void drawTextLayer(Canvas canvas, Layer layer) {
        StickerInfo info = layerInfos.get(layer);
        if (info == null) {
            return;
        }
        // On the first call for a text layer this only creates the overlay and adds it as a child
        // at the layer bounds, so nothing is drawn for it in that frame. Alpha 0..1 becomes
        // 0..255; for example, 0.5 gives 127.
        if (info.overlay == null) {
            info.overlay = new StoryTextView(context);

            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(info.bounds.width(), FrameLayout.LayoutParams.WRAP_CONTENT);
            lp.leftMargin = info.bounds.left;
            lp.topMargin = info.bounds.top;
            this.addView(info.overlay, lp);

            info.overlay.setPadding(0, 0, 0, 0);
            info.overlay.setPreviewSize(info.bounds.width(), info.bounds.height());
            info.overlay.setTextColor(layer.textData.style.colorValue);
            Typeface typeface = TypefaceCache.Loader.loadTypeface(getContext(), layer.textData.style.fontName);
            if (typeface != null) {
                info.overlay.setTypeface(typeface);
            }

            info.overlay.setTextAlpha((int) (layer.textData.frame.alpha * 0xff));
            info.overlay.setGravity(layer.textData.style.alignment);
            info.overlay.setText(layer.textData.text);
        } else {
            info.overlay.setTextAlpha((int) (layer.textData.frame.alpha * 0xff));
            // The canvas is moved to the bounds' top-left, so the rotation pivot is the center
            // relative to that corner. The clip keeps overlay text from spilling outside the layer
            // frame.
            canvas.save();
            canvas.translate(info.bounds.left, info.bounds.top);
            float px = info.center.x - info.bounds.left;
            float py = info.center.y - info.bounds.top;
            canvas.rotate(info.rotation, px, py);

            //做一个裁剪，防止出现重叠
            canvas.clipRect(0, 0, info.bounds.width(), info.bounds.height());
            info.overlay.draw(canvas);
            canvas.restore();
        }
    }

    /**
     * 显示文字编辑器
     */
    public void showTextEditor() {
        // Does nothing if editing is already on. The size listener lets the layer's bottom edge
        // follow the text height while typing. The text listener marks the view as changed.
        if (isEditingText) {
            return;
        }
        StickerInfo info = layerInfos.get(currentLayer);
        if (info.overlay != null) {
            info.overlay.setOnLayoutSizeChangeListener((left, top, right, bottom) -> {
                StickerInfo i = layerInfos.get(currentLayer);
                if (i != null && i.overlay != null) {
                    i.bounds.bottom = bottom;
                }
                return null;
            });
            info.overlay.setOnTextChangeListener(() -> {
                needsSave = true;
                return null;
            });
            info.overlay.showEdit();
            showKeyboard(getContext());
        }
    }

    /**
     * toggleSoftInput toggles the keyboard, so calling this while it is already shown hides it.
     */
    private void showKeyboard(Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    public static void hideKeyboard(View v, Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides only if the input method is active, using the window token of the view passed in.
        if(imm.isActive()){
            imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
       }
    }

    //编辑文字时定时刷新
    Runnable invalidateRunnable = new Runnable() {
        @Override
        public void run() {
            invalidate();
            if (isEditingText) {
                postDelayed(invalidateRunnable, 500);
            }
        }
    };

    /**
     * Left empty so children are not drawn by the normal child pass. Text overlays appear only
     * where drawTextLayer paints them.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {

    }

    @Override
    public void onImageInvalidated() {
        invalidate();
    }

    public Layer getCurrentLayer() {
        return currentLayer;
    }

    public StickerInfo getCurrentLayerInfo() {
        return currentLayer != null ? layerInfos.get(currentLayer) : null;
    }

    /**
     * Returns the raw bitmap currently set on the selected layer, or null when nothing is
     * selected.
     */
    public Bitmap getCurrentImageLayerBitmap() {
        if (currentLayer == null) {
            return null;
        }
        StickerInfo info = layerInfos.get(currentLayer);
        return info.bitmap;
    }

    public void rotateImage() {
        if (currentLayer == null) {
            return;
        }
        StickerInfo info = layerInfos.get(currentLayer);
        if (info.drawable != null) {
            // Each call turns the image by another 90 degrees.
            info.drawable.rotate(90);
        }
        needsSave = true;
    }

    public void zoomImage() {
        if (currentLayer == null) {
            return;
        }
        StickerInfo info = layerInfos.get(currentLayer);
        if (info.drawable != null) {
            float minScale = info.drawable.getMinScale();
            float maxScale = info.drawable.getMaxScale();
            // Zooms by half the drawable's scale range. For example, a minimum of 1 and a maximum
            // of 5 gives zoomBy(2).
            info.drawable.zoomBy((maxScale - minScale) / 2);
        }
        needsSave = true;
    }

    public void resetImage() {
        if (currentLayer == null) {
            return;
        }
        StickerInfo info = layerInfos.get(currentLayer);
        if (info.drawable != null) {
            info.drawable.reset();

        }
        needsSave = true;
    }

    public boolean isImageZoomedOut() {
        if (currentLayer == null) {
            return false;
        }
        StickerInfo info = layerInfos.get(currentLayer);
        if (info.drawable != null) {
            float curZoom = info.drawable.getCurrentScale();
            float minScale = info.drawable.getMinScale();
            float maxScale = info.drawable.getMaxScale();
            // Uses the same midpoint as zoomImage, minus a 0.01 tolerance. With a minimum of 1 and
            // a maximum of 5, any current scale of 1.99 or more returns true.
            return curZoom >= ((maxScale - minScale) / 2 - 0.01f);
        }
        return false;
    }

    public void flipImage() {
        if (currentLayer == null) {
            return;
        }
        StickerInfo info = layerInfos.get(currentLayer);
        if (info.drawable != null) {
            info.drawable.flip();
        }
        needsSave = true;
    }

    public void clearImage() {
        if (currentLayer == null) {
            return;
        }
        StickerInfo info = layerInfos.get(currentLayer);
        //清空图片
        info.bitmap = null;
        if (info.drawable != null) {
            info.drawable.setImageBitmap(null);
        }
        needsSave = true;
        EditOperation operation = EditOperation.createImageOperation(commandManager, currentLayer, info, 2001);
        commandManager.push(operation);
    }

    public void setImage(Bitmap bitmap) {
        setImageAndFit(bitmap, false);
    }

    /**
     * 设置当前图层的图片
     * @param bitmap       图片
     * @param retainState  是否保留图层当前的缩放参数
     */
    public void setImageAndFit(Bitmap bitmap, boolean retainState) {
        if (currentLayer == null) {
            return;
        }

        StickerInfo info = layerInfos.get(currentLayer);
        info.bitmap = bitmap;
        if (info.drawable != null) {
            //设置可触摸拖拽，缩放和旋转
            info.drawable.setTouchEnabled(true);
            if (retainState) {
                info.drawable.setImageBitmap(bitmap);
            } else {
                //恢复最初矩阵位置
                info.drawable.resetMatrix();
                //恢复最初的滤镜调节
                info.drawable.setColorFilter(null);
                info.drawable.setImageBitmap(bitmap);
                info.drawable.setCropRect(info.bounds, false);
                info.drawable.centerImage();
                info.drawable.setDuration(100);
                rendererCache.removeParams(currentLayer);
                info.scaleY = 1;
                info.scaleX = 1;
            }
            invalidate();
        }
        needsSave = true;
    }

    public int getTemplateBackgroundColor() {
        return templateBackgroundColor;
    }

    public boolean setTemplateBackgroundColor(int color) {
        // Reports whether the color actually changed, but marks the view as changed either way.
        boolean changed = templateBackgroundColor != color;
        templateBackgroundColor = color;
        invalidate();
        needsSave = true;
        return changed;
    }

    public boolean resetTemplateBackgroundColor() {
        // Goes back to the color stored in the template. After syncTemplate, that is the last
        // synced color rather than the original.
        boolean changed = templateBackgroundColor != template.projectConfig.backgroundColor;
        templateBackgroundColor = template.projectConfig.backgroundColor;
        invalidate();
        needsSave = true;
        return changed;
    }

    public void setCurrentTextAlign(int alignment) {
        if (currentLayer == null) {
            return;
        }
        StickerInfo info = layerInfos.get(currentLayer);
        if (info.overlay != null) {
            // Updates both the overlay and info.extra.style, so the change shows now and is
            // written back by syncTemplate.
            info.overlay.setGravity(alignment);
            info.extra.style.alignment = alignment;
            invalidate();
            needsSave = true;
        }
    }

    public int getTextAlign() {
        if (currentLayer == null) {
            // Returns 0 when no layer is selected.
            return 0;
        }
        StickerInfo info = layerInfos.get(currentLayer);
        return info.extra.style.alignment;
    }

    public TextStyle getInitTextStyle() {
        if (currentLayer == null) {
            return null;
        }
        StickerInfo info = layerInfos.get(currentLayer);
        return info.extra.style;
    }

    public void setTextTypeface(Typeface typeface, String name) {
        if (currentLayer == null) {
            return;
        }
        StickerInfo info = layerInfos.get(currentLayer);
        if (info.overlay != null) {
            info.overlay.setTypeface(typeface);
            // Only the font name is stored in the style. Replaying font changes in
            // applyTextCommand reloads the typeface by that name.
            info.extra.style.fontName = name;
            invalidate();
            needsSave = true;
        }
    }

    public String getTextTypefaceName() {
        if (currentLayer == null) {
            return "";
        }
        StickerInfo info = layerInfos.get(currentLayer);
        return info.extra.style.fontName;
    }

    public void setCurrentTextColor(int colorValue) {
        if (currentLayer == null) {
            return;
        }
        StickerInfo info = layerInfos.get(currentLayer);
        if (info.overlay != null) {
            info.overlay.setTextColor(colorValue);
            info.extra.style.colorValue = (colorValue);
            invalidate();
            needsSave = true;
        }
    }

    public int getTextColor() {
        if (currentLayer == null) {
            return 0;
        }
        StickerInfo info = layerInfos.get(currentLayer);
        return info.extra.style.colorValue;
    }

    public void resetTextColor() {
        if (currentLayer == null) {
            return;
        }

        StickerInfo info = layerInfos.get(currentLayer);
        if (info.overlay != null) {
            // After syncTemplate, layer.textData.style is the edited style object, so this
            // restores the synced color.
            info.overlay.setTextColor(currentLayer.textData.style.colorValue);
            info.extra.style.colorValue = (currentLayer.textData.style.colorValue);
            invalidate();
            needsSave = true;
        }
    }

    public Bitmap getPreviewBitmap() {
        // If text is being edited, the keyboard is hidden and the overlay is put back into
        // preview, so it renders as text rather than as an editor.
        if (isEditingText) {
            hideKeyboard(this, getContext());
            if (currentLayer != null) {
                StickerInfo info = layerInfos.get(currentLayer);
                if (info.overlay != null) {
                    info.overlay.showPreview();
                }
            }
        }

        // Renders only the layers, with no frame or icons, at the width from BitmapLoader. For
        // example, a canvasRect of 540x960 and a width of 1080 give a factor of 2 and a height of
        // 1920. Translating before scaling maps canvasRect's top-left to (0,0).
        int w = (int) BitmapLoader.getMaxBitmapWidth(getContext());
        float scale = w / canvasRect.width();
        int h = (int) (canvasRect.height() * scale);

        Bitmap bm = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bm);
        canvas.drawColor(templateBackgroundColor);
        canvas.translate(-canvasRect.left * scale, -canvasRect.top * scale);
        canvas.scale(scale, scale);

        if (layers != null) {
            for (int i = 0; i < layers.size(); i++) {
                Layer layer = layers.get(i);
                switch (layer.type.toString()) {
                    case "image":
                    case "block":
                        drawLayer(canvas, layer);
                        break;
                    case "text":
                        drawTextLayer(canvas, layer);
                        break;
                }
            }
        }
        return bm;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Padding and scale are recomputed on every layout pass, so the template always fits the
        // current view size.
        super.onLayout(changed, left, top, right, bottom);
        Log.d("storyEdit","onLayout:"+getWidth()+","+getHeight());
        adjustPadding();
        invalidate();
    }

    /**
     * 调整可编辑的区域
     */
    private void adjustPadding() {
        if (template == null) {
            Log.d("storyEdit","adjustPadding:storyTemplate = null");
            return;
        }
        //去除边距后的可用区域
        int availableWidth = getWidth() - (int) (iconSize * 2);
        int availableHeight = getHeight() - (int) (iconSize * 2);
        //判断是否为正常大小
        if (availableWidth <= 0 || availableHeight <= 0) {
            Log.d("storyEdit","adjustPadding:width <= 0 || height <= 0");
            return;
        }

        int templateWidth = template.projectConfig.width;
        int templateHeight = template.projectConfig.height;

        float widthRatio = ((float) availableWidth) / templateWidth;
        float heightRatio = ((float) availableHeight) / templateHeight;
        //按照可用区域宽高中较小的比例进行缩放
        float newScale = Math.min(widthRatio, heightRatio);
        //左边和顶部要加上图标绘制的大小
        float leftTop = iconSize ;
        paddingLeft = leftTop + (availableWidth - newScale * templateWidth) / 2;
        paddingTop = leftTop + (availableHeight - newScale * templateHeight) / 2;
        paddingRight = paddingLeft;
        paddingBottom = paddingTop;
        Log.d("storyEdit","adjustPadding:newScale ="+newScale);
        Log.d("storyEdit","adjustPadding:padding left="+paddingLeft+",top="+paddingTop+",right="+paddingRight+",bottom="+paddingBottom);
        // canvasRect and every layer's screen geometry are rebuilt only when the scale changes.
        if (newScale != scale) {
            canvasRect.set(paddingLeft, paddingTop, paddingLeft + newScale * templateWidth, paddingTop + newScale * templateHeight);
            scale = newScale;
            if (layers != null) {
                for (int i = 0; i < layers.size(); i++) {
                    Layer o = layers.get(i);
                    decodeLayerInfo(o);
                }
                needInit = false;
            }
        }
    }

    public float getScale() {
        return scale;
    }

    /**
     * 对图层的边距，缩放倍率，进行解码
     * @param layer
     * @return
     */
    private StickerInfo decodeLayerInfo(Layer layer) {
        Log.d("storyEdit","decodeLayerInfo ="+layer);
        // Reuses an existing StickerInfo, so its renderer, drawable and overlay survive
        // re-decoding. Unknown layer types return null and get no entry.
        StickerInfo info = layerInfos.get(layer);
        if (info == null) {
            info = new StickerInfo();
        }
        FrameData frame = null;
        switch (layer.type.toString()) {
            case "image":
                frame = layer.imageData.frame;
                // Images are loaded only while needLoadBitmap is true and no bitmap is loaded yet.
                // An existing imagePath file wins; otherwise imageName is read from the directory
                // named by template.name. If decoding fails, the bitmap stays null.
                if (needLoadBitmap && info.bitmap == null && !TextUtils.isEmpty(layer.imageData.imageName)) {
                    InputStream fis = null;
                    try {
                        File imageFile = TextUtils.isEmpty(layer.imageData.imagePath) ? null : new File(layer.imageData.imagePath);
                        if (imageFile != null && imageFile.exists()) {
                            info.bitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath());
                        } else {
                            fis = new FileInputStream(template.name + File.separator + layer.imageData.imageName);
                            info.bitmap = BitmapFactory.decodeStream(fis);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        if (fis != null) {
                            try {
                                fis.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                info.type = layer.imageData.sourceType;
                // The StickerInfo keeps copies of the layer data, so edits stay off the template
                // until syncTemplate writes them back.
                info.animation = layer.imageData.copy();
                break;
            case "text":
                frame = layer.textData.frame;
                info.type = layer.textData.sourceType;
                info.extra = layer.textData.copy();
                break;
            case "block":
                frame = layer.blockData.frame;
                info.animConfig = layer.blockData.copy();
                break;
            default:
                return null;
        }
        //设置实际编辑的边距和旋转角度
        int left = (int) (paddingLeft + frame.bounds.left * scale);
        int top = (int) (paddingTop + frame.bounds.top * scale);
        int right = (int) (paddingRight + frame.bounds.right * scale);
        int bottom = (int) (paddingBottom + frame.bounds.bottom * scale);
        info.rotation = (float) (frame.angle * 180 / Math.PI);

        info.style = frame;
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

        if (frame.cornerRadius != null) {
            //左上，右上，右下，左下{radiusX，radiusY}
            radii[0] = frame.cornerRadius.topLeft;
            radii[1] = frame.cornerRadius.topLeft;
            radii[2] = frame.cornerRadius.topRight;
            radii[3] = frame.cornerRadius.topRight;
            radii[4] = frame.cornerRadius.bottomRight;
            radii[5] = frame.cornerRadius.bottomRight;
            radii[6] = frame.cornerRadius.bottomLeft;
            radii[7] = frame.cornerRadius.bottomLeft;
            info.clipPath.addRoundRect(new RectF(info.bounds), radii, Path.Direction.CW);
        } else {
            info.clipPath.addRect(new RectF(info.bounds), Path.Direction.CW);
        }

        //图片的初始化操作，设置缓存数据
        if (info.drawable != null && info.bitmap != null) {
            info.drawable.setImageBitmap(info.bitmap);
            info.drawable.setCropRect(info.bounds, false);
            //图片居中
            info.drawable.centerImage();
            info.drawable.setImageToWrapCropBounds(false);

            //恢复图片之前在模板中的位置
            if (layer.matrixValues != null) {
                AnimationParser drawable = info.drawable;
                info.drawable.post(()->{
                    applyLayerMatrix(layer, drawable);
                });
            }

            info.drawable.setMirror(layer.imageData.flipped);
            //回显图片之前的滤镜效果
            EditRendererBean temp= new EditRendererBean();
            temp.contrast=layer.imageData.contrast;
            temp.brightness=layer.imageData.brightness;
            rendererCache.applyFilterTo(layer,temp,info.drawable);
        }
        // Same matrix layout used everywhere: translate to the bounds' top-left, then rotate about
        // their center.
        if (info.renderer!=null){
            Matrix matrix = info.renderer.getMatrix();
            matrix.reset();
            matrix.postTranslate(info.bounds.left, info.bounds.top);
            matrix.postRotate(info.rotation, info.bounds.centerX(),info.bounds.centerY());
        }

        layerInfos.put(layer, info);
        return info;
    }

    /**
     * 回显之前的图片在当前模板上的位置
     */
    private static void applyLayerMatrix(Layer layer, AnimationParser drawable) {
        Matrix matrix = new Matrix();
        matrix.setValues(layer.matrixValues);
        drawable.setImageMatrix(matrix);
    }

    /**
     * The renderer gets the current StickerInfo again before each draw, so it sees the latest
     * bounds and rotation.
     */
    private void drawLayer(Canvas canvas, Layer layer) {
        StickerInfo info = layerInfos.get(layer);
        if (info == null) {
            return;
        }
        if (info.renderer != null) {
            info.renderer.setInfo(info);
            info.renderer.draw(canvas);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setTouchEnable(boolean enabled) {
        // Turning touch off also hides the edit icons.
        touchEnabled = enabled;
        iconsEnabled = enabled;
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Always returns true so the view keeps receiving the rest of each gesture.
        super.onTouchEvent(event);
        return true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        int action = event.getAction();
        // With touch off, only ACTION_DOWN is reported to the listener, and the event is not
        // consumed.
        if (!touchEnabled) {
            if ((action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN) {
                if (layerEditListener != null) {
                    layerEditListener.onLayerTouched();
                }
            }
            return false;
        }

        float x = event.getX();
        float y = event.getY();

        final int actionMode = action & MotionEvent.ACTION_MASK;
        // Decided once per ACTION_DOWN: whether an icon was hit, and whether the touch began
        // inside the template. Both hold for the whole gesture.
        if (actionMode==MotionEvent.ACTION_DOWN) {
            pendingNotify = true;
            if (iconsEnabled) {
                pressedIcon = findIconAt(x, y);
            }
            touchInsideRect = canvasRect.contains(x, y);
        }

        // Created on the first touch and reused after that.
        if (gestureDetector == null) {
            gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDoubleTap(MotionEvent e) {

                    // A double tap inside the template opens the editor for a text layer and
                    // always notifies the listener.
                    if (currentLayer != null&&touchInsideRect) {
                        if("text".equals(currentLayer.type)){
                            showTextEditor();
                        }
                    }
                    if(layerEditListener != null && touchInsideRect) {
                        layerEditListener.onLayerDoubleClick(currentLayer);
                    }
                    return true;
                }

                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    // A tap on an icon goes to that icon's listener. Any other tap goes to layer
                    // selection.
                    if (pressedIcon != null) {
                        pressedIcon.onSingleTap(StoryEditCanvasView.this, e);
                        pressedIcon = null;
                    } else {
                        onLayerTouch(e);
                    }
                    return true;
                }

                @Override
                public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                    // Dragging an icon goes to its listener, for example the rotate or zoom
                    // handler. Otherwise only text layers are moved here, by whole pixels. Image
                    // content is moved by the AnimationParser child through the forwarded events.
                    if (pressedIcon != null) {
                        pressedIcon.onScroll(StoryEditCanvasView.this, e1, e2, distanceX, distanceY);
                   } else if (currentLayer != null) {
                        if(!touchInsideRect){
                            return false;
                        }
                        if ("text".equals(currentLayer.type)) {
                            StickerInfo info = layerInfos.get(currentLayer);
                            info.bounds.offset(-(int) distanceX, -(int) distanceY);
                            updateLayerTransform(info);
                            if(pendingNotify) {
                                if(layerEditListener != null) {
                                    layerEditListener.onLayerMove(currentLayer);
                                }
                                pendingNotify = false;
                            }
                            pendingOperation = 1006;
                        }
                    }

                    return true;
                }
            });
        }

        gestureDetector.onTouchEvent(event);

        // Children receive events only for gestures that began inside the template. With a layer
        // selected, the point is first rotated into that layer's unrotated frame.
        if(touchInsideRect) {
            if (currentLayer != null) {
                StickerInfo info = layerInfos.get(currentLayer);
                PointF rotEvent = rotatePoint(event, info.bounds, -info.rotation);
                MotionEvent ev = MotionEvent.obtain(event);
                ev.setLocation(rotEvent.x, rotEvent.y);
                super.dispatchTouchEvent(ev);
            } else {
                super.dispatchTouchEvent(event);
            }
        }

        // On lift, the recorded operation code is reported with the current layer and reset to -1,
        // which means nothing was done.
        if (actionMode == MotionEvent.ACTION_UP) {
            if (pressedIcon != null) {
                pressedIcon = null;
            }
            touchInsideRect = false;
            if(layerEditListener != null) {
                StickerInfo info = layerInfos.get(currentLayer);
                layerEditListener.onLayerEdited(currentLayer, info, pendingOperation);
                pendingOperation = -1;
            }
        }

        return true;
    }

    /**
     * Needs a renderer and an overlay, so it is used for text layers. It rebuilds the matrix and
     * center, then moves the overlay's margins and preview size to match the new bounds.
     */
    private void updateLayerTransform(StickerInfo info) {
        if (info == null){
            return;
        }
        Matrix matrix = info.renderer.getMatrix();
        matrix.reset();
        matrix.postTranslate(info.bounds.left, info.bounds.top);
        matrix.postRotate(info.rotation, info.bounds.centerX(),info.bounds.centerY());
        info.center.set(info.bounds.centerX(), info.bounds.centerY());

        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) info.overlay.getLayoutParams();
        lp.leftMargin = info.bounds.left;
        lp.topMargin = info.bounds.top;
        info.overlay.applyPreviewAutoSize(info.bounds.width(), info.bounds.height());
        invalidate();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return super.onInterceptTouchEvent(event);
    }

    /**
     * 根据当前编辑的图层类型获取对应的编辑图标
     * @return
     */
    private List<EditIconFunction> getLayerIcons() {
        // Expects currentLayer to be non-null. Layer types other than image and text have no
        // icons.
        switch (currentLayer.type.toString()) {
            case "image":
                return imageIcons;
            case "text":
                return textIcons;
            default:
                return null;
        }
    }

    protected EditIconFunction findIconAt(float x, float y) {
        if (currentLayer == null) {
            return null;
        }

        List<EditIconFunction> icons = getLayerIcons();
        if (icons == null) {
            return null;
        }
        for (EditIconFunction icon : icons) {
            float cx = icon.getOffsetX() - x;
            float cy = icon.getOffsetY() - y;
            // An icon is hit when the touch is within twice iconSize of its center. For example,
            // iconSize 36 gives a 72 px radius. The first matching icon in list order wins.
            if(cx*cx + cy*cy <= Math.pow(icon.getIconSize() + icon.getIconSize(), 2)) {
                return icon;
            }
        }
        return null;
    }

    public boolean onLayerTouch(MotionEvent result) {

        // Taps outside the template only hide the keyboard when editing. While editing, taps
        // inside the template are ignored.
        if (!canvasRect.contains(result.getX(),result.getY())){
            if(isEditingText) {
                hideKeyboard(this, getContext());
            }
            return false;
        }
        //正在文字编辑中，编辑区域无法获得事件焦点
        if (isEditingText){
            return false;
        }
        Layer layer = findTouchedLayer(result);
        if (layerEditListener == null) {
            return false;
        }
        boolean selectedBefore = currentLayer == layer;

        //点击还没有图片的可编辑图片图层时通知外部
        if (layer != null && ("image".equals(layer.type)) && !"static".equals(layer.imageData.sourceType)) {
            StickerInfo info = layerInfos.get(layer);
            if (info != null && info.bitmap == null) {
                notifyLayerSelected();
            }
        }

        Log.d("storyEdit", "onLayerTouch: layer" + layer);
        Log.d("storyEdit", "onLayerTouch: currentLayer" + currentLayer);

        // When the selection moves to another layer, the old layer's overlay goes back to preview.
        if (!selectedBefore && currentLayer != null) {
            StickerInfo info = layerInfos.get(currentLayer);
            if (info.overlay != null) {
                Log.d("storyEdit", "onLayerTouch: setPreview");
                info.overlay.showPreview();
            }
        }
        iconsEnabled = true;

        currentLayer = layer;
        layerEditListener.onLayerClick(layer);

        if (layer == null) {
            Log.d("storyEdit", "onLayerTouch: hideKeyboard");
            hideKeyboard(this, getContext());
        }
        // Tapping the already-selected layer opens the text editor if it has an overlay, and
        // returns false.
        if (selectedBefore) {
            StickerInfo info = layerInfos.get(currentLayer);
            if (info!=null&& info.overlay != null) {
                showTextEditor();
            }
            return false;
        }
        //当点击对象为空，则所有的对象都不能进行编辑
        if (layer == null) {
            for (Layer o : layerInfos.keySet()) {
                StickerInfo info = layerInfos.get(o);
                if (info.drawable != null) {
                    info.drawable.setTouchEnabled(false);
                }
            }
            invalidate();
            return false;
        }
        updateImageTouchState(layer);
        invalidate();
        return true;
    }

    /**
     * For an image layer, only drawables with the same index accept touch. For a text layer, all
     * drawables are turned off so drags move the text instead.
     */
    private void updateImageTouchState(Layer layer) {
        if (layer==null){
            return;
        }
        switch (layer.type.toString()){
            case "image":
                for (Layer o : layerInfos.keySet()){
                    StickerInfo target = layerInfos.get(o);
                    if (o.index == layer.index){
                        if (target.drawable!=null){
                            target.drawable.setTouchEnabled(true);
                        }
                        continue;
                    }
                    if (target.drawable!=null){
                        target.drawable.setTouchEnabled(false);
                    }
                }
                break;
            case "text":
                for (Layer o : layerInfos.keySet()){
                    StickerInfo target = layerInfos.get(o);
                    if (target.drawable!=null){
                        target.drawable.setTouchEnabled(false);
                    }
                }
                break;
        }
    }

    /**
     * 找到点击对象的图层,可编辑区域可重合，index越大,是在上层
     * @param event
     * @return
     */
    private Layer findTouchedLayer(MotionEvent event) {
        Layer found = null;
        for (Layer layer : layerInfos.keySet()) {
            switch (layer.type.toString()) {
                case "image":
                    if (!"static".equals(layer.imageData.sourceType)) {
                        StickerInfo info = layerInfos.get(layer);
                        PointF pt = rotatePoint(event, info.bounds, -info.rotation);
                        if (info.bounds.contains((int) pt.x, (int) pt.y)) {
                            if (found == null || layer.index > found.index) {
                                found = layer;
                            }
                        }
                    }
                    break;
                case "text":
                    if ("input".equals(layer.textData.sourceType)) {
                        //自由输入的文字可以编辑
                        StickerInfo info = layerInfos.get(layer);
                        PointF pt = rotatePoint(event, info.bounds, -info.rotation);
                        if (info.bounds.contains((int) pt.x, (int) pt.y)) {
                            if (found == null || layer.index > found.index) {
                                found = layer;
                            }
                        }
                    }
                    break;
            }
        }
        if (found != null) {
            Log.d("storyEdit", "你触摸的图层index是：" + found.index);
        }
        return found;
    }

    /**
     * Rotates the touch point about the bounds center by angle degrees. For example, with center
     * (50,50) and -90 degrees, (50,0) becomes (0,50).
     */
    private PointF rotatePoint(MotionEvent event, Rect bounds, float angle) {
        float px = bounds.centerX();
        float py = bounds.centerY();
        float sx = event.getX();
        float sy = event.getY();
        PointF pt = new PointF();
        double radians = angle * 3.1415927F / 180.0F;
        pt.x = px + (float) Math.cos(radians) * (sx - px) - (float) Math.sin(radians) * (sy - py);
        pt.y = py + (sy - py) * (float) Math.cos(radians) + (sx - px) * (float) Math.sin(radians);
        return pt;
    }

    public boolean needsSave() {
        // True after any edit since the last clearNeedsSave.
        return needsSave;
    }

    /**
     * Call after saving so needsSave reports only later edits.
     */
    public void clearNeedsSave() {
        needsSave = false;
    }

    public void applyTextCommand(int cmd, TextLayer layer) {
        StickerInfo info = null;
        // Finds the layer whose index equals layerId and takes the first match. If none matches,
        // nothing changes.
        for(Layer o : layerInfos.keySet()) {
            if(o.index == layer.layerId) {
                info = layerInfos.get(o);
                break;
            }
        }

        if(info == null) {
            return;
        }

        // Codes 1001 and 1006 restore text and bounds, 1002 the font, 1003 the color, 1004 the
        // rotation, and 1005 the alignment. Any other code only triggers a repaint.
        switch (cmd) {
            case 1001:
            case 1006:
                info.overlay.setText(layer.text);
                info.bounds.set(layer.rect);
                updateLayerTransform(info);
                break;
            case 1002:
                Typeface typeface = TypefaceCache.Loader.loadTypeface(getContext(), layer.fontName);
                info.overlay.setTypeface(typeface);
                info.extra.style.fontName = layer.fontName;
                break;
            case 1003:
                info.overlay.setTextColor(layer.textColor);
                info.extra.style.colorValue = layer.textColor;
                break;
            case 1004:
                info.rotation = layer.rotate;
                updateLayerTransform(info);
                break;
            case 1005:
                info.overlay.setGravity(layer.align);
                info.extra.style.alignment = layer.align;
                break;
        }
        invalidate();
    }

    public void applyImageCommand(int cmd, ImageLayer imageLayer) {
        StickerInfo info = null;
        Layer layer = null;
        for(Layer o : layerInfos.keySet()) {
            if(o.index == imageLayer.layerId) {
                info = layerInfos.get(o);
                layer = o;
                break;
            }
        }

        if(info == null) {
            return;
        }

        // Code 2001 restores bitmap, mirror, matrix, brightness, contrast and filter. Codes 2005
        // and 2006 restore only the matrix, 2002 and 2003 only brightness and contrast, and 2004
        // only the mirror. Other codes do nothing.
        switch (cmd) {
            case 2001:
                info.bitmap = imageLayer.getBitmap();
                info.drawable.setImageBitmap(info.bitmap);
                info.drawable.setMirror(imageLayer.flipped);
                info.drawable.setImageMatrix(imageLayer.matrix);

                //回显图片之前的滤镜效果
                EditRendererBean temp= new EditRendererBean();
                temp.contrast=imageLayer.contrast;
                temp.brightness=imageLayer.brightness;
                rendererCache.applyFilterTo(layer,temp,info.drawable);
                info.filter = imageLayer.filter;
                break;
            case 2005:
            case 2006:
                info.drawable.setImageMatrix(imageLayer.matrix);
                break;
            case 2002:
            case 2003:
                //回显图片之前的滤镜效果
                temp= new EditRendererBean();
                temp.contrast=imageLayer.contrast;
                temp.brightness=imageLayer.brightness;
                rendererCache.applyFilterTo(layer,temp,info.drawable);
                break;
            case 2004:
                info.drawable.setMirror(imageLayer.flipped);
                invalidate();
                break;
            default:
                break;
        }
    }

    /**
     * 是否有滤镜正在处理中
     */
    public boolean hasPendingImageEffect() {
        // Returns true as soon as any layer's filter has isPayed set, and false if none do.
        for(StickerInfo info : layerInfos.values()) {
            if(info.filter != null && info.filter.isPayed){
                return true;
            }
        }
        return false;
    }
}
