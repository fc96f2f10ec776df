/*
 * Bottom panel for a layer-based edit: a horizontal list of the background element, each sticker
 * layer and an add entry, plus save and share buttons and an enhance switch, all reporting to a
 * LayerPanelCallback presenter. loadSimplifyItems builds the list from the presenter's layers and
 * also decides whether the enhance area is shown. List clicks are dispatched on both position and
 * item type to different presenter calls. The switch state is kept in simplifyChecked, which
 * initViews reapplies after the views are created.
 */
package defPackage;

import android.view.View;
import android.widget.CompoundButton;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.kyleduo.switchbutton.SwitchButton;
import com.ptu.photoeditor.R;
import com.fennomex.camera.lite.sticker.layer.ILayer;

import java.util.ArrayList;
import java.util.List;

import quanodor.BackgroundLayerElement;
import quanodor.BasePanel;
import quanodor.LayerListener;
import quanodor.LayerPanelCallback;
import quanodor.OperationBean;
import quanodor.OperationSimplifyAdapter;
import quanodor.StickerLayerManager;

public class SimplifyPanel extends BasePanel<LayerPanelCallback> implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private View shareButton;
    private View saveButton;
    private SwitchButton simplifySwitch;
    private View bottomLayout;
    private View enhanceLayout;
    private View saveSuccessView;
    private RecyclerView simplifyList;
    private OperationSimplifyAdapter simplifyAdapter;
    /**
     * Last state set on the switch; it outlives the views and is reapplied by initViews.
     */
    private boolean simplifyChecked = false;

    @Override
    public void onDestroy() {
        rootView = null;
    }

    @Override
    public boolean handleBackPressed() {
        return true;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_operation_ui_simplify_layout;
    }

    @Override
    public void initViews() {
        shareButton = rootView.findViewById(R.id.share_button);
        saveButton = rootView.findViewById(R.id.save_button);
        saveSuccessView = rootView.findViewById(R.id.ll_save_success);
        simplifySwitch = rootView.findViewById(com.ellevan.edit.R.id.sl_preference_switch);
        bottomLayout = rootView.findViewById(com.camera.menu.R.id.bottom_layout);
        enhanceLayout = rootView.findViewById(R.id.ll_enhance);
        simplifyList = rootView.findViewById(R.id.rv_simplify);

        saveButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        simplifySwitch.setOnCheckedChangeListener(this);

        // The list is built before presenter.onDismiss is called.
        setupSimplifyList();

        if (presenter != null) {
            presenter.onDismiss();
        }

        // Reapplies the switch state kept from before the views were created.
        setSwitchChecked(simplifyChecked);
    }

    private void setupSimplifyList() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(simplifyList.getContext(), LinearLayoutManager.HORIZONTAL, false);
        simplifyList.setLayoutManager(layoutManager);
        simplifyAdapter = new OperationSimplifyAdapter();
        simplifyAdapter.setListener(this::onSimplifyItemClick);
        simplifyList.setAdapter(simplifyAdapter);
        loadSimplifyItems(simplifyAdapter);
    }

    private void onSimplifyItemClick(int position, OperationBean item) {
        if (presenter == null) {
            return;
        }
        // The action depends on position and type together: at position 0, type 1 refreshes, 3
        // redoes and 2 adds the item's layer; at 1, type 1 undoes and 2 removes the layer; at 2,
        // type 1 clears and 2 selects the layer and rebuilds the list. Any other position or type
        // does nothing.
        switch (position) {
            case 0:
                switch (item.getType()) {
                    case 1:
                        presenter.onRefresh();
                        break;
                    case 3:
                        presenter.onRedo();
                        break;
                    case 2:
                        presenter.onLayerAdded(item.getLayer());
                        break;
                }
                break;
            case 1:
                switch (item.getType()) {
                    case 1:
                        presenter.onUndo();
                        break;
                    case 2:
                        presenter.onLayerRemoved(item.getLayer());
                        break;
                }
                break;
            case 2:
                switch (item.getType()) {
                    case 1:
                        presenter.onClear();
                        break;
                    case 2:
                        presenter.onLayerSelected(item.getLayer());
                        // Rebuilt from the presenter once the selection has been passed on.
                        loadSimplifyItems(simplifyAdapter);
                        break;
                }
                break;
        }

    }

    private void loadSimplifyItems(OperationSimplifyAdapter simplifyAdapter) {
        // Builds nothing without a presenter. The order is the background element, then the layers
        // from last to first, then an add entry of type 3 while fewer than 10 layers exist.
        if (presenter != null) {
            List<OperationBean> items = new ArrayList<>();
            OperationBean backgroundLayer = new OperationBean();
            backgroundLayer.setLayerElement(presenter.getLayerElement());
            items.add(backgroundLayer);
            List<ILayer> layers = presenter.getLayers();
            StickerLayerManager layerManager = presenter.getLayerManager();
            for (int i = layers.size() - 1; i >= 0; i--) {
                ILayer layer = layers.get(i);
                OperationBean item = new OperationBean();
                item.setLayer(layer);
                BasePanel panel = layerManager.getItem(layer);
                // 人像序号为图层类型号相对 21150 的偏移
                int sticketId = 21150;
                // Example: a panel option id of 21152 gives index 2 and the person label followed
                // by " 2"; id 21150, no panel, or any id below 21150 gives an index of 0 or less
                // and the bare label.
                if (panel != null) {
                    sticketId = panel.getOption().id;
                }
                int index = sticketId - 21150;
                String label = rootView.getContext().getResources().getString(R.string.person);
                if (index > 0) {
                    label = label + " " + index;
                }
                item.setLabel(label);
                items.add(item);
            }
            // Mode 0 shows the enhance area only when there is at least one layer and a background
            // element; otherwise mode 1 keeps the bottom bar but makes the enhance area invisible.
            if (layers.size() > 0 && presenter.getLayerElement() != null) {
                updateBottomLayout(0);
            } else {
                updateBottomLayout(1);
            }
            // With 10 or more layers the add entry is left out.
            if (layers.size() < 10) {
                OperationBean addItem = new OperationBean();
                addItem.setType(3);
                items.add(addItem);
            }

            simplifyAdapter.setItems(items);
        }
    }


    public void refreshAdapter() {
        if (simplifyAdapter != null) {
            simplifyAdapter.notifyDataSetChanged();
        }
    }

    public void updateLayer(ILayer layer, BackgroundLayerElement layerElement) {
        // Does nothing until setupSimplifyList has created the adapter.
        if (simplifyAdapter == null) {
            return;
        }
        simplifyAdapter.selectLayer(layer, layerElement);
    }

    public void showSaveSuccess() {
        if (saveSuccessView == null) {
            return;
        }
        saveSuccessView.setVisibility(View.VISIBLE);
        // The banner hides itself 3000 ms later through a posted callback, which checks the view
        // again before hiding it.
        saveSuccessView.postDelayed(this::hideSaveSuccess, 3000);
    }

    private void hideSaveSuccess() {
        if (saveSuccessView == null) {
            return;
        }
        saveSuccessView.setVisibility(View.GONE);
    }


    public void updateBottomLayout(int showBottom) {
        // Mode 0 shows both areas, 1 shows the bottom bar and makes the enhance area invisible
        // while keeping its space, 2 makes the bottom bar invisible and leaves the enhance area as
        // it was; other values and missing views change nothing.
        if (enhanceLayout == null || bottomLayout == null) {
            return;
        }
        switch (showBottom) {
            case 0:
                bottomLayout.setVisibility(View.VISIBLE);
                enhanceLayout.setVisibility(View.VISIBLE);
                break;
            case 1:
                bottomLayout.setVisibility(View.VISIBLE);
                enhanceLayout.setVisibility(View.INVISIBLE);
                break;
            case 2:
                bottomLayout.setVisibility(View.INVISIBLE);
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.save_button:
                // The success banner is shown before, and regardless of, the presenter's save.
                showSaveSuccess();
                if (presenter != null) {
                    presenter.save();
                }
                break;
            case R.id.share_button:
                // The share button reports to the presenter through onShow.
                if (presenter != null) {
                    presenter.onShow();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void setLayerInfo(LayerListener layer) {
        this.layerInfo = layer;
    }

    /** While the enhance is being prepared its switch can not be turned. */
    public void setLoading(boolean loading) {
        if (simplifySwitch != null) {
            simplifySwitch.setEnabled(!loading);
        }
    }

    public void setSwitchChecked(boolean checked) {
        if (simplifySwitch != null) {
            simplifySwitch.setChecked(checked);
        }
    }

    public boolean isSwitchChecked() {
        // Reports false when the views do not exist, whatever simplifyChecked holds.
        if (simplifySwitch != null) {
            return simplifySwitch.isChecked();
        }
        return false;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Stored even without a presenter, so the state can be restored on the next initViews.
        simplifyChecked = isChecked;
        if (presenter != null) {
            presenter.onEnabledChanged(isChecked);
        }
    }

}
