package quanodor;

import com.fennomex.camera.lite.reuse.FilterItem;

/**
 * A filter picked in the editor with its strength: value out of range (range 100, value 0 is the
 * untouched picture). toFilter gives the FilterItem a layer keeps.
 */
public class Adjustment {
    public int id;
    public int type;
    public int range = 100;
    public int value;

    public FilterItem toFilter() {
        FilterItem item = new FilterItem();
        item.id = id;
        item.type = type;
        item.progress = range == 0 ? 0 : value * 1f / range;
        return item;
    }
}
