package quanodor;

/** A menu entry that opens again when its tab is tapped while it is the current one. */
public interface SubMenuItem {
    void onReselected();
}
