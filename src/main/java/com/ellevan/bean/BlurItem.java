package com.ellevan.bean;

/**
 * One entry of the blur panel's list: its icon, title, whether it is locked, whether it shows,
 * and its order (the BlurBean type it selects).
 */
public class BlurItem {
    private int index;
    private String title;
    private boolean locked;
    private boolean visible;
    private int order;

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

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }
}
