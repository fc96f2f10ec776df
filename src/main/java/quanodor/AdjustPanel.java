/*
 * Shows a horizontal list of adjustment options and a seek bar for the selected option, reading
 * and writing one EditRendererBean supplied by the callback. Selecting an option notifies the
 * callback and re-reads its params. updateAdjustItem then configures the seek bar, and
 * syncSeekValue sets the list's percentage. Seek bar changes come back through onAdjustChanged and
 * applyValue, which write the matching field and call onParamsChanged. Option ids map to seek
 * types in updateAdjustItem, and the same types choose fields in applyValue, so both switches must
 * change together. initView must run before onRefresh or onDestroy do any work, since the views
 * and adjustAdapter are created there.
 */
package quanodor;

import android.graphics.Rect;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ptu.photoeditor.R;

import java.util.HashMap;
import java.util.Map;

import defPackage.HorizontalSeekBarView;
import kotlin.Unit;

public class AdjustPanel extends BasePanel<AdjustPanelCallback> implements View.OnClickListener {
    /**
     * Supplies the ItemView and icon for each child option in populateItems.
     */
    private CutoutMenuProvider host;
    private TextView valueText;
    private View bottomLayout;
    private HorizontalSeekBarView seekBar;
    private RecyclerView recyclerView;
    private MenuAdapter2 itemAdapter;
    private SeekBarPresenter adjustAdapter;
    private Map<LayerListener, BaseListener> itemMap;
    /**
     * Last seek type and value passed to applyValue, used to drop repeats; -1 means nothing has
     * been applied yet.
     */
    private int currentType = -1;
    private float currentValue = -1F;
    /**
     * Params object taken from callback.getParams() and mutated in place by applyValue, then
     * handed back through onParamsChanged; it is fetched again on each selection, refresh and list
     * rebuild.
     */
    private EditRendererBean currentParams;

    /**
     * The sub-menu listener is attached here, before initView, so list selections reach
     * onSubMenuSelect once the list is shown.
     */
    public AdjustPanel(CutoutMenuProvider provider) {
        host = provider;
        itemAdapter = new MenuAdapter2();
        itemAdapter.setSubMenuListener(item -> onSubMenuSelect(item));
        itemMap = new HashMap<>();
    }

    /**
     * The callback is told about the new option before getParams is read, and updateAdjustItem
     * configures the seek bar before syncSeekValue updates the list value.
     */
    private void onSubMenuSelect(ItemView item) {
        if (callback == null) return;
        callback.onLayerChanged(item.getOption());
        currentParams = callback.getParams();
        updateAdjustItem(currentParams, item);
        syncSeekValue(currentParams, item);
    }

    @Override
    public int getItemHeight(View view) {
        return 30 * view.getHeight() / 100;
    }

    @Override
    public void setMenuItem(LayerListener item) {
        super.setMenuItem(item);
        if (cachedContents != null && valueText != null) {
            valueText.setText(cachedContents.title);
        }
    }

    @Override
    public void onDestroy() {
        recyclerView.setAdapter(null);
        recyclerView = null;
        adjustAdapter = null;
        currentParams = null;
    }

    /**
     * Does nothing before initView or after onDestroy; otherwise re-reads params for the currently
     * selected item and resyncs the seek bar and list.
     */
    public void onRefresh() {
        if (adjustAdapter == null) return;
        ItemView item = itemAdapter.getSelectedItem();
        if (callback != null) {
            currentParams = callback.getParams();
            updateAdjustItem(currentParams, item);
            syncSeekValue(currentParams, item);
        }
    }

    @Override
    public void initView() {
        View closeBtn = rootView.findViewById(R.id.close_button);
        View saveBtn = rootView.findViewById(R.id.save_button);
        valueText = rootView.findViewById(com.camera.menu.R.id.tv_name_view);
        bottomLayout = rootView.findViewById(com.camera.menu.R.id.bottom_layout);
        seekBar = rootView.findViewById(R.id.adjust_seek_bar);
        adjustAdapter = new SeekBarPresenter(seekBar);
        saveBtn.setOnClickListener(this);
        closeBtn.setOnClickListener(this);

        recyclerView = rootView.findViewById(R.id.bottom_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(rootView.getContext(), RecyclerView.HORIZONTAL, false));
        // The decoration is added only when none exists, so a second initView does not stack extra
        // padding.
        if (recyclerView.getItemDecorationCount() == 0) {
            recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                    super.getItemOffsets(outRect, view, parent, state);
                    int pos = parent.getChildAdapterPosition(view);
                    // Half the screen width minus 35 dp: on a 1080 px screen where dp2px returns
                    // 105, the offset is 540 - 105 = 435 px. The first item gets that much left
                    // padding and the last gets the same right padding, so both ends can scroll
                    // toward the middle.
                    int offset = (int) (ScreenUtils.getScreenWidth(parent.getContext()) / 2f - ScreenUtils.dp2px(parent.getContext(), 35.0F));
                    if (pos == 0) {
                        outRect.left = offset;
                    } else if (parent.getAdapter() != null && pos + 1 == parent.getAdapter().getItemCount()) {
                        outRect.right = offset;
                    }
                }

            });
        }
        itemAdapter.setScrollListener(view -> scrollToItem(view));
        recyclerView.setAdapter(itemAdapter);

        // onPanelShow is called before populateItems reads callback.getParams().
        if (callback != null) {
            callback.onPanelShow();
        }
        populateItems();

        if (cachedContents != null && valueText != null) {
            valueText.setText(cachedContents.title);
        }

        // The seek bar listener is attached only after populateItems has applied the initial item.
        adjustAdapter.setListener(this::onAdjustChanged);
    }

    /**
     * Scrolls by the distance between the item's centre and half the screen width: left 700 and
     * width 100 on a 1080 px screen give 750 - 540 = 210 px to the right.
     */
    private void scrollToItem(View item) {
        int offset = (int) (ScreenUtils.getScreenWidth(item.getContext()) / 2f);
        int width = item.getLeft() + (item.getWidth() / 2) - offset;
        recyclerView.smoothScrollBy(width, 0);
    }

    /**
     * pos is rounded to the nearest whole percentage by adding 0.5 and truncating, so 49.6 becomes
     * 50. It returns null where the Kotlin listener expects Unit.
     */
    private Unit onAdjustChanged(Integer type, Float value, Float pos) {
        applyValue(type, value);
        itemAdapter.setSelectedValue((int) (pos + 0.5F));

        return null;
    }

    /**
     * Drops repeats of the same type whose value differs by less than 0.01. The type and value are
     * recorded even when currentParams is null, and types missing from the switch still call
     * onParamsChanged with the params unchanged.
     */
    private void applyValue(int type, float value) {
        if (callback == null) return;
        if (currentType == type && Math.abs(currentValue - value) < 0.01f) return;
        currentType = type;
        currentValue = value;
        if (currentParams == null) return;
        switch (currentType) {
            case 0:
                currentParams.temperature = value;
                break;
            case 1:
                currentParams.hue = value;
                break;
            case 3:
                currentParams.exposure = value;
                break;
            case 5:
                currentParams.sharpen = value;
                break;
            case 2:
                currentParams.saturation = value;
                break;
            case 8:
                currentParams.contrast = value;
                break;
            case 9:
                currentParams.brightness = value;
                break;
            case 10:
                currentParams.highlights = value;
                break;
            default:
                break;
        }
        callback.onParamsChanged(currentParams);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.close_button) {
            if (callback != null) {
                callback.close();
            }
        } else if (id == R.id.save_button) {
            if (callback != null) {
                callback.save();
            }
        }
    }

    public void onVisibility(boolean show) {
    }

    public void onBind() {
    }

    @Override
    public int getLayoutId() {
        return R.layout.edit_v2_adjust_ui_layout;
    }

    /**
     * Maps the option id to its params field and sends it to the list as a percentage; a null menu
     * or an unknown id leaves the list untouched.
     */
    private void syncSeekValue(EditRendererBean item, ItemView menu) {
        if (menu == null) return;
        int id = menu.getOption().id;
        float value;
        switch (id) {
            case 22001:
                value = item.temperature;
                break;
            case 22002:
                value = item.hue;
                break;
            case 22003:
                value = item.exposure;
                break;
            case 12033:
                value = item.sharpen;
                break;
            case 12032:
                value = item.saturation;
                break;
            case 12034:
                value = item.contrast;
                break;
            case 12035:
                value = item.brightness;
                break;
            case 12036:
                value = item.highlights;
                break;
            default:
                return;
        }
        // values range over 0..2, the adapter shows a percentage
        int iv = (int) (value / 2.0F * 100 + 0.5F);
        // With the conversion above, 1.0 becomes 50 and 0.75 becomes 38 (37.5 + 0.5, truncated).
        itemAdapter.setSelectedValue(iv);
    }

    /**
     * Rebuilds the list from cachedContents.children, skipping any option for which host returns
     * no ItemView.
     */
    private void populateItems() {
        itemAdapter.clear();
        if (cachedContents != null && cachedContents.children != null) {
            for (LayerListener option : cachedContents.children) {
                if (itemMap.containsKey(option)) {
                    continue;
                }
                ItemView item = host.getTabFor(option);
                if (item != null) {
                    item.setIcon(host.getMenuIcon(option));
                    item.setOption(option);
                    itemAdapter.addItem(item);
                }
            }
            // The selected item is read after the rebuild. updateAdjustItem runs at once, while
            // the list value sync is posted so it runs after the queued data-set change.
            ItemView menu = itemAdapter.getSelectedItem();
            itemAdapter.notifyDataSetChanged();
            if (callback != null) {
                currentParams = callback.getParams();
                updateAdjustItem(currentParams, menu);
                recyclerView.post(() -> syncCurrentValue(menu));
            }
        }
    }

    private void syncCurrentValue(ItemView item) {
        syncSeekValue(currentParams, item);
    }

    /**
     * Every case uses the range 0 to 2 with default 1.0, except brightness and highlights, which
     * default to 0. The type set here is what applyValue later receives, so each case's type must
     * match the field written there.
     */
    private void updateAdjustItem(EditRendererBean params, ItemView menu) {
        if (menu == null) return;
        LayerListener option = menu.getOption();
        AdjustSeekItem item = new AdjustSeekItem();

        int id = option.id;
        switch (id) {
            case 22001:
                item.setMin(0F);
                item.setMax(2.0F);
                item.setDefault(1.0F);
                item.setValue(params.temperature);
                item.setType(0);
                break;
            case 22002:
                item.setMin(0F);
                item.setMax(2.0F);
                item.setDefault(1.0F);
                item.setValue(params.hue);
                item.setType(1);
                break;
            case 22003:
                item.setMin(0F);
                item.setMax(2.0F);
                item.setDefault(1.0F);
                item.setValue(params.exposure);
                item.setType(3);
                break;
            case 12033:
                item.setMin(0F);
                item.setMax(2.0F);
                item.setDefault(1.0F);
                item.setValue(params.sharpen);
                item.setType(5);
                break;
            case 12032:
                item.setMin(0F);
                item.setMax(2.0F);
                item.setDefault(1.0F);
                item.setValue(params.saturation);
                item.setType(2);
                break;
            case 12034:
                item.setMin(0F);
                item.setMax(2.0F);
                item.setDefault(1.0F);
                item.setValue(params.contrast);
                item.setType(8);
                break;
            case 12035:
                item.setMin(0F);
                item.setMax(2.0F);
                item.setDefault(0F);
                item.setValue(params.brightness);
                item.setType(9);
                break;
            case 12036:
                item.setMin(0F);
                item.setMax(2.0F);
                item.setDefault(0F);
                item.setValue(params.highlights);
                item.setType(10);
                break;
            default:
                return;
        }
        adjustAdapter.applyAdjust(item);
    }
}
