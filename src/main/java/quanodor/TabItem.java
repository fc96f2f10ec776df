package quanodor;

/**
 * One tab of a tab strip (SlidingTabLayout, BottomTabLayout): the title it shows.
 */
public interface TabItem {
    String getTitle();
}
