/*
 * Shows four language rows in a bouncing dialog and switches the app's language when one is
 * tapped. A tap only starts a slide-out animation. The work runs when it ends: the locale is set
 * on the application, its configuration is updated from the host's, the choice is saved, the
 * login-language flag is raised, a restart of the stored activity is scheduled 150 ms later, and
 * the dialog is dismissed. The activity comes from init or, failing that, from the host in
 * onCreateView. Tapping the outer layout closes the dialog with nothing changed.
 */
package com.project.gtctracker.widget.dialog;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.project.gtctracker.App;
import com.project.gtctracker.LocaleUtils;
import com.project.gtctracker.R;
import com.project.gtctracker.helper.PreferenceHandler;
import com.rey.material.widget.Button;

import java.util.Locale;

public class DialogLanguage extends BaseDialog {


    private MapChangeClick listener;
    private Button send;
    private RelativeLayout english, persian, arabic, parent, chini;
    private String selectedMode = "en";
    private View rootView;
    private Locale myLocale;
    /**
     * Target of restartActivityFirst, read inside the delayed runnable instead of calling
     * getActivity(), which can return null once dismissal detaches the fragment.
     */
    private Activity activity;
    private String currentLang;
    private String currentLanguage = "en";

    /**
     * Called before the dialog shows. The stored activity is the one handed to restartActivityFirst
     * after the dialog is gone; a dialog the system recreated, with no call, takes its host.
     */
    public void init(Activity context) {
        activity = context;
    }

    /**
     * Inflates the layout and wires the rows only while the fragment is attached. The entrance
     * animation is deferred with post so it plays once the view is attached to a window.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        rootView = inflater.inflate(R.layout.language_dialog, container);

        english = (RelativeLayout) rootView.findViewById(R.id.english);
        persian = (RelativeLayout) rootView.findViewById(R.id.persian);
        arabic = (RelativeLayout) rootView.findViewById(R.id.arabic);
        chini = (RelativeLayout) rootView.findViewById(R.id.chini);

        // Click handlers are set only when attached. Any exception from initViews is printed and
        // swallowed, so the dialog still shows but its rows may not respond.
        if (isAdded()) {
            if (activity == null)
                activity = getActivity();
            try {
                initViews(rootView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Posted so the bounce-in runs after the view is laid out; a failure only skips the
        // animation.
        rootView.post(() -> {
            try {
                YoYo.with(Techniques.BounceInUp).playOn(rootView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });


        return rootView;
    }

    /**
     * Binds the rows, send button and outer layout, then gives each row the same sequence,
     * differing only in the language code "en", "fa", "ar" or "zh".
     */
    private void initViews(final View rootView) {

        english = (RelativeLayout) rootView.findViewById(R.id.english);
        persian = (RelativeLayout) rootView.findViewById(R.id.persian);
        send = (Button) rootView.findViewById(R.id.send);
        parent = (RelativeLayout) rootView.findViewById(R.id.parent);

        english = (RelativeLayout) rootView.findViewById(R.id.english);
        persian = (RelativeLayout) rootView.findViewById(R.id.persian);
        arabic = (RelativeLayout) rootView.findViewById(R.id.arabic);
        chini = (RelativeLayout) rootView.findViewById(R.id.chini);

        if (PreferenceHandler.getDefaultLanguage(getActivity()).equals("fa")) {

        } else if (PreferenceHandler.getDefaultLanguage(getActivity()).equals("en")) {

        } else if (PreferenceHandler.getDefaultLanguage(getActivity()).equals("ar")) {

        } else if (PreferenceHandler.getDefaultLanguage(getActivity()).equals("zh")) {

        }


        english.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing changes until this 250 ms slide-out ends; the listener below does all
                // the work.
                YoYo.with(Techniques.SlideOutDown)
                        .duration(250)
                        .withListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);


                                // The locale is applied to the application object first, then
                                // updateConfig gets the host's current configuration;
                                // getActivity() is read here, before dismiss() runs at the end of
                                // this callback.
                                LocaleUtils.setLocale(new Locale("en"), (Application) App.getAppContext());
                                LocaleUtils.updateConfig((Application) App.getAppContext(), getActivity().getResources().getConfiguration());
                                // Saved with the same code as the locale, so later reads of the
                                // default language, such as the right-to-left check in
                                // PopupMessageDialogFragment, see the new value.
                                PreferenceHandler.setDefaultLanguage(App.getAppContext(), "en");
                                // Runs on each pick; afterwards the login-language flag is true
                                // whatever it held before.
                                checkLognLanguage();
                                // Restart the first activity so the new locale is applied
                                new Handler().postDelayed(new Runnable() {
                                    public void run() {
                                        // Runs about 150 ms later, after dismiss() below has
                                        // already been called, so it relies on the stored activity
                                        // field.
                                        LocaleUtils.restartActivityFirst(activity);
                                    }
                                }, 150);

                                // Colors the tapped row just before dismissal; the English, Arabic
                                // and Chinese rows do this, the Persian row does not.
                                english.setBackgroundColor(-6710887);
                                dismiss();
                            }
                        })
                        .playOn(rootView);
            }
        });

        persian.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                YoYo.with(Techniques.SlideOutDown)
                        .duration(250)
                        .withListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);

                                // Same sequence as the English row with the code "fa".
                                LocaleUtils.setLocale(new Locale("fa"), (Application) App.getAppContext());
                                LocaleUtils.updateConfig((Application) App.getAppContext(), getActivity().getResources().getConfiguration());
                                PreferenceHandler.setDefaultLanguage(App.getAppContext(), "fa");

                                checkLognLanguage();

                                new Handler().postDelayed(new Runnable() {
                                    public void run() {
                                        LocaleUtils.restartActivityFirst(activity);
                                    }
                                }, 150);

                                dismiss();
                            }
                        })
                        .playOn(rootView);
            }
        });

        arabic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                YoYo.with(Techniques.SlideOutDown)
                        .duration(250)
                        .withListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);


                                // Same sequence with the code "ar".
                                LocaleUtils.setLocale(new Locale("ar"), (Application) App.getAppContext());
                                LocaleUtils.updateConfig((Application) App.getAppContext(), getActivity().getResources().getConfiguration());
                                PreferenceHandler.setDefaultLanguage(App.getAppContext(), "ar");

                                checkLognLanguage();

                                new Handler().postDelayed(new Runnable() {
                                    public void run() {
                                        LocaleUtils.restartActivityFirst(activity);
                                    }
                                }, 150);
                                arabic.setBackgroundColor(-6710887);
                                dismiss();
                            }
                        })
                        .playOn(rootView);
            }
        });

        chini.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                YoYo.with(Techniques.SlideOutDown)
                        .duration(250)
                        .withListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);

                                // Same sequence with the code "zh".
                                LocaleUtils.setLocale(new Locale("zh"), (Application) App.getAppContext());
                                LocaleUtils.updateConfig((Application) App.getAppContext(), getActivity().getResources().getConfiguration());
                                PreferenceHandler.setDefaultLanguage(App.getAppContext(), "zh");

                                checkLognLanguage();

                                new Handler().postDelayed(new Runnable() {
                                    public void run() {
                                        LocaleUtils.restartActivityFirst(activity);
                                    }
                                }, 150);
                                chini.setBackgroundColor(-6710887);
                                dismiss();
                            }
                        })
                        .playOn(rootView);
            }
        });

        // Closes after the slide-out without touching the locale or any preference.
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

    /**
     * Sets the login-language flag only while it is still false; repeated calls leave it true.
     */
    private void checkLognLanguage() {
        if (!PreferenceHandler.getLoginLanguage(App.getAppContext())) {
            PreferenceHandler.setLoginLanguage(App.getAppContext(), true);
        }
    }

}
