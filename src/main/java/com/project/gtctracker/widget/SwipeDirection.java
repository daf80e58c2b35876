package com.project.gtctracker.widget;

/**
 * Which swipes a CustomViewPager follows.
 */
public enum SwipeDirection {
    /**
     * Swipes in both directions change the page.
     */
    all,
    /**
     * Swipes never change the page; only setCurrentItem does.
     */
    none
}
