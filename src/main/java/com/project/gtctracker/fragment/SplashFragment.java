/*
 * Serves as the entry page inside LoginActivity's pager. Each of its four text buttons plays a
 * click animation and then moves the pager to page 1, 2, 4 or 5. When the restart flag is unset,
 * it starts a chain of guide tooltips over the buttons, and PreferenceHandler flags record which
 * tooltips have been seen. A SendGuideIcon event on the default greenrobot EventBus clears those
 * flags. The fragment subscribes in onCreateView and unsubscribes in onDestroy.
 */
package com.project.gtctracker.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.project.gtctracker.GuidePage;
import com.project.gtctracker.LoginActivity;
import com.project.gtctracker.R;
import com.project.gtctracker.event.SendGuideIcon;
import com.project.gtctracker.guide.GuideMessageView;
import com.project.gtctracker.helper.AnimationHelper;
import com.project.gtctracker.helper.PreferenceHandler;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class SplashFragment extends Fragment {

    TextView register, gotoLang;
    TextView login;
    TextView gotoCod;
    /**
     * Created anew on each view creation; every tour's dismiss handler reads only its unGuide
     * field to choose between continuing the chain and marking all four steps seen.
     */
    GuideMessageView messageView;

    public SplashFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.splash_fragment, container, false);

        register = (TextView) view.findViewById(R.id.register);

        gotoLang = (TextView) view.findViewById(R.id.gotoLang);
        login = (TextView) view.findViewById(R.id.login);
        gotoCod = (TextView) view.findViewById(R.id.gotoCod);

        messageView = new GuideMessageView(getActivity());

        // onCreateView can run again on the same instance before onDestroy, and greenrobot
        // EventBus throws if an object registers twice, so registration is guarded.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The page change is passed to AnimationHelper as a Runnable; the cast assumes the
                // host is LoginActivity with an accessible pager field.
                AnimationHelper.clickAnimation(login, new Runnable() {
                    @Override
                    public void run() {
                        ((LoginActivity) getActivity()).pager.setCurrentItem(2, true);
                    }
                });
            }
        });

        gotoLang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same animate-then-switch pattern, targeting pager page 5.
                AnimationHelper.clickAnimation(gotoLang, new Runnable() {
                    @Override
                    public void run() {
                        ((LoginActivity) getActivity()).pager.setCurrentItem(5, true);
                    }
                });
            }
        });
        register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Besides switching to page 1, this handler also sends a guide action through the
                // project's own EventBus singleton, which is a different bus from greenrobot's
                // default one used elsewhere here.
                AnimationHelper.clickAnimation(register, new Runnable() {
                    @Override
                    public void run() {
                        ((LoginActivity) getActivity()).pager.setCurrentItem(1, true);
                        com.project.gtctracker.event.EventBus.getInstance().postShowGuidePasswordAction(4);

                    }
                });
            }
        });
        // Recorded on every view creation, before any button is tapped.
        PreferenceHandler.setWhereComeFrome(getActivity(), "FirstPage");

        gotoCod.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Targets pager page 4; the log line fires on every tap.
                AnimationHelper.clickAnimation(gotoCod, new Runnable() {
                    @Override
                    public void run() {

                        Log.e("gotoCod", "gotoCod ");
                        ((LoginActivity) getActivity()).pager.setCurrentItem(4, true);
                    }
                });
            }
        });

        // The restart flag is set to true before any tour is shown, so later view creations skip
        // the tour until something stores false again. The first unseen step picks the entry point
        // into the chain login → activation → sign → language. For example, with login seen and
        // sign and activation unseen, the sign tour runs, then the language tour, and the
        // activation tour is not reached in that run.
        if (!PreferenceHandler.getRestartState(getActivity())) {
            PreferenceHandler.setRestartState(getActivity(), true);
            if (PreferenceHandler.getGuideFirstPageLoginButton(getActivity()) == false) {
                showLoginTour();
            } else if (PreferenceHandler.getGuideFirstPageSignButton(getActivity()) == false) {
                showSignTour();
            } else if (PreferenceHandler.getGuideFirstPageActivationButton(getActivity()) == false) {
                showActiveTour();
            } else if (PreferenceHandler.getGuideFirstPageLanguageButton(getActivity()) == false) {
                showLanguageTour();
            }
        }

        // Written after the tour setup, whether or not a tour started.
        PreferenceHandler.setActiveFragmentNow(getActivity(), "finish");

        return view;
    }


    /**
     * First link of the chain. On a normal dismiss it marks login seen and moves on to the
     * activation tour; otherwise it marks all four steps seen, which ends the chain.
     */
    private void showLoginTour() {

        GuidePage.show(getActivity(), login,

                getString(R.string.guide_login_button_title),
                getString(R.string.guide_login_button_description),
                new GuidePage.onGuideListener() {
                    @Override
                    public void onDismiss(View view) {
                        if (!messageView.unGuide) {
                            PreferenceHandler.setGuideFirstPageLoginButton(getActivity(), true);
                            showActiveTour();
                        } else {
                            PreferenceHandler.setGuideFirstPageLoginButton(getActivity(), true);
                            PreferenceHandler.setGuideFirstPageLanguageButton(getActivity(), true);
                            PreferenceHandler.setGuideFirstPageSignButton(getActivity(), true);
                            PreferenceHandler.setGuideFirstPageActivationButton(getActivity(), true);

                        }
                    }
                },new GuidePage.onBtnListener() {
                    @Override
                    public void onDismiss(View Btn){

                    }
                }
                );
    }
    /**
     * Last link, so a normal dismiss marks only the language step and shows nothing further. Its
     * description is read through the activity's resources rather than getString.
     */
    private void showLanguageTour() {
        GuidePage.show(getActivity(), gotoLang,

                getString(R.string.guide_language_button_title),getActivity().getResources().getString(R.string.choose_language_app),
                new GuidePage.onGuideListener() {
                    @Override
                    public void onDismiss(View view) {

                        if (!messageView.unGuide) {
                            PreferenceHandler.setGuideFirstPageLanguageButton(getActivity(), true);

                        } else {
                            PreferenceHandler.setGuideFirstPageLoginButton(getActivity(), true);
                            PreferenceHandler.setGuideFirstPageLanguageButton(getActivity(), true);
                            PreferenceHandler.setGuideFirstPageSignButton(getActivity(), true);
                            PreferenceHandler.setGuideFirstPageActivationButton(getActivity(), true);

                        }

                    }
                },new GuidePage.onBtnListener() {
                    @Override
                    public void onDismiss(View Btn){

                    }
                }
        );
    }

    /**
     * Third link, reached from the activation tour or chosen first in onCreateView; a normal
     * dismiss continues with the language tour.
     */
    private void showSignTour() {
        GuidePage.show(getActivity(), register,

                getString(R.string.guide_sign_button_title),
                getString(R.string.guide_sign_button_description),
                new GuidePage.onGuideListener() {
                    @Override
                    public void onDismiss(View view) {

                        if (!messageView.unGuide) {
                            PreferenceHandler.setGuideFirstPageSignButton(getActivity(), true);
                            showLanguageTour();
                        } else {
                            PreferenceHandler.setGuideFirstPageLoginButton(getActivity(), true);
                            PreferenceHandler.setGuideFirstPageLanguageButton(getActivity(), true);
                            PreferenceHandler.setGuideFirstPageSignButton(getActivity(), true);
                            PreferenceHandler.setGuideFirstPageActivationButton(getActivity(), true);
                        }

                    }
                },new GuidePage.onBtnListener() {
                    @Override
                    public void onDismiss(View Btn) {

                    }
                }
        );
    }

    /**
     * Second link, reached only from the login tour's normal dismiss, since onCreateView checks
     * sign before activation; it continues with the sign tour.
     */
    private void showActiveTour() {
        GuidePage.show(getActivity(), gotoCod,

                getString(R.string.guide_activation_button_title),
                getString(R.string.guide_activation_button_description),
                new GuidePage.onGuideListener() {
                    @Override
                    public void onDismiss(View view) {

                        if (!messageView.unGuide) {
                            PreferenceHandler.setGuideFirstPageActivationButton(getActivity(), true);
                            showSignTour();
                        } else {
                            PreferenceHandler.setGuideFirstPageLoginButton(getActivity(), true);
                            PreferenceHandler.setGuideFirstPageLanguageButton(getActivity(), true);
                            PreferenceHandler.setGuideFirstPageSignButton(getActivity(), true);
                            PreferenceHandler.setGuideFirstPageActivationButton(getActivity(), true);

                        }

                    }
                },new GuidePage.onBtnListener() {
                    @Override
                    public void onDismiss(View Btn) {

                    }
                }
        );
    }
    /**
     * This pairs with the registration in onCreateView. Because it runs in onDestroy and not
     * onDestroyView, the fragment stays subscribed while its view is torn down.
     */
    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Clears all four guide flags so the next tour starts again from the login step. The restart
     * flag is left unchanged, so the tour reappears only once getRestartState returns false again.
     */
    @Subscribe
    public void getEvent(SendGuideIcon event) {
        Log.e("eventfrag", "*******************");
        PreferenceHandler.setGuideFirstPageLoginButton(getActivity(), false);
        PreferenceHandler.setGuideFirstPageActivationButton(getActivity(), false);
        PreferenceHandler.setGuideFirstPageLanguageButton(getActivity(), false);
        PreferenceHandler.setGuideFirstPageSignButton(getActivity(), false);

    }

}
