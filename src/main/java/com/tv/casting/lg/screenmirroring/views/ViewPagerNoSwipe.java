/*
 * A ViewPager that never intercepts and never consumes touch events, so a drag cannot turn the
 * page and only code that selects a page moves it.
 */
package com.tv.casting.lg.screenmirroring.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager that ignores swipes: pages change only through its tabs or setCurrentItem.
 */
public class ViewPagerNoSwipe extends ViewPager {
    public ViewPagerNoSwipe(Context context) {
        super(context);
    }

    public ViewPagerNoSwipe(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Returning false here and in onTouchEvent leaves the touches to the page's child views, and
     * the pager never starts a drag of its own.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return false;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }
}
