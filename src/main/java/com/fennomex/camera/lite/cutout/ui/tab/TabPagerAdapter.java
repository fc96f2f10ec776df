/*
 * Serves a caller-owned list of fragments to a ViewPager. It fans selection commands out to the
 * pages that implement StoreFragmentCallback and skips the others. The list is held by reference,
 * so getItem and getCount reflect any change the caller makes to it.
 */
package com.fennomex.camera.lite.cutout.ui.tab;

import android.os.Parcelable;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.fennomex.camera.lite.cutout.ui.tab.fragment.StoreFragmentCallback;

import java.util.List;

public class TabPagerAdapter extends FragmentStatePagerAdapter {

    private List<Fragment> fragments;

    public TabPagerAdapter(List<Fragment> fg, FragmentManager fm) {
        super(fm);
        fragments = fg;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    /**
     * A no-op override, so state saved by the superclass is never applied and pages always come
     * from the list.
     */
    @Override
    public void restoreState(Parcelable parcelable, ClassLoader classLoader) {

    }

    public void refreshFragments() {
        for (Fragment fragment : fragments) {
            if (fragment instanceof StoreFragmentCallback) {
                ((StoreFragmentCallback) fragment).refresh();
            }
        }
    }

    /**
     * Sends index -1 with an empty name to every store page. These are the same values
     * resetOtherFragments uses.
     */
    public void resetFragments() {
        for (Fragment fragment : fragments) {
            if (fragment instanceof StoreFragmentCallback) {
                ((StoreFragmentCallback) fragment).selectCategory(-1, "");
            }
        }
    }

    public void updateFragments(int index, String name) {
        for (Fragment fragment : fragments) {
            if (fragment instanceof StoreFragmentCallback) {
                ((StoreFragmentCallback) fragment).selectCategory(index, name);
            }
        }
    }

    /**
     * The current page is matched by reference. An index outside the list makes getItem throw
     * IndexOutOfBoundsException.
     */
    public void resetOtherFragments(int currentIndex) {
        Fragment fragment = getItem(currentIndex);
        for (Fragment f : fragments) {
            if (f != fragment && f instanceof StoreFragmentCallback) {
                ((StoreFragmentCallback) f).selectCategory(-1, "");
            }
        }
    }

    /**
     * Only a store page at that index is told to restore its selection; other pages are left
     * alone.
     */
    public void notifyFragmentShown(int index) {
        Fragment fragment = getItem(index);
        if (fragment instanceof StoreFragmentCallback) {
            ((StoreFragmentCallback) fragment).restoreSelection();
        }
    }

}
