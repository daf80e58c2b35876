/*
 * Tests LoginActivity's first page under Robolectric: its guided tour and the language picker used
 * before log-in. Before each test Flow.host resets the Firebase provider, leftover animations and
 * the default event bus. The guide helper runs the main looper 500 ms, then looks for a GuideView
 * among the decor view's children. One test checks the tour shows, skipping removes it and records
 * that, so a later start shows none; the other checks that choosing English survives recreation,
 * restarts through SplashActivity and gives a left-to-right English page.
 */
package com.project.gtctracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.test.core.app.ApplicationProvider;

import com.project.gtctracker.fragment.SelectLanguageFragment;
import com.project.gtctracker.fragment.SplashFragment;
import com.project.gtctracker.guide.GuideView;
import com.project.gtctracker.helper.PreferenceHandler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * LoginActivity's first page: its guided tour (J8) and the language picker before log-in (J7).
 */
@RunWith(RobolectricTestRunner.class)
public class FirstPageTest {

    private final Context context = ApplicationProvider.getApplicationContext();

    @Before
    public void host() {
        Flow.host();
    }

    private static GuideView guide(LoginActivity activity) {
        // The tour appears only after the looper runs, so a lookup without this wait would find
        // nothing.
        Flow.run(500);
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        for (int i = 0; i < decor.getChildCount(); i++) {
            if (decor.getChildAt(i) instanceof GuideView) {
                return (GuideView) decor.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void theTourShowsOnceAndSkipEndsIt() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        GuideView tour = guide(activity);
        assertNotNull(tour);

        // Skip is clicked straight, with no looper time; the guide() call after it supplies the
        // 500 ms.
        tour.getmMessageView().getBtn_skip().performClick();

        assertNull(guide(activity));
        // Skipping records the first-page tour as seen.
        assertTrue(PreferenceHandler.getGuideFirstPageLanguageButton(context));
        // the next start of the app
        PreferenceHandler.setRestartState(context, false);
        // Clearing the restart state makes the next build act as a fresh app start, and the tour
        // does not show again.
        assertNull(guide(Robolectric.buildActivity(LoginActivity.class).setup().get()));
    }

    @Test
    public void englishChosenBeforeLogInRestartsTheAppInEnglish() {
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity activity = controller.get();
        View before = Flow.page(activity, SplashFragment.class).getView();
        // Before the change the first page lays out right to left.
        assertEquals(View.LAYOUT_DIRECTION_RTL, before.getLayoutDirection());
        Flow.tap(before.findViewById(R.id.gotoLang));
        Flow.page(activity, SelectLanguageFragment.class);
        // turning the phone makes the page anew
        activity = controller.recreate().get();
        // The activity is recreated with the picker open, and the picker must survive that; this
        // tap picks English.
        Flow.tap(Flow.page(activity, SelectLanguageFragment.class).getView().findViewById(R.id.rlative1));
        // The choice asks for confirmation in a dialog fragment tagged "popup".
        DialogFragment confirm = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("popup");
        confirm.requireView().findViewById(R.id.popup_leftButton).performClick();
        // 1500 ms lets the app save the language and start SplashActivity.
        Flow.run(1500);

        Intent restart = shadowOf((Application) context).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), restart.getComponent().getClassName());
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        View first = Flow.page(again, SplashFragment.class).getView();
        // A LoginActivity built after the restart shows "Log in" and lays out left to right.
        assertEquals("Log in", ((TextView) first.findViewById(R.id.login)).getText().toString());
        assertEquals(View.LAYOUT_DIRECTION_LTR, first.getLayoutDirection());
    }
}
