/*
 * A ViewPager that lets ScrollInterceptView children claim horizontal drags before the pager turns
 * the page.
 */
package com.belsaren.quanodor.gallery.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import quanodor.ScrollInterceptView;

public class PreviewViewPager extends ViewPager {

    public PreviewViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
        // A true result tells ViewPager the child can scroll by dx, so the pager leaves the drag
        // to it; otherwise the default checks apply.
        if (v instanceof ScrollInterceptView) {//如果父类交给我拦截
            //如果在切换到下一个View的时候是否需要请求父类停拦截触摸事件，否则执行父类的
            return ((ScrollInterceptView) v).shouldIntercept(dx) || super.canScroll(v, checkV, dx, x, y);
        } else {//不是我们的区域那就执行父类的
            return super.canScroll(v, checkV, dx, x, y);
        }
    }
}
