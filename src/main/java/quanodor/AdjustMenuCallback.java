package quanodor;

/**
 * The photo editor's adjust menu (id 10002): the host starts a live preview when the menu shows,
 * hands out the current values and applies each change; save and close end the preview.
 */
public interface AdjustMenuCallback extends BaseCallback {
    void onMenuShow();

    AdjustParams getAdjustBean();

    void onAdjustChanged(AdjustParams params);
}
