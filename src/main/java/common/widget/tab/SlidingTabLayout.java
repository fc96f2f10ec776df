/*
 * Builds one TextView per TabItem in a horizontal row and keeps them in tabViews so that
 * updateTabs can restyle them. currentTab is the one piece of state shared by clicks,
 * setCurrentTab and setTabData. Selected tabs are drawn black and bold, the others gray and
 * normal.
 */
package common.widget.tab;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import quanodor.TabItem;
import quanodor.TabSelectListener;

/**
 * A row of text tabs of equal width. Pressing a tab selects it and tells the listener
 * (onTabReselected when it was already selected); setCurrentTab selects without telling.
 */
public class SlidingTabLayout extends LinearLayout {
    private final List<TextView> tabViews = new ArrayList<>();
    private TabSelectListener listener;
    private int currentTab;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /**
     * Rebuilds every tab on each call; the clamp keeps the old selection in range, so currentTab 4
     * with three new tabs becomes min(4, 2) = 2, and an empty list gives 0.
     */
    public void setTabData(ArrayList<TabItem> tabs) {
        removeAllViews();
        tabViews.clear();
        for (int i = 0; i < tabs.size(); i++) {
            // Copied into a final local so that each click listener reports its own index, not the
            // loop's last value.
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(tabs.get(i).getTitle());
            tab.setGravity(Gravity.CENTER);
            tab.setOnClickListener(v -> onTabClick(position));
            // Width 0 with weight 1 gives each tab an equal share of the row.
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
            tabViews.add(tab);
        }
        currentTab = Math.min(currentTab, Math.max(tabs.size() - 1, 0));
        updateTabs();
    }

    public void setOnTabSelectListener(TabSelectListener listener) {
        this.listener = listener;
    }

    /**
     * No range check: a position outside the tabs leaves every tab styled as unselected.
     */
    public void setCurrentTab(int position) {
        currentTab = position;
        updateTabs();
    }

    public int getCurrentTab() {
        return currentTab;
    }

    /**
     * A reselect changes nothing and only informs the listener; a new tab is restyled before
     * onTabSelected, so the listener already sees getCurrentTab() equal to position.
     */
    private void onTabClick(int position) {
        if (position == currentTab) {
            if (listener != null) {
                listener.onTabReselected(position);
            }
            return;
        }
        setCurrentTab(position);
        if (listener != null) {
            listener.onTabSelected(position);
        }
    }

    private void updateTabs() {
        for (int i = 0; i < tabViews.size(); i++) {
            TextView tab = tabViews.get(i);
            boolean selected = i == currentTab;
            tab.setSelected(selected);
            tab.setTextColor(selected ? Color.BLACK : Color.GRAY);
            tab.setTypeface(null, selected ? Typeface.BOLD : Typeface.NORMAL);
        }
    }
}
