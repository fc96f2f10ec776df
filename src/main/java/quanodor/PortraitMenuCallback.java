package quanodor;

/**
 * The photo editor's portrait menu (id 10013): background blur of a detected portrait (radius,
 * blur type) and the adjust values of the portrait.
 */
public interface PortraitMenuCallback extends BaseCallback {
    void onMenuShow();

    void onMenuHide();

    void onAdjustChanged(AdjustParams adjustParams);

    AdjustParams getAdjustBean();

    void onBlurAdjustStart();

    void onBlurRadiusChanged(int value);

    void onBlurRadiusChangeEnd();

    void onBlurTypeChanged(int type);
}
