package quanodor;

/**
 * The screen that hosts an editor board: told when the user leaves the board (its back button).
 */
public interface PageCallback extends BaseListener {
    void onBackRequested();

    int getPageType();
}
