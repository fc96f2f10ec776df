package quanodor;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ptu.photoeditor.R;

import java.util.List;

/**
 * The cutout editor's layer bar: one entry per layer that the collector lists (the whole picture,
 * the background and its mask, each sticker and its mask), the add entries (cutout, image, sticker,
 * text, status) and a guide line. Presses go to the LayerActionListener; the layer manager calls
 * notifyChanged when its layers change.
 */
public class EditorPresenter extends BasePanel<LayerActionListener> {
    private static final int[][] ADD_ENTRIES = {{23103, R.string.cutout_add_cutout}, {23104, R.string.cutout_add_image},
            {23105, R.string.cutout_add_sticker}, {23107, R.string.cutout_add_text}, {23106, R.string.cutout_add_status}};

    private StickerLayerCollector collector;
    private EditPanel editTab;
    private LinearLayout layerList;
    private View guideView;
    private LayerListener selected;
    private defPackage.LoadingOverlayView tool;

    @Override
    public int getLayoutId() {
        return R.layout.cutout_layer_bar;
    }

    @Override
    public void initView() {
        layerList = rootView.findViewById(R.id.layer_list);
        guideView = rootView.findViewById(R.id.layer_guide);
        LinearLayout addList = rootView.findViewById(R.id.layer_add_list);
        LayoutInflater inflater = LayoutInflater.from(rootView.getContext());
        for (int[] entry : ADD_ENTRIES) {
            LayerListener option = new LayerListener(entry[0]);
            option.titleRes = entry[1];
            TextView view = (TextView) inflater.inflate(R.layout.cutout_layer_item, addList, false);
            view.setText(entry[1]);
            view.setOnClickListener(v -> {
                if (callback != null && !isBusy()) {
                    callback.onAddClicked(option);
                }
            });
            addList.addView(view);
        }
        refresh();
    }

    public void setLayerCollector(StickerLayerCollector collector) {
        this.collector = collector;
    }

    /** The page's loading overlay: while it shows, the layer and add entries can't be pressed. */
    public void bindTool(defPackage.LoadingOverlayView tool) {
        this.tool = tool;
    }

    private boolean isBusy() {
        return tool != null && tool.getVisibility() == View.VISIBLE;
    }

    public void setEditTab(EditPanel editTab) {
        this.editTab = editTab;
    }

    public void setLayerActionListener(LayerActionListener listener) {
        setListener(listener);
    }

    /** Lists the collector's layers again. */
    public void refresh() {
        if (layerList == null || collector == null) {
            return;
        }
        layerList.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(layerList.getContext());
        List<ItemView> items = collector.collectLayerInfos();
        for (ItemView item : items) {
            if (item == null || item.getLayerListener() == null) {
                continue;
            }
            // The bar shows an entry (the title) per layer; the item's own panel opens on a press.
            LayerListener option = item.getLayerListener();
            TextView view = (TextView) inflater.inflate(R.layout.cutout_layer_item, layerList, false);
            if (option.titleRes != 0) {
                view.setText(option.titleRes);
            } else if (option.title != null) {
                view.setText(option.title);
            } else {
                view.setText(R.string.cutout_layer_untitled);
            }
            view.setTag(option);
            view.setSelected(selected != null && option.id == selected.id);
            view.setOnClickListener(v -> {
                if (isBusy()) {
                    return;
                }
                selectItem(option);
                if (callback != null) {
                    callback.onLayerSelected(option);
                }
            });
            layerList.addView(view);
        }
    }

    public void notifyChanged() {
        refresh();
    }

    public void onLayerDeleted() {
        refresh();
        if (editTab != null) {
            editTab.refresh();
        }
    }

    /** The handled layer changed: its entry is selected. */
    public void onEditStateChanged(LayerListener request) {
        selectItem(request);
    }

    public void selectItem(LayerListener option) {
        selected = option;
        if (layerList == null) {
            return;
        }
        for (int i = 0; i < layerList.getChildCount(); i++) {
            View child = layerList.getChildAt(i);
            child.setSelected(option != null && child.getTag() instanceof LayerListener
                    && ((LayerListener) child.getTag()).id == option.id);
        }
    }

    public void clearSelection() {
        selectItem(null);
    }

    public void reset() {
        selected = null;
        refresh();
    }

    public void showGuide() {
        if (guideView != null) {
            guideView.setVisibility(View.VISIBLE);
        }
    }

    public void hideGuide() {
        if (guideView != null) {
            guideView.setVisibility(View.GONE);
        }
    }

    /** The bar's view, which the editor hides while it renders the layer picture. */
    public View getToolbarView() {
        return rootView;
    }
}
