/*
 * Draws an image clipped to a path whose two top corners are rounded with a 2 dp radius, while the
 * bottom corners stay square. onSizeChanged rebuilds the shared path from the new width and
 * height, and onDraw clips the canvas to that path before the image is drawn, so the path has to
 * be built before the first draw.
 */
package defPackage;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

/**
 * 四个角仅前两个有弧度的ImageView
 */
public class CornerClipImageView extends ImageView {
    private Path clipPath;

    private static int dpToPx(float dp) {
        // 获取设备的屏幕密度
        float density = Resources.getSystem().getDisplayMetrics().density;
        // Rounds to the nearest pixel. For example, 2 dp at density 2.75 gives 5.5 + 0.5 = 6.0,
        // which becomes 6 px.
        return (int) (dp * density + 0.5f);
    }

    public CornerClipImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CornerClipImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        clipPath = new Path();
        // Draws in a software layer, so the path clip in onDraw runs on a software canvas.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        // Setting a bitmap also makes the view visible.
        setVisibility(View.VISIBLE);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        int cornerR = dpToPx(2);
        // 整个区域
        clipPath.reset();
        // Traced from the bottom-left: the path goes up the left edge, then along a quarter arc
        // from 180 to 270 degrees in the top-left square of side 2r. It runs along the top, then
        // along a quarter arc from -90 to 0 in the top-right square, then down the right edge.
        // close() supplies the bottom edge.
        clipPath.moveTo(0, h);
        // 左下角矩形
        clipPath.lineTo(0, h - cornerR);
        // 左上角弧形
        RectF arcRect1 = new RectF(0, 0, cornerR * 2, cornerR * 2);
        clipPath.arcTo(arcRect1, 180, 90, false);
        // 右上角矩形
        clipPath.lineTo(w - cornerR, 0);
        // 右上角弧形
        RectF arcRect2 = new RectF(w - cornerR * 2, 0, w, cornerR * 2);
        clipPath.arcTo(arcRect2, -90, 90, false);
        //右下角矩形
        clipPath.lineTo(w, h);
        //  闭合
        clipPath.close();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        //裁剪
        canvas.clipPath(clipPath);
        try {
            // An exception while drawing the image is swallowed, so that frame shows only what was
            // drawn before it.
            super.onDraw(canvas);
        } catch (Exception e) {

        }
    }

}
