package com.cynorix.clean.files.ui.listitem;

import android.content.Context;

import java.io.File;
import java.util.List;

import quanodor.JunkFileInfo;

/**
 * One row under a junk group: a file, or (itemType 1101) a folder of files in children. Its
 * select state is 101 (not selected), 102 (selected) or 103 (partly, a folder).
 */
public class RubbishChild implements ListGroupNode {
    public int itemType = 1100;
    public int selectState = 102;
    public JunkFileInfo junkInfo;
    public List<RubbishChild> children;
    public boolean expanded;
    public long size;
    private ListGroupNode parent;

    /** A selected row for the file, under the given parent (null for none). */
    public static RubbishChild create(Context context, JunkFileInfo info, ListGroupNode parent) {
        RubbishChild child = new RubbishChild();
        child.junkInfo = info;
        child.size = info == null ? 0 : info.size;
        child.parent = parent;
        return child;
    }

    public boolean isMarked() {
        return junkInfo != null && junkInfo.marked;
    }

    /** Sets the state (102 selects, 101 unselects) here and below; returns the size now selected. */
    public long applySelectState(int state) {
        selectState = state;
        if (children == null || children.isEmpty()) {
            return state == 102 ? size : 0;
        }
        long sum = 0;
        for (RubbishChild child : children) {
            sum += child.applySelectState(state);
        }
        return sum;
    }

    @Override
    public void refreshSelectState() {
        if (children == null || children.isEmpty()) {
            return;
        }
        int selected = 0;
        for (RubbishChild child : children) {
            if (child.selectState == 102) {
                selected++;
            }
        }
        selectState = selected == 0 ? 101 : selected == children.size() ? 102 : 103;
    }

    /** Reads the file again: one that is gone is marked, with no size. */
    public void refresh(Context context) {
        if (junkInfo != null) {
            File file = new File(junkInfo.path);
            junkInfo.marked = !file.exists();
            size = junkInfo.size = file.length();
        }
        if (children != null) {
            for (RubbishChild child : children) {
                child.refresh(context);
            }
            refreshSelectState();
        }
    }

    @Override
    public ListGroupNode getParentNode() {
        return parent;
    }
}
