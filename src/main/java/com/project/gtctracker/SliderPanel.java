/*
 * Expands or collapses a view's height in a 450 ms animation each time slide() gets a row count
 * above zero, switching direction on each such call. The swipUp flag holds which way the next call
 * goes, and addedHeight carries the expand amount so the collapse removes exactly that. The arrow
 * icon is swapped to match. After every call, including one with no rows, the listener hears the
 * resulting state, so setOnSlidePanelListener must be called before slide().
 */
package com.project.gtctracker;

import android.animation.ValueAnimator;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;

import com.project.gtctracker.widget.Toaster;

public class SliderPanel {

    private static final int HEIGHT = 550;
    private static final int HEIGHT_ONE_ROW = 240;
    private View slidingView;
    private ImageButton imageButton;
    private Animation slide_down;
    private Animation slide_up;
    /**
     * True while collapsed, meaning the next slide() expands; showPanel is always its opposite.
     */
    private boolean swipUp = true;
    private boolean showPanel = false;
    private int initHeight;
    private int height;
    /**
     * What the last expand added, so the collapse takes the same off.
     */
    private int addedHeight;
    private SlidePanelListener slidePanelListener;

    public interface SlidePanelListener {
        void slideUp();

        void slideDown();
    }

    public SliderPanel(View slidingView, ImageButton imageButton) {
        this.slidingView = slidingView;
        this.imageButton = imageButton;
        slide_down = AnimationUtils.loadAnimation(slidingView.getContext(), R.anim.slide_down);
        slide_up = AnimationUtils.loadAnimation(slidingView.getContext(), R.anim.slide_up);
    }

    public void slide(int rowcount) {
        // Read at each call, so a call made while the previous animation still runs works from the
        // height at that moment.
        initHeight = slidingView.getHeight();
        DisplayMetrics display = slidingView.getContext().getResources().getDisplayMetrics();
        // The extra height is a fifth of the screen plus 60 px, halved plus 20 for a single row:
        // on a 1920 px screen, 384 + 60 = 444 for several rows and 444 / 2 + 20 = 242 for one.
        int partHeight = display.heightPixels / 5;
        int h = partHeight + 60;
        h = (rowcount <= 1) ? (h / 2 + 20) : h;

        // A count of zero or below changes no state and only shows a toast.
        if (rowcount > 0) {
            if (swipUp) {
                swipUp = false;
                showPanel = true;
                imageButton.setImageResource(R.drawable.main_home_foot_arrow_down);
                if (rowcount > 1) {
                    height = initHeight + h;
                } else {
                    height = initHeight + h;
                }
                // Kept so the collapse subtracts the amount added at expand time, even if the row
                // count or screen height has changed since; h is not used when collapsing.
                addedHeight = h;

            } else {
                imageButton.setImageResource(R.drawable.main_home_foot_arrow_up);
                swipUp = true;
                showPanel = false;
                if (rowcount > 1) {
                    height = initHeight - addedHeight;
                } else {
                    height = initHeight - addedHeight;
                }
            }

            // Starts from the measured height but targets the height read above plus h, or minus
            // what the last expand added, in 450 ms.
            ValueAnimator anim = ValueAnimator.ofInt(slidingView.getMeasuredHeight(), height);
            anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    int val = (Integer) valueAnimator.getAnimatedValue();
                    ViewGroup.LayoutParams layoutParams = slidingView.getLayoutParams();
                    layoutParams.height = val;
                    slidingView.setLayoutParams(layoutParams);
                }
            });
            anim.setDuration(450);
            anim.start();
        } else {
            Toaster.toast(slidingView.getContext(), R.string.no_device_selected);
        }
        // Runs for any row count, so with no rows the listener hears the unchanged state again:
        // slideDown when collapsed, slideUp when expanded.
        if (swipUp) {
            slidePanelListener.slideDown();
        } else {
            slidePanelListener.slideUp();
        }

    }

    public boolean isShowPanel() {
        return showPanel;
    }

    public void setOnSlidePanelListener(SlidePanelListener slidePanelListener) {
        this.slidePanelListener = slidePanelListener;
    }
}
