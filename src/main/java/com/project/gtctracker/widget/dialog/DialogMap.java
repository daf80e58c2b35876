/*
 * Lets the user choose between two map providers, stored as a boolean preference where true means
 * the google button and false the neshan button. initViews checks the button matching the saved
 * value and keeps the two buttons mutually exclusive through their listeners. The preference is
 * written only when send is tapped and its slide-out animation ends. Tapping the outer layout
 * dismisses without saving, and init derives selectedMode from the same preference.
 */
package com.project.gtctracker.widget.dialog;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.project.gtctracker.App;
import com.project.gtctracker.R;
import com.project.gtctracker.helper.PreferenceHandler;
import com.rey.material.widget.Button;
import com.rey.material.widget.RadioButton;

public class DialogMap extends BaseDialog {


    private MapChangeClick listener;
    private Button send;
    private RadioButton google, neshan;
    private RelativeLayout parent;
    private String selectedMode = "google";
    private View rootView;

    /**
     * Maps the saved preference to "google" for true and "neshan" for false.
     */
    public void init(Context context) {

        if (PreferenceHandler.getDefaultMap(App.getAppContext()))
            selectedMode = "google";
        else
            selectedMode = "neshan";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        rootView = inflater.inflate(R.layout.map_dialog, container);
        // Listeners are set only when attached; an exception in initViews is printed and leaves
        // the dialog without them.
        if (isAdded()) {
            try {
                initViews(rootView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Deferred with post so the bounce-in plays once the view is attached.
        rootView.post(() -> {
            try {
                YoYo.with(Techniques.BounceInUp).playOn(rootView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });


        return rootView;
    }

    private void initViews(final View rootView) {

        google = (RadioButton) rootView.findViewById(R.id.google);
        neshan = (RadioButton) rootView.findViewById(R.id.neshan);
        send = (Button) rootView.findViewById(R.id.send);
        parent = (RelativeLayout) rootView.findViewById(R.id.parent);

        // Shows the stored choice before any listener is attached, so this initial check triggers
        // no listener.
        if (PreferenceHandler.getDefaultMap(App.getAppContext())) {
            google.setChecked(true);
        } else {
            neshan.setChecked(true);
        }


        google.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton radioButton, boolean b) {
                // Clears the other button when this one becomes checked; that calls neshan's
                // listener with false, which does nothing, so the two never loop.
                if (b){
                    neshan.setChecked(false);
                }
            }
        });

        neshan.setOnCheckedChangeListener((radioButton, b) -> {
            if (b){
                google.setChecked(false);
            }
        });
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedMode != null) {
                    YoYo.with(Techniques.SlideOutDown)
                            .duration(250)
                            .withListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    super.onAnimationEnd(animation);

                                    // Reads the button state when the animation ends, not at tap
                                    // time; when neshan is unchecked, including when neither is
                                    // checked, true is saved.
                                    if (neshan.isChecked()) {
                                        Log.e("test neshan",""+neshan.isChecked());
                                        PreferenceHandler.setDefaultMap(App.getAppContext(), false);
                                    } else {
                                        PreferenceHandler.setDefaultMap(App.getAppContext(), true);
                                    }
                                    dismiss();
                                }
                            })
                            .playOn(rootView);
                }
            }
        });

        // Closes after the slide-out without writing the preference, so radio changes made in the
        // dialog are discarded.
        parent.setOnClickListener(v -> {
            YoYo.with(Techniques.SlideOutDown)
                    .duration(250)
                    .withListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            dismiss();
                        }
                    })
                    .playOn(rootView);
        });

    }


}
