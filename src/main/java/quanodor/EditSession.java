package quanodor;

import java.util.HashMap;
import java.util.Map;

/**
 * One opening of the photo editor: its menus and history (EditMenuManager), and the data the
 * screens of this session hand each other. Started without a picture, the album menu is the
 * panel the user drags over the canvas to pick one.
 */
public class EditSession extends EditMenuManager {
    private final Map<String, Object> dataHolder = new HashMap<>();

    public EditSession(boolean noImage, boolean fromPuzzle) {
        // A puzzle mission opens the same menus; fromPuzzle changes nothing here.
        super(noImage);
    }

    public Map<String, Object> getDataHolder() {
        return dataHolder;
    }

    /** Drops the callbacks (they hold the page) and the history with its pictures. */
    public void destroy() {
        clearCallbacks();
        getHistoryManager().clearAll();
    }
}
