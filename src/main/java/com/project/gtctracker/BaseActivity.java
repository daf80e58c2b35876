/*
 * Acts as the common parent for the app's activities. The constructor applies the stored locale
 * override before any context is attached. attachBaseContext wraps the incoming context with
 * ViewPump. addFragment puts fragments into the content_frame container, with optional animations
 * and a back-stack entry named by the tag. The other lifecycle overrides only delegate to the
 * superclass.
 */
package com.project.gtctracker;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

/**
 * <h1>پدر کلاس Activity</h1>
 */
public class BaseActivity extends AppCompatActivity {

    public BaseActivity() {
        // This runs in the constructor because an override configuration has to be applied before
        // the activity's resources are first requested. If LocaleUtils has no locale yet, it does
        // nothing.
        LocaleUtils.updateConfig(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void addFragment(
            boolean isAdd,
            Fragment fragment,
            Bundle arg,
            boolean needAnimation,
            int modelAnimation,
            String tag) {

        FragmentManager fm = getSupportFragmentManager();

        // only add when the fragment is neither on the back stack nor already attached
        if (!fm.popBackStackImmediate(tag, 0) && fm.findFragmentByTag(tag) == null) {
            FragmentTransaction tr = fm.beginTransaction();
            if (needAnimation) {
                // Mode 1 slides in from the bottom and mode 2 slides in from the right. Any other
                // value leaves the transaction without custom animations, even when needAnimation
                // is true.
                if (modelAnimation == 1) {
                    tr.setCustomAnimations(R.anim.slide_in_from_bottom, R.anim.fade_out, R.anim.fade_in, R.anim.slide_out_back_to_bottom);
                } else if (modelAnimation == 2) {
                    tr.setCustomAnimations(R.anim.slide_in_from_right, R.anim.fade_out, R.anim.fade_in, R.anim.slide_out_back_to_left);
                }
            }


            // When isAdd is true, the fragment is stacked over whatever is already in
            // content_frame; when false, that container is emptied first. Either way the tag names
            // the back-stack entry, so a later call with the same tag pops back to it instead of
            // adding it again.
            if (isAdd) {
                tr.add(R.id.content_frame, fragment, tag);
            } else {
                tr.replace(R.id.content_frame, fragment, tag);
            }
            tr.addToBackStack(tag);
            tr.commit();
            if (arg != null) {
                fragment.setArguments(arg);
            }
        }

    }


    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * <h1>هنگامی که این Activity تخریب می شود این متد فراخوانی می شود </h1>
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
