package quanodor;

/**
 * The panel of a menu entry that has no panel of its own: its title and the cancel/apply buttons,
 * which go to the handler registered for the entry.
 */
public class DefaultItemPanel extends ToolPanel<BaseCallback> {

    public DefaultItemPanel(LayerListener item) {
        setMenuItem(item);
    }

    @Override
    protected void bindOptions() {
    }
}
