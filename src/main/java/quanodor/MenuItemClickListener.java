package quanodor;

/**
 * Told which panel an entry of the edit tab opens when the entry is pressed.
 */
public interface MenuItemClickListener extends BaseListener {
    void onItemClick(ItemView itemView);

    /** True when the press is used up here and goes no further. */
    default boolean isConsumed() {
        return false;
    }
}
