/*
 * Extends ViewPager so swiping can be switched off. While pagingEnabled is false, both touch
 * methods return false without calling the parent, so drags neither get intercepted nor turn
 * pages, but setCurrentItem still changes pages from code.
 */
package com.wellalor.Pereface.activities.wrapper;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class OnboardingViewPager extends ViewPager {
    public OnboardingViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    /**
     * Defaults to true, so the pager behaves as a plain ViewPager until setPagingEnabled(false) is
     * called.
     */
    private boolean pagingEnabled = true;

    public boolean onInterceptTouchEvent(MotionEvent event) {
        return this.pagingEnabled?super.onInterceptTouchEvent(event):false;
    }

    public boolean onTouchEvent(MotionEvent event) {
        return this.pagingEnabled?super.onTouchEvent(event):false;
    }

    public void setPagingEnabled(boolean enabled) {
        pagingEnabled = enabled;
    }
}
