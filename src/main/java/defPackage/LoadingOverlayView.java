/*
 * Covers the screen while work runs. show and hide run a loading animation with optional progress
 * text, showRendering and hideRendering run a rendering animation with a cancel button, and all
 * touches are swallowed while the overlay is visible. startTransitionAnimation draws a rendered
 * bitmap at the handled layer's mapped centre, then animates its matrix until it fills the height
 * of a target rectangle and sits at its centre, fading as it goes. At the end the bitmap is
 * dropped, the edit container pulses in scale and the overlay hides itself. progress, bitmap and
 * drawMatrix are shared between the animator callbacks and onDraw.
 */
package defPackage;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.ellevan.edit.R;
import com.belsaren.quanodor.free.widget.GuideAnimationLoader;
import com.fennomex.camera.lite.sticker.layer.ILayer;

public class LoadingOverlayView extends LinearLayout {

    private Paint paint;
    /**
     * Transition step from 0 to 100, used both to blend the matrices and to lower the bitmap's
     * alpha.
     */
    private int progress;
    private Bitmap bitmap;
    private Matrix drawMatrix = new Matrix();
    private Matrix targetMatrix;
    private Matrix imageMatrix;

    private View lottieContainer;
    private TextView processText;
    private View loadingTextView;
    private LottieAnimationView lottieView;

    private View renderingLayout;
    private View renderingCancelButton;
    private LottieAnimationView renderingLottieView;

    public LoadingOverlayView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadingOverlayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.cutout_loading_view, this);
        // LinearLayout skips onDraw by default; without this call the transition bitmap would
        // never be painted.
        setWillNotDraw(false);
        lottieContainer = findViewById(R.id.lottie_layout);
        processText = (TextView) findViewById(R.id.tv_process);
        loadingTextView = findViewById(R.id.loading_text);
        lottieView = (LottieAnimationView) findViewById(R.id.lottie_view);

        renderingLayout = findViewById(com.ptu.photoeditor.R.id.rending_layout);
        renderingCancelButton = findViewById(com.ptu.photoeditor.R.id.rendering_cancel_button);
        renderingLottieView = (LottieAnimationView) findViewById(com.ptu.photoeditor.R.id.lottie_view_rendering);

        GuideAnimationLoader.playGuide(lottieView, "pick_download.json");
        renderingLottieView.setImageAssetsFolder("anim");
        GuideAnimationLoader.playGuide(renderingLottieView, "remake_render.json");
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (paint == null) {
            paint = new Paint();
        }
        if (bitmap == null) {
            return;
        }

        // Alpha goes from 255 at step 0 to 155 at step 100, so the bitmap fades only partly before
        // it is dropped.
        paint.setAlpha(255 - progress);
        canvas.drawBitmap(bitmap, drawMatrix, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        //可见时拦截所有的触摸事件
        if (getVisibility() == VISIBLE) {
            return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * 获取bitmap中心点
     */
    public PointF getCenterPoint(Bitmap bitmap) {
        PointF pointF = new PointF();
        setCenterPoint(pointF, bitmap);
        return pointF;
    }

    private void setCenterPoint(PointF pointF, Bitmap bitmap) {
        float centerX = bitmap.getWidth() * 1.0F / 2;
        float centerY = bitmap.getHeight() * 1.0F / 2;
        pointF.set(centerX, centerY);
    }

    /**
     * 获取映射后的位置中心位置
     */
    public PointF getMappedCenter(Matrix m, Bitmap bitmap) {
        // Returns the bitmap's centre mapped through m; for example, a 200 x 100 bitmap under a
        // translate of (50, 30) gives (150, 80). The two arrays are scratch space.
        PointF pointF = getCenterPoint(bitmap);
        float[] dst = new float[2];
        float[] src = new float[2];
        mapCenterPoint(m, pointF, dst, src, bitmap);
        return pointF;
    }

    /**
     * 获取bitmap中心点经矩阵映射之后的位置
     */
    public void mapCenterPoint(Matrix m, PointF pointF, float[] dst, float[] src, Bitmap bitmap) {
        setCenterPoint(pointF, bitmap);
        src[0] = pointF.x;
        src[1] = pointF.y;
        m.mapPoints(dst, src);
        pointF.set(dst[0], dst[1]);
    }

    /**
     * Nine-value matrix snapshots for the start, end and current frame of the transition, reused
     * across updates.
     */
    private final float[] startValues = new float[9];
    private final float[] endValues = new float[9];
    private final float[] interpolatedValues = new float[9];

    public void startTransitionAnimation(View editContainer, Bitmap renderingBitmap, ILayer handingLayer, Matrix handlingMatrix, Rect zoomStartRect, Rect zoomEndRect, int duration) {
        // Without both rectangles nothing happens, and the overlay keeps its visibility.
        if (zoomStartRect == null || zoomEndRect == null) {
            return;
        }
        setVisibility(VISIBLE);
        // The start is the centre of the layer's mask bitmap under handlingMatrix, moved down by
        // zoomStartRect.top. handingLayer and its mask bitmap must not be null.
        PointF startPoint = getMappedCenter(handlingMatrix, handingLayer.getMaskBitmap());
        startPoint.y += zoomStartRect.top;

        float startX = startPoint.x;
        float startY = startPoint.y;

        // 平移图片中心坐标到变更瞄定位置
        imageMatrix = new Matrix();
        // A pure translation that puts the rendered bitmap's centre on the start point. Integer
        // halving drops half a pixel for odd sizes.
        imageMatrix.postTranslate(startX - renderingBitmap.getWidth() / 2, startY - renderingBitmap.getHeight() / 2);
        imageMatrix.getValues(startValues);
        bitmap = renderingBitmap;
        // Scale that makes the bitmap as tall as the end rectangle; for example, 250 / 500 = 0.5.
        float scaleY = zoomEndRect.height() * 1.0f / renderingBitmap.getHeight();
        // 获取缩放矩阵当前值
        imageMatrix.getValues(startValues);
        float startScale = startValues[Matrix.MSCALE_X];
        // 改变成目标矩阵
        targetMatrix = new Matrix(imageMatrix);
        // After a pure translation startScale is 1, so the factor is just scaleY. Scaling about
        // the start point keeps the centre there for the move below.
        targetMatrix.postScale(scaleY / startScale, scaleY / startScale, startX, startY);

        // 计算目标中心点坐标，并平移
        targetMatrix.postTranslate(zoomEndRect.centerX() - startX, zoomEndRect.centerY() - startY);
        targetMatrix.getValues(endValues);

        // 开始动画
        ValueAnimator valueAnimator = ValueAnimator.ofInt(0, 100);
        // Duration is in milliseconds, and the animator runs once from 0 to 100.
        valueAnimator.setDuration(duration);
        valueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        valueAnimator.setRepeatCount(0);
        valueAnimator.addUpdateListener(animation -> onTransitionUpdate(editContainer, animation));
        valueAnimator.start();
    }

    private void onTransitionUpdate(View editContainer, ValueAnimator animation) {
        // 0-100
        progress = (int) animation.getAnimatedValue();

        // At the last step the bitmap is dropped, so onDraw paints no more of it, and the
        // scale-out starts. The matrix below is still updated.
        if (100 == progress) {
            bitmap = null;
            startScaleOut(editContainer);
        }

        // 计算当前进度下的目标变更矩阵
        interpolatedValues[Matrix.MSCALE_X] = startValues[Matrix.MSCALE_X] * (100 - progress) / 100.0F + endValues[Matrix.MSCALE_X] * progress / 100.0F;
        interpolatedValues[Matrix.MSKEW_X] = startValues[Matrix.MSKEW_X] * (100 - progress) / 100.0F + endValues[Matrix.MSKEW_X] * progress / 100.0F;
        interpolatedValues[Matrix.MSKEW_Y] = startValues[Matrix.MSKEW_Y] * (100 - progress) / 100.0F + endValues[Matrix.MSKEW_Y] * progress / 100.0F;
        interpolatedValues[Matrix.MSCALE_Y] = startValues[Matrix.MSCALE_Y] * (100 - progress) / 100.0F + endValues[Matrix.MSCALE_Y] * progress / 100.0F;
        interpolatedValues[Matrix.MTRANS_X] = startValues[Matrix.MTRANS_X] * (100 - progress) / 100.0F + endValues[Matrix.MTRANS_X] * progress / 100.0F;
        interpolatedValues[Matrix.MTRANS_Y] = startValues[Matrix.MTRANS_Y] * (100 - progress) / 100.0F + endValues[Matrix.MTRANS_Y] * progress / 100.0F;
        // perspective
        interpolatedValues[Matrix.MPERSP_2] = startValues[Matrix.MPERSP_2];

        drawMatrix.setValues(interpolatedValues);

        invalidate();
    }

    private void startScaleOut(View editContainer) {
        lottieContainer.setVisibility(GONE);
        loadingTextView.setVisibility(GONE);
        lottieView.setVisibility(GONE);
        // 开始缩放动画
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(1.0f, 1.75f, 0.65f, 1.0f);
        valueAnimator.setDuration(900L);
        valueAnimator.setRepeatCount(0);
        valueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        valueAnimator.addUpdateListener(animation -> applyScaleStep(editContainer, animation));
        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The container is made fully opaque as the pulse starts.
                editContainer.setAlpha(1.0f);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The overlay hides itself whether the pulse ends or is cancelled.
                setVisibility(GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                setVisibility(GONE);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        valueAnimator.start();
    }

    private static void applyScaleStep(View editContainer, ValueAnimator animation) {
        float scale = (float) animation.getAnimatedValue();
        editContainer.setScaleX(scale);
        editContainer.setScaleY(scale);
    }

    public static Rect getViewRectInWindow(View view) {
        int[] locArray = new int[2];
        view.getLocationInWindow(locArray);
        // For example, a 300 x 400 view at (10, 200) in the window gives the rectangle (10, 200,
        // 310, 600).
        return new Rect(locArray[0], locArray[1], locArray[0] + view.getWidth(), locArray[1]
                + view.getHeight());
    }

    public void show(boolean showText) {
        // A call while already visible changes nothing, including which text views are shown. The
        // same check makes show do nothing while the rendering overlay is up.
        if (getVisibility() == VISIBLE) {
            return;
        }
        setVisibility(VISIBLE);
        lottieContainer.setVisibility(VISIBLE);
        lottieView.setVisibility(VISIBLE);
        if (showText) {
            loadingTextView.setVisibility(VISIBLE);
            processText.setVisibility(VISIBLE);
        } else {
            loadingTextView.setVisibility(GONE);
            processText.setVisibility(GONE);
        }
        setBackgroundColor(getResources().getColor(R.color.credit_black_80));
        if (!lottieView.isAnimating()) {
            lottieView.playAnimation();
        }
    }

    public void setProgress(int progress) {
        // For example, 42 is shown as "42%".
        processText.setText(progress + "%");
    }

    public void setProgressText(String text) {
        processText.setText(text);
    }

    public void hide() {
        setVisibility(GONE);
        lottieContainer.setVisibility(GONE);

        loadingTextView.setVisibility(GONE);
        processText.setVisibility(GONE);
        // The text is cleared, so a later show with text starts empty until setProgress or
        // setProgressText is called.
        processText.setText("");

        setBackgroundColor(getResources().getColor(R.color.transparent));
        if (lottieView.isAnimating()) {
            lottieView.cancelAnimation();
        }
    }

    public void showRendering() {
        // Shares the visibility check with show, so it does nothing while the loading overlay is
        // up.
        if (getVisibility() == VISIBLE) {
            return;
        }
        setVisibility(VISIBLE);
        renderingLayout.setVisibility(VISIBLE);
        if (!renderingLottieView.isAnimating()) {
            renderingLottieView.playAnimation();
        }

        setBackgroundColor(getResources().getColor(R.color.credit_black_80));
        if (!lottieView.isAnimating()) {
            lottieView.playAnimation();
        }
    }

    public void hideRendering() {
        setVisibility(GONE);
        renderingLayout.setVisibility(GONE);
        if (renderingLottieView.isAnimating()) {
            renderingLottieView.cancelAnimation();
        }
        setBackgroundColor(getResources().getColor(R.color.transparent));
        // The cancel listener is removed, so setCancelListener must be called again before the
        // next rendering.
        renderingCancelButton.setOnClickListener(null);
    }

    public void setCancelListener(OnClickListener listener) {
        renderingCancelButton.setOnClickListener(listener);
    }
}
