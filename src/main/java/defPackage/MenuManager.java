package defPackage;

import com.ptu.photoeditor.R;
import com.fennomex.camera.lite.utils.SettingsManager;

import java.util.ArrayList;
import java.util.List;

import quanodor.MenuGroup;
import quanodor.SettingGroup;

/**
 * The camera's menu model: flash (auto, off, on, always on) and self-timer (off, 3 s, 10 s) in
 * the top bar, and the camera in use (back, front). Choices are saved in SettingsManager; each
 * change is told to the top bar and to the preview that acts on it.
 */
public class MenuManager implements MenuGroup.OnChangeListener {

    /** The preview, told of a choice it must apply (flash, camera). */
    public interface FunctionListener {
        void onFunctionChanged(MenuGroup group);
    }

    private final MenuCallback callback;
    private final SettingGroup flashGroup;
    private final SettingGroup timerGroup;
    private final SettingGroup cameraGroup;
    private final List<MenuGroup> groups = new ArrayList<>();
    private FunctionListener functionListener;
    private boolean darkTheme;

    public MenuManager(MenuCallback callback) {
        this.callback = callback;
        final SettingsManager settings = SettingsManager.getInstance();
        flashGroup = new SettingGroup("flash", new SettingGroup.Store() {
            public int read() { return settings.getFlashMode(); }
            public void write(int value) { settings.setFlashMode(value); }
        });
        flashGroup.add(new MenuGroup.Item(R.drawable.camera_menu_flash_auto, R.drawable.camera_menu_flash_auto, 0, "auto"))
                .add(new MenuGroup.Item(R.drawable.camera_menu_flash_off, R.drawable.camera_menu_flash_off_active, 1, "off"))
                .add(new MenuGroup.Item(R.drawable.camera_menu_flash_on, R.drawable.camera_menu_flash_on_active, 2, "on"))
                .add(new MenuGroup.Item(R.drawable.camera_menu_flash_torch, R.drawable.camera_menu_flash_torch_active, 3, "torch"));
        timerGroup = new SettingGroup("timer", new SettingGroup.Store() {
            public int read() { return settings.getTimer(); }
            public void write(int value) { settings.setTimer(value); }
        });
        timerGroup.add(new MenuGroup.Item(R.drawable.camera_menu_timer_off, R.drawable.camera_menu_timer_off, 0, "0"))
                .add(new MenuGroup.Item(R.drawable.camera_menu_timer_3, R.drawable.camera_menu_timer_3_active, 3, "3"))
                .add(new MenuGroup.Item(R.drawable.camera_menu_timer_10, R.drawable.camera_menu_timer_10_active, 10, "10"));
        cameraGroup = new SettingGroup("camera", new SettingGroup.Store() {
            public int read() { return settings.isFrontCamera() ? 1 : 0; }
            public void write(int value) { settings.setFrontCamera(value == 1); }
        });
        cameraGroup.add(new MenuGroup.Item(R.drawable.camera_menu_switch, R.drawable.camera_menu_switch, 0, "back"))
                .add(new MenuGroup.Item(R.drawable.camera_menu_switch, R.drawable.camera_menu_switch, 1, "front"));
        groups.add(flashGroup);
        groups.add(timerGroup);
        for (MenuGroup group : new MenuGroup[]{flashGroup, timerGroup, cameraGroup}) {
            group.setOnChangeListener(this);
        }
        refreshGroups();
    }

    public void setFunctionListener(FunctionListener functionListener) {
        this.functionListener = functionListener;
    }

    /** The groups of the top bar, in order. */
    public List<MenuGroup> getGroups() {
        return groups;
    }

    /** The flash group, the one the reduced top bar shows. */
    public MenuGroup getCurrentGroup() {
        return flashGroup;
    }

    /** The camera in use (0 back, 1 front). */
    public MenuGroup getSettingGroup() {
        return cameraGroup;
    }

    public int getFlashMode() {
        return flashGroup.getCurrentValue();
    }

    public MenuGroup getFlashItem() {
        return flashGroup;
    }

    public void applyTheme(boolean darkTheme) {
        this.darkTheme = darkTheme;
    }

    public boolean isDarkTheme() {
        return darkTheme;
    }

    /** Reads the saved choices back and redraws the bar. */
    public void refresh() {
        refreshGroups();
        callback.refresh();
    }

    private void refreshGroups() {
        flashGroup.refresh();
        timerGroup.refresh();
        cameraGroup.refresh();
    }

    /** The front camera has no flash: its group leaves the bar. */
    public void onFrontCamera() {
        cameraGroup.setMode(1);
        flashGroup.setVisible(false);
        callback.refresh();
    }

    public void onBackCamera() {
        cameraGroup.setMode(0);
        flashGroup.setVisible(true);
        callback.refresh();
    }

    @Override
    public void onGroupChanged(MenuGroup group) {
        callback.onItemChanged(group);
        callback.hideFunctionMenu(group);
        callback.refresh();
        if (functionListener != null) {
            functionListener.onFunctionChanged(group);
        }
    }
}
