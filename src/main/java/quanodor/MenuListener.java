package quanodor;

/**
 * The story editor's picture edit tab: its buttons (replace, rotate, flip, delete, zoom) go to
 * onItemClick, and only while canHandleClick says so.
 */
public interface MenuListener extends MenuItemClickListener {
    boolean canHandleClick();
}
