package quanodor;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for a GPU filter node of the renderer library (its shaders are not part of this build):
 * a node of the filter graph that hands the picture it receives on to its targets unchanged.
 */
public class FilterData {
    private final List<FilterData> targets = new ArrayList<>();

    public void addTarget(FilterData target) {
        if (target != null && !targets.contains(target)) {
            targets.add(target);
        }
    }

    public void removeTarget(FilterData target) {
        targets.remove(target);
    }

    /** Receives a picture from the node before it and passes it on. */
    protected void receive(Bitmap bitmap) {
        for (FilterData target : new ArrayList<>(targets)) {
            target.receive(bitmap);
        }
    }

    public void release() {
        targets.clear();
    }
}
