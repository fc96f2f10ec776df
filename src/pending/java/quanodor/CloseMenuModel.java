/*
 * Menu model with a single close item that has black and white icons; a click forwards to the
 * callback's onCloseClick and is ignored when the callback is null.
 */
package quanodor;

import com.ptu.photoeditor.R;

import java.util.ArrayList;

public class CloseMenuModel extends MenuModel {
    public CloseMenuModel(defPackage.OnMenuChangeListener listener) {
        super(null);
        this.listener = listener;
        this.items = new ArrayList<>();
        MenuItem item = new MenuItem();
        item.setBlackIconRes(R.drawable.camera_menu_close_b);
        item.setWhiteIconRes(R.drawable.camera_menu_close_w);
        items.add(item);
    }

    @Override
    public void onMenuClick(MenuCallback callback) {
        if (callback != null) {
            callback.onCloseClick();
        }
    }
}
