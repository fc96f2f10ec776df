package quanodor;

/**
 * Told when a tab of a tab strip is pressed: a new tab, or the one already selected again.
 */
public interface TabSelectListener {
    void onTabSelected(int position);

    void onTabReselected(int position);
}
