/*
 * Shows a reduced top bar with back, flash and switch buttons that share one click listener. Taps
 * for which ClickUtils.isValidClick(500L) returns false are dropped. Otherwise back finishes the
 * bound activity, flash toggles the MenuManager's current group and redraws its icon, and switch
 * toggles the setting group and shows flash only when the current group is visible. Every accepted
 * tap also reports an event. bind supplies the MenuManager and activity; until then taps only
 * report events.
 */
package defPackage;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ptu.photoeditor.R;
import com.fennomex.camera.lite.statistics.EventReporter2;
import com.fennomex.camera.lite.utils.ClickUtils;

import quanodor.MenuGroup;

public class FunctionUnlockMenu extends FrameLayout {

    private Context context;
    private MenuManager menuController;
    private ImageView backBtn;
    private ImageView flashBtn;
    private ImageView switchBtn;
    private Activity activity;
    /**
     * One listener dispatches on view id, so a new button needs its id added to the switch and the
     * listener attached in initViews.
     */
    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!ClickUtils.isValidClick(500L)) {
                return;
            }
            int id = v.getId();
            switch (id) {
                case R.id.back_btn:
                    EventReporter2.reportCategoryContainerEvent("photograph_page", "fun_unlock_guide",
                            "close", null, null, "age");
                    if (activity != null) {
                        activity.finish();
                    }
                    break;
                case R.id.flash_btn:
                    if (menuController != null) {
                        menuController.getCurrentGroup().toggle();
                        updateFlashIcon();
                    }
                    EventReporter2.reportCategoryContainerEvent("photograph_page", "fun_unlock_guide",
                            "flash", null, null, "age");
                    break;
                case R.id.switch_btn:
                    if (menuController != null) {
                        menuController.getSettingGroup().toggle();
                        // The current group is read after the toggle, so flash visibility follows
                        // whichever group is current after switching.
                        MenuGroup currentGroup = menuController.getCurrentGroup();
                        setFlashEnabled(currentGroup.isVisible());
                    }
                    EventReporter2.reportCategoryContainerEvent("photograph_page", "fun_unlock_guide",
                            "flip", null, null, "age");
                    break;
            }
        }
    };


    public FunctionUnlockMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }


    private void initViews() {
        inflate(context, R.layout.camera_top_menu_layout2, this);
        backBtn = findViewById(R.id.back_btn);
        flashBtn = findViewById(R.id.flash_btn);
        switchBtn = findViewById(R.id.switch_btn);
        backBtn.setOnClickListener(clickListener);
        flashBtn.setOnClickListener(clickListener);
        switchBtn.setOnClickListener(clickListener);
    }

    public void setFlashEnabled(boolean enabled) {
        if (flashBtn != null) {
            // GONE takes the button out of layout; the icon is still redrawn so it is current when
            // the button shows again.
            flashBtn.setVisibility(enabled ? VISIBLE : GONE);
            updateFlashIcon();
        }
    }

    private void updateFlashIcon() {
        // There is nothing to draw before bind supplies the MenuManager.
        if (menuController == null) {
            return;
        }
        MenuGroup menuGroup = menuController.getCurrentGroup();
        // Always the plain icon of the current option; this bar doesn't use the active-icon
        // variant.
        int iconRes = menuGroup.getItems().get(menuGroup.getCurrentIndex()).getIconRes();
        flashBtn.setImageResource(iconRes);
    }

    public void bind(MenuManager menuController, Activity activity) {
        this.activity = activity;
        this.menuController = menuController;
        // Draws the flash icon at once so it matches the group's state before any tap.
        updateFlashIcon();
    }
}
