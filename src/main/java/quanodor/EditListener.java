package quanodor;

import com.belsaren.quanodor.free.square.bean.Mission;

/**
 * The photo editor's host: told when the page is closed and when the edited picture is saved
 * (saved path, the cached copy's id, the mission the save counts for or null).
 */
public interface EditListener extends BaseListener {
    void onCloseClick();

    void onEditComplete(String savedPath, String originalPath, Mission mission);
}
