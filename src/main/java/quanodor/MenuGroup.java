package quanodor;

import java.util.ArrayList;
import java.util.List;

/**
 * One control of the camera's top bar: a list of choices (each with its icon and value), the one
 * in use, and whether the bar shows it. A group whose current choice is not its first counts as
 * active and shows the active icon.
 */
public class MenuGroup {

    public static class Item {
        private final int iconRes;
        private final int activeIconRes;
        private final int value;
        private final String name;

        public Item(int iconRes, int activeIconRes, int value, String name) {
            this.iconRes = iconRes;
            this.activeIconRes = activeIconRes;
            this.value = value;
            this.name = name;
        }

        public int getIconRes() {
            return iconRes;
        }

        public int getActiveIconRes() {
            return activeIconRes;
        }

        public int getValue() {
            return value;
        }

        public String getName() {
            return name;
        }
    }

    /** Told when a group's choice changed. */
    public interface OnChangeListener {
        void onGroupChanged(MenuGroup group);
    }

    private final String key;
    private final List<Item> items = new ArrayList<>();
    private int currentIndex;
    private boolean visible = true;
    private OnChangeListener listener;

    public MenuGroup(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    public MenuGroup add(Item item) {
        items.add(item);
        return this;
    }

    public List<Item> getItems() {
        return items;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public int getCurrentValue() {
        return items.get(currentIndex).getValue();
    }

    public boolean isActive() {
        return currentIndex != 0;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setOnChangeListener(OnChangeListener listener) {
        this.listener = listener;
    }

    /** The next choice, after the last the first again. */
    public void toggle() {
        select((currentIndex + 1) % items.size());
    }

    public void select(int index) {
        if (index < 0 || index >= items.size()) {
            return;
        }
        currentIndex = index;
        onSelected(items.get(index).getValue());
        if (listener != null) {
            listener.onGroupChanged(this);
        }
    }

    /** Chooses the item with this value, without telling anyone (a value read back from settings). */
    public void setMode(int value) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getValue() == value) {
                currentIndex = i;
                return;
            }
        }
    }

    /** A subclass keeps the chosen value. */
    protected void onSelected(int value) {
    }
}
