/*
 * Builds a row of equally wide group icons from the MenuManager's groups and swaps it for a second
 * layer when a group needs its full option list. setListener drives setup: it reads the groups,
 * inflates one item view per group and attaches the horizontal adapter, so most other methods
 * assume it has already run. showFunctionMenu fades the row and the settings button out while the
 * second layer slides in from the tapped icon's x position, and hideFunctionMenu plays the
 * reverse. Each of the two first cancels the other's animators so they never run against each
 * other. Refreshes and theme changes rebind every item view from its group's current option.
 */
package defPackage;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ptu.photoeditor.R;
import com.fennomex.camera.lite.statistics.EventReporter2;
import com.fennomex.camera.lite.utils.ClickUtils;
import com.fennomex.camera.lite.utils.SettingsManager;

import java.util.ArrayList;
import java.util.List;

import quanodor.BitmapLoader;
import quanodor.MenuGroup;
import quanodor.SettingGroup;

/**
 * Top bar of the camera screen: a row of group icons, a settings button, and a second layer
 * (firstFunctionLayout with functionMenu) that slides out from a tapped icon. The functionMenuOpen
 * flag tells whether the second layer is open: showFunctionMenu sets it and hideFunctionMenu clears it.
 */
public class CameraTopMenu extends FrameLayout implements MenuCallback {

    /**
     * Parallel by index with menuItems: view i shows group i, and refreshItems depends on that
     * pairing.
     */
    private List<View> firstMenuViews;
    private AnimatorSet hideFunctionAnimator, hideMenuAnimator, showFunctionAnimator, showMenuAnimator;
    private Context context;
    private LinearLayout firstMenuRoot;
    private View firstFunctionLayout;
    private RecyclerView functionMenu;
    private ImageView functionBtn;
    private ImageView settingButton;
    private List<MenuGroup> menuItems;
    /**
     * The group whose options the second layer shows; it is set while the layer is open and
     * cleared in hideFunctionMenu, so updateTheme only redraws the function icon while the layer
     * is open.
     */
    MenuGroup selectedItem;
    private View settingLayout;
    private boolean functionMenuOpen;
    private MenuAdapter adapter;

    private MenuManager listener;

    /**
     * The item view hidden while the second layer is open; hideFunctionMenu slides the layer back
     * to its x and shows it again when the slide ends.
     */
    private View clickedView;
    /**
     * Static, so the last applied color is shared by every instance, and setTint skips a color
     * that any instance has already applied.
     */
    private static int currentTint;
    /**
     * Read only in setListener, so it must be set before that call to hide the settings area.
     */
    private boolean noSetting;

    public CameraTopMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    private void initViews() {
        inflate(context, R.layout.camera_top_menu_layout, this);
        firstMenuRoot = findViewById(R.id.first_menu_root);
        settingLayout = findViewById(R.id.fl_setting);
        settingButton = findViewById(R.id.second_btn);
        // Hides the settings red dot up front when SettingsManager reports it shouldn't show;
        // openSettings and the menu animations change it later.
        if (!SettingsManager.getInstance().shouldShowRedDot()) {
            findViewById(R.id.red_dot).setVisibility(INVISIBLE);
        }

        firstFunctionLayout = findViewById(R.id.first_function_layout);
        functionBtn = findViewById(R.id.function_btn);
        functionMenu = findViewById(R.id.function_menu);
    }

    public void setNoSetting(boolean noSetting) {
        this.noSetting = noSetting;
    }

    public void setListener(MenuManager listener) {
        this.listener = listener;
        if (noSetting) {
            settingLayout.setVisibility(GONE);
        }
        // Menu setup needs the listener's groups, so nothing is built until this call.
        setupMenu();
    }

    private void setupMenu() {
        settingButton.setOnClickListener((view) -> openSettings(view));
        functionBtn.setOnClickListener((view) -> onFunctionBtnClick(view));
        menuItems = listener.getGroups();

        firstMenuViews = new ArrayList<>();
        for (MenuGroup menuItem : menuItems) {
            View firstItemView = LayoutInflater.from(context).inflate(R.layout.camera_top_menu_first_item, firstMenuRoot, false);
            // Width 0 with weight 1 makes the visible groups split the row equally; a group bound
            // as GONE gives its share to the others.
            LinearLayout.LayoutParams firstParams = (LinearLayout.LayoutParams) firstItemView.getLayoutParams();
            firstParams.width = 0;
            firstParams.weight = 1;
            firstParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
            firstItemView.setLayoutParams(firstParams);
            bindItem(firstItemView, menuItem);
            firstMenuRoot.addView(firstItemView);
            firstMenuViews.add(firstItemView);
        }
        adapter = new MenuAdapter(context);
        functionMenu.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        functionMenu.setAdapter(adapter);
        // Transparent and shifted 25 dp right is the resting state that showFunctionMenu animates
        // from and hideFunctionMenu animates back to.
        functionMenu.setAlpha(0);
        functionMenu.setTranslationX(dpToPx(25));
    }

    private void openSettings(View view) {
        // A tap for which ClickUtils.isValidClick() returns false is dropped before any event is
        // reported or activity started.
        if (!ClickUtils.isValidClick()) {
            return;
        }
        EventReporter2.reportTextEvent("home_page_function", "settings_btn");
        EventReporter2.reportEvent("settings", "live_view");
        Intent intent = new Intent(getContext(), SettingsActivity.class);
        intent.putExtra("form_source", "photograph_page");
        getContext().startActivity(intent);
        // Opening settings counts as seeing the red dot: it is hidden and the flag cleared, so
        // hideFunctionMenu won't show it again.
        findViewById(R.id.red_dot).setVisibility(INVISIBLE);
        if (SettingsManager.getInstance().shouldShowRedDot()) {
            SettingsManager.getInstance().setRedDotShown(false);
        }
    }


    private void onFunctionBtnClick(View view) {
        // The function button sits in the second layer, so tapping it closes that layer; passing
        // null leaves the function icon as it is.
        hideFunctionMenu(null);
    }

    public void showFunctionMenu(View v, MenuGroup menuItem) {
        // Calls while the layer is already open are ignored, so a second tap can't replace
        // clickedView before it is restored.
        if (functionMenuOpen) {
            return;
        }
        functionMenuOpen = true;
        selectedItem = menuItem;
        if (showMenuAnimator != null) {
            showMenuAnimator.cancel();
        }
        // If still running, cancelling fires the hide animation's end listener, which makes
        // firstFunctionLayout GONE and restores the old clickedView; that is why this comes before
        // clickedView and the layout are set below.
        if (hideFunctionAnimator != null) {
            hideFunctionAnimator.cancel();
        }

        clickedView = v;
        clickedView.setVisibility(View.INVISIBLE);
        firstFunctionLayout.setVisibility(VISIBLE);

        hideMenuAnimator = new AnimatorSet();
        // Each fade starts from the view's current alpha, so cutting off a half-finished reverse
        // animation continues from where it stopped instead of jumping.
        hideMenuAnimator.playTogether(ObjectAnimator.ofFloat(firstMenuRoot, "alpha", firstMenuRoot.getAlpha(), 0),
                ObjectAnimator.ofFloat(settingButton, "alpha", settingButton.getAlpha(), 0));
        hideMenuAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                firstMenuRoot.setVisibility(GONE);
                settingButton.setVisibility(GONE);
                findViewById(R.id.red_dot).setVisibility(INVISIBLE);
            }
        });

        // Scales the fade with the alpha left: fully visible (1.0) gives 101 ms and half faded
        // (0.5) gives 51 ms; the +1 keeps it above zero at alpha 0.
        long hideMenuDuration = (long) (firstMenuRoot.getAlpha() * 100.0f) + 1L;
        hideMenuAnimator.setDuration(hideMenuDuration).start();

        showFunctionAnimator = new AnimatorSet();
        // The second layer slides from the tapped icon's x to 0 while the option list fades in and
        // moves from its 25 dp offset to 0, all over 200 ms.
        showFunctionAnimator.playTogether(ObjectAnimator.ofFloat(functionMenu, "alpha", functionMenu.getAlpha(), 1),
                ObjectAnimator.ofFloat(functionMenu, "translationX", functionMenu.getTranslationX(), 0),
                ObjectAnimator.ofFloat(firstFunctionLayout, "translationX", v.getX(), 0));
        showFunctionAnimator.setDuration(200).start();
        updateFunctionIcon(menuItem);
    }

    @Override
    public void hideFunctionMenu(MenuGroup newItem) {
        if (!functionMenuOpen) {
            return;
        }
        functionMenuOpen = false;
        // If still running, cancelling fires hideMenuAnimator's end listener, which sets the row
        // and button GONE, so the VISIBLE calls below must come after it.
        if (hideMenuAnimator != null) {
            hideMenuAnimator.cancel();
        }
        if (showFunctionAnimator != null) {
            showFunctionAnimator.cancel();
        }

        // A non-null group makes the function icon show its new option before the layer closes.
        if (newItem != null) {
            updateFunctionIcon(newItem);
        }

        firstMenuRoot.setVisibility(VISIBLE);
        settingButton.setVisibility(VISIBLE);
        if (SettingsManager.getInstance().shouldShowRedDot()) {
            findViewById(R.id.red_dot).setVisibility(VISIBLE);
        }


        showMenuAnimator = new AnimatorSet();
        showMenuAnimator.playTogether(ObjectAnimator.ofFloat(firstMenuRoot, "alpha", firstMenuRoot.getAlpha(), 1),
                ObjectAnimator.ofFloat(settingButton, "alpha", settingButton.getAlpha(), 1));
        // Scales with how hidden the button still is: alpha 0 gives 201 ms, so the row fades back
        // in over 100 ms after a 100 ms delay while the layer slides out over 201 ms; alpha 1
        // gives 1 ms, and both halves round down to 0.
        long duration = (long) ((1 - settingButton.getAlpha()) * 200.0f) + 1L;

        showMenuAnimator.setStartDelay(duration / 2);
        showMenuAnimator.setDuration(duration / 2).start();

        hideFunctionAnimator = new AnimatorSet();
        firstFunctionLayout.setVisibility(VISIBLE);
        // The layer slides back to the stored clickedView's x, which mirrors the start point used
        // in showFunctionMenu.
        hideFunctionAnimator.playTogether(ObjectAnimator.ofFloat(functionMenu, "alpha", functionMenu.getAlpha(), 0),
                ObjectAnimator.ofFloat(functionMenu, "translationX", functionMenu.getTranslationX(), dpToPx(25)),
                ObjectAnimator.ofFloat(firstFunctionLayout, "translationX", firstFunctionLayout.getTranslationX(), clickedView.getX()));
        hideFunctionAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // When the slide ends the layer is removed, the icon reappears, and every item
                // view is rebound so option changes made in the second layer show in the row.
                firstFunctionLayout.setVisibility(GONE);
                clickedView.setVisibility(VISIBLE);
                clickedView = null;
                refreshItems();
            }
        });
        // Cleared now rather than when the animation ends, so updateTheme stops redrawing the
        // function icon at once.
        selectedItem = null;
        hideFunctionAnimator.setDuration(duration).start();
    }

    @Override
    public void refresh() {
        // Rebinds every item view from its group's current index and active flag.
        refreshItems();
    }

    public void closeFunctionMenu() {
        hideFunctionMenu(null);
    }


    public void updateTheme(boolean usingDarkTheme) {
        // adapter is created in setupMenu, so this needs setListener to have run first.
        adapter.setDarkTheme(usingDarkTheme);
        updateSettingIcon(usingDarkTheme);
        if (selectedItem != null) {
            updateFunctionIcon(selectedItem);
        }
    }

    private void updateSettingIcon(boolean darkTheme) {
        if (darkTheme) {
            settingButton.setImageResource(R.drawable.camera_menu_setting_black);
        } else {
            settingButton.setImageResource(R.drawable.camera_menu_setting);
        }
        // Passes the theme to the MenuManager, then rebinds so the row icons pick up whatever the
        // groups now report.
        listener.applyTheme(darkTheme);
        refreshItems();
    }

    private void updateFunctionIcon(MenuGroup menuItem) {
        // Uses the group's current option, with its active icon when the group is active and the
        // plain icon otherwise; the adapter is told the group so its list matches.
        if (menuItem.isActive()) {
            functionBtn.setImageResource(menuItem.getItems().get(menuItem.getCurrentIndex()).getActiveIconRes());
        } else {
            functionBtn.setImageResource(menuItem.getItems().get(menuItem.getCurrentIndex()).getIconRes());
        }
        adapter.setSelectedItem(menuItem);
    }

    private void refreshItems() {
        // Assumes menuItems still has the size it had in setupMenu, since the views were created
        // one per group then.
        for (int i = 0; i < menuItems.size(); i++) {
            View view = firstMenuViews.get(i);
            MenuGroup menuItem = menuItems.get(i);
            bindItem(view, menuItem);
        }
    }


    private void bindItem(View view, MenuGroup menuItem) {
        // The listener is replaced on every bind; it captures the item view, which
        // showFunctionMenu animates from, and the group.
        view.findViewById(R.id.first_menu_img).setOnClickListener((v) -> onItemClick(menuItem, view, v));
        if (menuItem.isActive()) {
            ((ImageView) view.findViewById(R.id.first_menu_img)).setImageResource(menuItem.getItems().get(menuItem.getCurrentIndex()).getActiveIconRes());
        } else {
            ((ImageView) view.findViewById(R.id.first_menu_img)).setImageResource(menuItem.getItems().get(menuItem.getCurrentIndex()).getIconRes());
        }
        // Hidden groups use GONE so the weighted row shares out their width.
        if (menuItem.isVisible()) {
            view.setVisibility(VISIBLE);
        } else {
            view.setVisibility(GONE);
        }
    }

    private void onItemClick(MenuGroup menuItem, View view, View v) {
        //超过两个或设置组进入隐藏菜单，其余直接切换
        if (menuItem.getItems().size() > 2 || menuItem instanceof SettingGroup) {
            showFunctionMenu(view, menuItem);
        } else {
            // The icon isn't rebound here; the row changes only when refresh() or a theme update
            // rebinds it.
            menuItem.toggle();
        }
    }

    @Override
    public void onItemChanged(MenuGroup menuItem) {
    }

    public int dpToPx(float dp) {
        // Rounds to the nearest pixel: 25 dp at density 2.625 is 65.625 + 0.5 = 66.125, cast to
        // 66.
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    public void setTint(int tintColor) {
        if (tintColor == currentTint) {
            return;
        }

        // firstMenuViews is null until setListener runs; the two buttons are tinted either way.
        if (firstMenuViews != null && firstMenuViews.size() > 0) {
            for (View firstMenuView : firstMenuViews) {
                BitmapLoader.setTint(firstMenuView.findViewById(R.id.first_menu_img), tintColor);
            }
        }
        BitmapLoader.setTint(functionBtn, tintColor);
        BitmapLoader.setTint(settingButton, tintColor);

        // Stored after tinting so the next call with the same color returns at once.
        currentTint = tintColor;
    }


    /** Turns the bar's icons to stay upright when the device turns. */
    public void setIconRotation(int rotation) {
        // Null before setListener, but the two buttons still rotate; each animation goes to an
        // absolute angle, so repeating a value doesn't spin further.
        if (firstMenuViews != null) {
            for (View firstMenuView : firstMenuViews) {
                firstMenuView.findViewById(R.id.first_menu_img).animate().rotation(rotation).start();
            }
        }
        settingButton.animate().rotation(rotation).start();
        functionBtn.animate().rotation(rotation).start();
    }
}
