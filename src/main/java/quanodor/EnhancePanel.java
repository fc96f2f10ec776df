/*
 * Builds one option per entry of the provider's submenu 22010 and maps the seek bar onto the tone,
 * brightness or edge strength of the entry picked last. onOpen copies the host's saved params, or
 * starts from a fresh set, and hands that working copy to the host. Every later change is written
 * into that same object before setParams is called again. The auto entry replaces the params with
 * a fresh instance and hides the bar.
 */
package quanodor;

import java.util.List;

/**
 * Enhance of a cutout layer (menu 22010). Its entries are the provider's submenu of 22010: auto
 * (22017) goes back to the automatic params; tone (22014), brightness (22015) and edge (22016) each
 * set their strength with the seek bar, and the host previews every change.
 */
public class EnhancePanel extends ToolPanel<EnhanceToolCallback> {
    static final int TONE = 22014;
    static final int BRIGHTNESS = 22015;
    static final int EDGE = 22016;
    static final int AUTO = 22017;

    private final MenuProvider provider;
    private EnhanceParams params = new EnhanceParams();
    private LayerListener current;

    public EnhancePanel(MenuProvider provider) {
        this.provider = provider;
    }

    @Override
    protected void bindOptions() {
        List<LayerListener> items = provider.getMenuItems(22010);
        for (LayerListener item : items) {
            // An entry with a title resource uses that resource; otherwise it uses its plain
            // title, which may be null.
            CharSequence title = item.titleRes != 0 ? rootView.getContext().getText(item.titleRes) : item.title;
            addOption(title, item.iconRes, item);
        }
    }

    @Override
    protected void onOpen() {
        EnhanceParams saved = null;
        if (callback != null) {
            callback.onStart();
            saved = callback.getParams();
        }
        // The saved params are copied, so seek changes edit the panel's own object and not the one
        // that getParams returned.
        params = saved != null ? saved.copy() : new EnhanceParams();
        if (callback != null) {
            callback.setParams(params);
        }
        current = null;
        selectOption(null);
        showSeekBar(false, 0);
    }

    @Override
    protected void onOptionClick(Object tag) {
        // Tags are the LayerListener items added in bindOptions, so the cast holds.
        current = (LayerListener) tag;
        if (current.id == AUTO) {
            params = new EnhanceParams();
            showSeekBar(false, 0);
        } else {
            // The bar starts at the stored strength of the tool, for example tone 40 after an
            // earlier move to 40.
            showSeekBar(true, valueOf(current.id));
        }
        if (callback != null) {
            callback.setParams(params);
            callback.onItemSelected(current);
        }
    }

    @Override
    protected void onSeek(int progress) {
        // Before any entry is picked, and for auto or any other id, a seek move changes nothing
        // and asks for no preview.
        if (current == null) {
            return;
        }
        switch (current.id) {
            case TONE:
                params.tone = progress;
                break;
            case BRIGHTNESS:
                params.brightness = progress;
                break;
            case EDGE:
                params.edge = progress;
                break;
            default:
                return;
        }
        if (callback != null) {
            callback.setParams(params);
            callback.refreshPreview();
        }
    }

    private int valueOf(int id) {
        switch (id) {
            case TONE:
                return params.tone;
            case BRIGHTNESS:
                return params.brightness;
            case EDGE:
                return params.edge;
            default:
                return 0;
        }
    }
}
