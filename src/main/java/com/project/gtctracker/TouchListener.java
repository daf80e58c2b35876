/*
 * Toggles a separate sliding view between two heights each time a drag starts on the touched
 * handle. ACTION_DOWN records the view's current height and clears the toggled flag. The first
 * ACTION_MOVE then flips swipUp, swaps the handle's arrow image, plays the slide animation and
 * sets the new layout height. The listener returns false, leaving each event to the view's own
 * handling.
 */
package com.project.gtctracker;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

public class TouchListener implements View.OnTouchListener {

    View slidingView;
    boolean swipUp = true;
    boolean swipDown = false;
    /**
     * Pixels added or removed per toggle, since LayoutParams.height is in pixels.
     */
    private static final int HEIGHT = 180;
    float initPos;
    /**
     * True once the gesture under way has toggled the view.
     */
    boolean toggled;
    Animation slide_down, slide_up;
    int height, initHeight;
    ViewGroup.LayoutParams params;


    TouchListener(View slidingView) {
        this.slidingView = slidingView;
        this.slide_down = AnimationUtils.loadAnimation(slidingView.getContext(), R.anim.slide_down);
        this.slide_up = AnimationUtils.loadAnimation(slidingView.getContext(), R.anim.slide_up);

    }



    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The layout params are fetched once, on the first touch, and reused after that.
        if (params == null)
        {
            params = slidingView.getLayoutParams();
        }

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                initHeight = slidingView.getHeight();
                initPos = event.getRawY();
                toggled = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float currentY = event.getRawY();
                // one toggle for each drag, however many moves it brings
                if (toggled) break;
                toggled = true;
                // toggle the sliding view between expanded and collapsed
                if (swipUp) {
                    swipUp = false;
                    v.setBackgroundResource(R.drawable.main_home_foot_arrow_down);

                    slidingView.startAnimation(slide_up);
                    // The height is set relative to the height at touch-down: starting at 300 px
                    // an expand gives 480, and the next drag collapses it back to 300.
                    height = initHeight + HEIGHT;
                } else {
                    v.setBackgroundResource(R.drawable.main_home_foot_arrow_up);
                    swipUp = true;

                    slidingView.startAnimation(slide_down);
                    height = initHeight - HEIGHT;
                }

                params.height = height;
                slidingView.requestLayout();
                break;
        }


        return false;
    }

}
