/*
 * Holds one filter choice as an id, a type and a progress value; copy returns a new instance with
 * the same three values.
 */
package com.fennomex.camera.lite.reuse;

public class FilterItem {
    public int id;
    public int type;
    public float progress;

    public FilterItem copy() {
        FilterItem filter = new FilterItem();
        filter.id = this.id;
        filter.type = this.type;
        filter.progress = this.progress;
        return filter;
    }

    @Override
    public String toString() {
        return "[ id:" + id + ";type" + type + ";progress" + progress + "]";
    }
}
