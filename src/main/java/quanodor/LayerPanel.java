package quanodor;

import android.view.View;
import android.widget.TextView;

import com.ptu.photoeditor.R;

/**
 * A layer's entry in the layer bar: the option (id, title) that the layer manager keeps for the
 * layer. Its view shows the title and the selected state.
 */
public class LayerPanel extends BasePanel<BaseCallback> {

    public LayerPanel(LayerListener option) {
        setMenuItem(option);
    }

    @Override
    public int getLayoutId() {
        return R.layout.cutout_layer_item;
    }

    @Override
    public void initView() {
        TextView title = rootView.findViewById(R.id.layer_item_title);
        if (layer != null && layer.titleRes != 0) {
            title.setText(layer.titleRes);
        } else if (layer != null && layer.title != null) {
            title.setText(layer.title);
        } else {
            title.setText(R.string.cutout_layer_untitled);
        }
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        View view = getRootView();
        if (view != null) {
            view.setSelected(selected);
        }
    }
}
