package quanodor;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the renderer library's offscreen filter-graph renderer: renders from its sources. */
public class BaseRenderer {
    private final List<BitmapSource> sources = new ArrayList<>();
    private boolean rendering;

    public void addSource(BitmapSource source) {
        sources.add(source);
    }

    public void removeSource(BitmapSource source) {
        sources.remove(source);
    }

    public void startRender() {
        rendering = true;
    }

    public void endRender() {
        rendering = false;
    }

    public void releaseNode(FilterData node) {
        if (node != null) {
            node.release();
        }
    }

    void drawFrame() {
        if (!rendering) {
            return;
        }
        for (BitmapSource source : new ArrayList<>(sources)) {
            source.render();
        }
    }
}
