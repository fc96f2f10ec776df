/*
 * Callbacks for when an adjust page finishes and when its result is saved.
 */
package quanodor;

public interface AdjustPageListener extends BaseListener {
    void onFinish();

    void onSaved(String savedPath, String imagePath);
}
