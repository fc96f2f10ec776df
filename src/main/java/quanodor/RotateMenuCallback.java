package quanodor;

import defPackage.FlipOp;

/**
 * The photo editor's rotate menu (id 10011): flips, mirror, 90-degree turns and a free angle
 * set with a slider.
 */
public interface RotateMenuCallback extends BaseCallback {
    void onFlipTypeChanged(FlipOp.Type type);

    void onMirror();

    void onRotate();

    void onAngleChanged(float angle);

    void onAngleAdjustStart();

    void onAngleAdjustEnd();
}
