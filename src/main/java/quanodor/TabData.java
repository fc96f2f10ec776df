package quanodor;

/**
 * A tab as the panels build it: id, title, and the selected and unselected icons (0 for none).
 */
public class TabData implements TabItem {
    public final int id;
    public final String title;
    public final int selectedIcon;
    public final int unselectedIcon;

    public TabData(int id, String title, int selectedIcon, int unselectedIcon) {
        this.id = id;
        this.title = title;
        this.selectedIcon = selectedIcon;
        this.unselectedIcon = unselectedIcon;
    }

    @Override
    public String getTitle() {
        return title;
    }
}
