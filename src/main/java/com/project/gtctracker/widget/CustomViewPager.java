/*
 * Blocks all touch handling while the direction is none, so the user cannot drag between pages.
 * Code can still change the page. Any other direction passes events to the normal ViewPager
 * behaviour.
 */
package com.project.gtctracker.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager whose swiping can be turned off; setCurrentItem works either way.
 */
public class CustomViewPager extends ViewPager {

    /**
     * By default, swiping works as in a plain ViewPager.
     */
    private SwipeDirection direction = SwipeDirection.all;

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Sets which swipes change the page.
     */
    public void setAllowedSwipeDirection(SwipeDirection direction) {
        this.direction = direction;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false before calling super means drags are never processed as paging.
        return direction != SwipeDirection.none && super.onTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Not intercepting lets child views keep their touches while swiping is off.
        return direction != SwipeDirection.none && super.onInterceptTouchEvent(event);
    }
}
