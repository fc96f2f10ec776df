/*
 * Models one top-level group of a junk-cleaning list: it holds RubbishChild rows and keeps a
 * three-valued selection state derived from them. It can also flatten expanded children into a
 * single row list for display. A selection is pushed down by sumSizeForState, which applies a
 * state to every child and then recomputes the group's own state through refreshSelectState.
 * flattenChildren builds the flat list once and reuses it while childrenCached stays true. Only
 * scalar fields cross a Parcel, so children, name, icon and the other flags keep their defaults on
 * the receiving side.
 */
package com.cynorix.clean.files.ui.listitem;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

import com.cynorix.clean.files.R;

import java.util.ArrayList;
import java.util.List;

import quanodor.BaseListGroup;
import quanodor.JunkFileInfo;

public class ListGroupItemForRubbish extends BaseListGroup implements Parcelable, ListGroupNode {
    public static final Parcelable.Creator<ListGroupItemForRubbish> CREATOR = new Parcelable.Creator<ListGroupItemForRubbish>() {
        @Override
        public ListGroupItemForRubbish createFromParcel(Parcel in) {
            return new ListGroupItemForRubbish(in);
        }

        @Override
        public ListGroupItemForRubbish[] newArray(int size) {
            return new ListGroupItemForRubbish[size];
        }
    };
    /**
     * titleResIds and defaultSelected line up by index with the first seven categoryIds;
     * buildDefaultList walks titleResIds, so it never reads categoryIds past index six.
     */
    public static int[] titleResIds = {R.string.junk_cache, R.string.junk_residual, R.string.junk_ad, R.string.junk_apk, R.string.memory_junk, R.string.junk_bigfile, R.string.junk_more};
    public static boolean[] defaultSelected = {true, true, true, false, true, false, true};
    public static int[] categoryIds = {1001, 1007, 1002, 1003, 1004, 1006, 1005, 1008, 1009, 1010, 1011};
    public List<RubbishChild> children;
    public int categoryId = 1000;
    public String name;
    public String title = null;
    public Drawable icon = null;
    public long size = 0;
    public long selectedSize = 0;
    public boolean checked = false;
    public boolean selected = false;
    public boolean pinned = false;
    public int selectState = 101;
    public boolean childrenCached = false;
    public List<RubbishChild> flatChildren = new ArrayList();
    public int priority = 100;

    // 101: nothing selected, 102: everything selected, 103: partly selected
    @Override
    public final void refreshSelectState() {
        List<RubbishChild> list = this.children;
        // A null or empty list sets 101 here and then falls through; with count 0 and no selected
        // children, the later check sets 101 again.
        if (list == null || list.isEmpty()) {
            this.selectState = 101;
        }
        int count = list != null ? list.size() : 0;
        boolean lastAccessSelected = false;
        int selectedChildCount = 0;
        if (list != null) {
            for (RubbishChild child : list) {
                boolean selectChild = false;
                if (child.itemType == 1101 && child.selectState == 103) {
                    selectChild = true;
                }
                if (child.selectState == 102 || selectChild) {
                    selectedChildCount++;
                }
                // only the last child's partial state counts
                lastAccessSelected = selectChild;
            }
        }
        if (selectedChildCount == 0) {
            this.selectState = 101;
        } else if (selectedChildCount < count || lastAccessSelected) {
            this.selectState = 103;
        } else {
            this.selectState = 102;
        }
    }

    @Override
    public boolean isSelectable() {
        return this.selectable;
    }

    public boolean selectable = true;

    @Override
    public int getViewType() {
        return this.viewType;
    }

    public int viewType = 2;

    public ListGroupItemForRubbish() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; the two must change together,
     * or every later field is read out of step.
     */
    public ListGroupItemForRubbish(Parcel in) {
        this.categoryId = in.readInt();
        this.title = in.readString();
        this.size = in.readLong();
        this.selectedSize = in.readLong();
        this.selectState = in.readInt();
        this.childrenCached = in.readByte() != 0;
        this.priority = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.categoryId);
        dest.writeString(this.title);
        dest.writeLong(this.size);
        dest.writeLong(this.selectedSize);
        dest.writeInt(this.selectState);
        dest.writeByte((byte) (this.childrenCached ? 1 : 0));
        dest.writeInt(this.priority);
    }

    /**
     * Builds one empty group for each entry whose defaultSelected flag is true, with its title
     * resolved from resources. With the current arrays that is five groups, skipping the APK and
     * big-file titles.
     */
    public static List<ListGroupItemForRubbish> buildDefaultList(Context paramContext) {
        ListGroupItemForRubbish itemJunk;
        List<ListGroupItemForRubbish> ret = new ArrayList<>();
        for (int i = 0; i < titleResIds.length; i++) {
            if (defaultSelected[i]) {
                itemJunk = new ListGroupItemForRubbish();
                itemJunk.title = paramContext.getResources().getString(titleResIds[i]);
                itemJunk.categoryId = categoryIds[i];
                ret.add(itemJunk);
            }
        }
        return ret;
    }

    public int getSelectState() {
        return this.selectState;
    }

    /**
     * Returns the sum of the sizes each child reports back from applySelectState, then recomputes
     * this group's state. With no children it returns 0 and changes nothing. Example: state -1 on
     * a group at 103 sends 101 to every child.
     */
    public long sumSizeForState(int state) {
        List<RubbishChild> list = this.children;
        if (list != null && !list.isEmpty()) {
            // -1 toggles the current state
            if (state == -1) {
                if (this.selectState == 101) {
                    state = 102;
                } else {
                    state = 101;
                }
            }
            long sumSize = 0;
            for (RubbishChild child : this.children) {
                long size = child.applySelectState(state);
                sumSize += size;
            }
            refreshSelectState();
            return sumSize;
        }
        return 0L;
    }

    /**
     * Builds a new group with the same categoryId and fresh RubbishChild copies. Each unmarked
     * child that has junkInfo is copied, and each partly selected child with sub-children gets a
     * copy holding only its unmarked sub-children. Marked sub-children of the source have their
     * junkInfo flagged as marked. children must be non-null here, since it is iterated directly.
     */
    public ListGroupItemForRubbish copySelected(Context context) {
        ListGroupItemForRubbish copy = new ListGroupItemForRubbish();
        copy.categoryId = this.categoryId;
        copy.children = new ArrayList();
        for (RubbishChild child : this.children) {
            if (!child.isMarked()) {
                JunkFileInfo info = child.junkInfo;
                if (info == null) {
                    continue;
                }
                copy.children.add(RubbishChild.create(context, info, null));
            }
            if (child.selectState == 103) {
                List<RubbishChild> list = child.children;
                if (list != null && !list.isEmpty()) {
                    RubbishChild copyChild = RubbishChild.create(context, child.junkInfo, null);
                    if (copyChild.children == null) {
                        copyChild.children = new ArrayList();
                    }
                    copyChild.children.clear();
                    for (RubbishChild childChild : child.children) {
                        if (!childChild.isMarked()) {
                            copyChild.children.add(RubbishChild.create(context, childChild.junkInfo, null));
                        } else {
                            childChild.junkInfo.marked = true;
                        }
                    }
                    copyChild.refreshSelectState();
                    copy.children.add(copyChild);
                }
            }
        }
        return copy;
    }

    @Override
    public ListGroupNode getParentNode() {
        return null;
    }

    @Override
    public List getChildList() {
        return flattenChildren();
    }

    public void refreshChildren(Context context) {
        List<RubbishChild> list = this.children;
        if (list == null) {
            return;
        }
        for (RubbishChild child : list) {
            child.refresh(context);
        }
        refreshSelectState();
    }

    /**
     * Lists each child followed directly by its sub-children when it is expanded: children A
     * (expanded, with a1 and a2) and B give A, a1, a2, B. The same list instance is cleared and
     * refilled, so any caller holding it sees it change on the next rebuild.
     */
    public List<RubbishChild> flattenChildren() {
        List<RubbishChild> subChildren;
        if (this.childrenCached) {
            return this.flatChildren;
        }
        this.flatChildren.clear();
        List<RubbishChild> list = this.children;
        if (list == null) {
            return this.flatChildren;
        }
        for (RubbishChild child : list) {
            this.flatChildren.add(child);
            if (child.expanded && (subChildren = child.children) != null) {
                this.flatChildren.addAll(subChildren);
            }
        }
        this.childrenCached = true;
        return this.flatChildren;
    }
}
