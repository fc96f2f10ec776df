package quanodor;

/**
 * A top-bar group that stands for one saved camera setting: choosing an item saves its value,
 * and refresh reads the saved value back. The bar always opens a setting group's choices in its
 * second layer.
 */
public class SettingGroup extends MenuGroup {

    public interface Store {
        int read();

        void write(int value);
    }

    private final Store store;

    public SettingGroup(String key, Store store) {
        super(key);
        this.store = store;
    }

    public void refresh() {
        setMode(store.read());
    }

    @Override
    protected void onSelected(int value) {
        store.write(value);
    }
}
