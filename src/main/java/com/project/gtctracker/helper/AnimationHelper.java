package com.project.gtctracker.helper;

import android.view.View;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;

/**
 * Click feedback for views that act on a tap.
 */
public class AnimationHelper {

    private static final long CLICK_DURATION = 150;

    /**
     * Plays a short pulse on the view, then runs onEnd on the main thread.
     */
    public static void clickAnimation(View view, final Runnable onEnd) {
        YoYo.with(Techniques.Pulse)
                .duration(CLICK_DURATION)
                .withListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        onEnd.run();
                    }
                })
                .playOn(view);
    }
}
