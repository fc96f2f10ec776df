/*
 * A plain holder for a story's visibility, lock, title, index and order, with a getter and setter
 * for each field and no checks on the values set.
 */
package com.ellevan.bean;

public class StoryState {

    private boolean visible;
    private boolean locked;
    private String title;
    private int index;
    /**
     * order and index are separate fields, and nothing here keeps them in step.
     */
    private int order;

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }
}
