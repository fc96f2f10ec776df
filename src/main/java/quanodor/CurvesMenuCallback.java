package quanodor;

/**
 * The photo editor's tone-curve menu (id 10012): a curve of a channel changed to these points.
 */
public interface CurvesMenuCallback extends BaseCallback {
    void onMenuShow();

    void onCurveChanged(int channel, PointF2[] points);
}
