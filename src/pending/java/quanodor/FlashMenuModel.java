/*
 * Builds the flash-mode entries of a camera menu and reports the chosen mode to a callback. Which
 * entries appear depends on which camera faces the user: refreshItems rebuilds the list only when
 * the facing has changed or the list is empty, and the frontCameraItems flag records which set is
 * present. currentFlashMode turns selectedIndex into a mode number, and both getSelectedIndex and
 * onMenuClick rely on it, so the flag and selectedIndex must stay consistent with the list.
 */
package quanodor;

import com.ellevan.edit.R;
import com.belsaren.quanodor.free.CameraApp;
import com.fennomex.camera.lite.utils.SettingsManager;

import java.util.ArrayList;

public class FlashMenuModel extends MenuModel {

    /**
     * This is true exactly while the list holds the two front-camera entries.
     */
    boolean frontCameraItems;

    public FlashMenuModel(defPackage.OnMenuChangeListener listener) {
        super(null);
        this.listener = listener;
        // The list must exist before refreshItems runs, since that method reads its size; this
        // first call always builds entries because the list is still empty.
        items = new ArrayList<>();
        refreshItems();
    }

    @Override
    public void refreshItems() {
        boolean isFrontCamera = !SettingsManager.getInstance().isBackCamera();

        //根据摄像头种类以及当前开关状态判断是否需要刷新
        if (frontCameraItems && isFrontCamera && items.size() > 0) {
            return;
        }

        // A back camera with the back list already built also returns early; the size check makes
        // an empty list get filled even though frontCameraItems starts out false.
        if (!frontCameraItems && !isFrontCamera && items.size() > 0) {
            return;
        }

        items.clear();
        // A front camera gets two entries valued 0 and 1, and a back camera gets four valued 0 to
        // 3. The reported mode comes from the selected position through currentFlashMode, not from
        // these values.
        if (isFrontCamera) {
            MenuItem item = new MenuItem();
            item.setKey("flash");
            item.setTitle(CameraApp.getGlobalContext().getResources().getString(R.string.close));
            item.setValue(0);
            item.setBlackIconRes(com.ptu.photoeditor.R.drawable.camera_menu_flash_1_b);
            item.setWhiteIconRes(com.ptu.photoeditor.R.drawable.camera_menu_flash_1_w);
            items.add(item);

            item = new MenuItem();
            item.setKey("flash");
            item.setTitle(CameraApp.getGlobalContext().getResources().getString(R.string.always_flash));
            item.setValue(1);
            item.setBlackIconRes(com.ptu.photoeditor.R.drawable.camera_menu_flash_3_b);
            item.setWhiteIconRes(com.ptu.photoeditor.R.drawable.camera_menu_flash_3_w);
            items.add(item);
            frontCameraItems = true;
        } else {
            MenuItem item = new MenuItem();
            item.setKey("flash");
            item.setTitle(CameraApp.getGlobalContext().getResources().getString(R.string.auto));
            item.setValue(0);
            item.setBlackIconRes(com.ptu.photoeditor.R.drawable.camera_menu_flash_0_b);
            item.setWhiteIconRes(com.ptu.photoeditor.R.drawable.camera_menu_flash_0_w);
            items.add(item);

            item = new MenuItem();
            item.setKey("flash");
            item.setTitle(CameraApp.getGlobalContext().getResources().getString(R.string.close));
            item.setValue(1);
            item.setBlackIconRes(com.ptu.photoeditor.R.drawable.camera_menu_flash_1_b);
            item.setWhiteIconRes(com.ptu.photoeditor.R.drawable.camera_menu_flash_1_w);
            items.add(item);

            item = new MenuItem();
            item.setKey("flash");
            item.setTitle(CameraApp.getGlobalContext().getResources().getString(R.string.open));
            item.setValue(2);
            item.setBlackIconRes(com.ptu.photoeditor.R.drawable.camera_menu_flash_2_b);
            item.setWhiteIconRes(com.ptu.photoeditor.R.drawable.camera_menu_flash_2_w);
            items.add(item);

            item = new MenuItem();
            item.setKey("flash");
            item.setTitle(CameraApp.getGlobalContext().getResources().getString(R.string.always_flash));
            item.setValue(3);
            item.setBlackIconRes(com.ptu.photoeditor.R.drawable.camera_menu_flash_3_b);
            item.setWhiteIconRes(com.ptu.photoeditor.R.drawable.camera_menu_flash_3_w);
            items.add(item);
            frontCameraItems = false;
        }

        if (frontCameraItems) {
            // Selection goes to the first entry each time the front list is rebuilt.
            selectedIndex = 0; // 强制设置为关闭
        }
    }

    @Override
    public void onMenuSelected() {
        super.onMenuSelected();
        // Selecting the menu immediately sends the current mode to the callback.
        onMenuClick(CameraMenuManager.getInstance().getMenuCallback());
    }

    @Override
    public void onMenuClick(MenuCallback callback) {
        // With no callback registered, the click is dropped and no mode is sent.
        if (callback != null) {
            callback.onFlashModeChanged(currentFlashMode());
        }
    }

    @Override
    public int getSelectedIndex() {
        // When selectedIndex is outside the list, this falls back to index 1 if the mode is 2,
        // otherwise 0.
        if (selectedIndex < items.size())
            return selectedIndex;
        // For example, with the front list and selectedIndex 2, currentFlashMode gives 2, so index
        // 1 is returned; with the back list and selectedIndex 4, it gives 4, so index 0 is
        // returned.
        if (currentFlashMode() == 2) {
            return 1;
        } else {
            return 0;
        }
    }

    /** In the two-item list index 0 maps to mode 1 and index 1 to mode 2. */
    public int currentFlashMode() {
        if (frontCameraItems) {
            // Any index other than 0, including one past the end of the list, maps to mode 2 here.
            if (selectedIndex == 0) {
                return 1;
            } else {
                return 2;
            }
        }
        // For the four back-camera entries, the index itself is the mode, 0 through 3.
        return selectedIndex;
    }
}
