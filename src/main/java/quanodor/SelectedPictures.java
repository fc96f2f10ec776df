/*
 * Process-wide list of chosen picture paths with a selection limit, telling registered listeners
 * the new count after each add or remove. Adding checks for paths already present,
 * pruneMissingFiles drops paths whose files are gone, and showLimitHint toasts the limit on the UI
 * thread. clear() empties and releases everything and resets the singleton, so the next
 * getInstance call starts fresh.
 */
package quanodor;

import android.content.Context;

import bolts.Task;

import com.ptu.photoeditor.R;
import com.fennomex.camera.lite.utils.ToastUtils2;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SelectedPictures {
    private static SelectedPictures instance;

    public static SelectedPictures getInstance() {
        if (instance == null) {
            synchronized (SelectedPictures.class) {
                if (instance == null) {
                    instance = new SelectedPictures();
                }
            }
        }
        return instance;
    }

    /**
     * Defaults to 0, so canSelectMore returns false until setLimit is called.
     */
    private int limit;
    private List<String> selectedPaths = new ArrayList<>();
    private List<SelectionListener> listeners = new ArrayList<>();

    private SelectedPictures() {

    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    /**
     * Returns a copy, so callers cannot change the selection directly.
     */
    public List<String> getSelectedPaths() {
        return new ArrayList<>(selectedPaths);
    }

    /**
     * Find out out-dated picture paths and remove them
     *
     * @return true if some picture is removed
     **/
    public boolean pruneMissingFiles() {
        boolean modified = false;
        Iterator<String> iter = selectedPaths.iterator();
        while (iter.hasNext()) {
            String path = iter.next();
            if (!new File(path).exists()) {
                iter.remove();
                modified = true;
            }
        }
        return modified;
    }

    public boolean canSelectMore() {
        // Example: with a limit of 9 and 9 paths chosen, this returns false.
        return selectedPaths.size() < limit;
    }

    /**
     * If every given path is already chosen, nothing changes and no listener is called.
     */
    public void addPaths(List<String> paths) {
        if (selectedPaths.containsAll(paths)) {
            return;
        }
        selectedPaths.addAll(paths);
        notifyListeners();
    }

    /**
     * A path already in the list is ignored without notifying.
     */
    public void addPath(String path) {
        if (!selectedPaths.contains(path)) {
            selectedPaths.add(path);
            notifyListeners();
        }
    }

    public void addListener(SelectionListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * Listeners are notified even when the path was not in the list.
     */
    public void removePath(String path) {
        selectedPaths.remove(path);
        notifyListeners();
    }

    /**
     * The hint is built and shown on the UI thread, so this may be called from any thread.
     */
    public void showLimitHint(final Context context) {
        Task.call(() -> showHintMessage(context), Task.UI_THREAD_EXECUTOR);
    }

    private Void showHintMessage(Context context) throws Exception {

        Object[] objects = new Object[1];
        // The limit is the single format argument of the hint string.
        objects[0] = limit;
        String message = context.getResources().
                getString(R.string.gallery_selected_picture_size_limit_hint, objects);
        ToastUtils2.show(context, message);
        return null;
    }

    /**
     * After this call, fetch a new instance through getInstance, because this one's lists are null
     * and the singleton is reset.
     */
    public void clear() {
        if (selectedPaths != null) {
            selectedPaths.clear();
            selectedPaths = null;
        }
        if (listeners != null) {
            listeners.clear();
            listeners = null;
        }
        instance = null;
    }

    public interface SelectionListener {
        void onSelectionChanged(int count);
    }

    /**
     * Passes each listener the current number of chosen paths.
     */
    private void notifyListeners() {
        if (listeners == null) {
            return;
        }
        for (SelectionListener listener : listeners) {
            listener.onSelectionChanged(selectedPaths.size());
        }
    }

}
