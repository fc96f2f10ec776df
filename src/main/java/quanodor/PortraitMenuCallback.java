package quanodor;

/**
 * The photo editor's portrait menu (id 10013, PortraitOperationFragment, whose presenter it is):
 * background blur of a detected portrait (radius, blur type) and the adjust values of the
 * portrait.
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

    /** The portrait tab's "auto": the person's adjust values chosen from the picture. */
    void autoEnhance();
}
