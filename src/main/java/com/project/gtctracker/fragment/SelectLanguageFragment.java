/*
 * Lets the user pick one of four languages (en, ar, fa, zh) from rows that each hold a radio
 * button, asks for confirmation in a dialog, and then applies the choice. onCreateView checks the
 * button of the stored language and remembers it in selected. A row click moves the check to that
 * row's button, records it as selectedNew and opens the dialog through DialogShow. Confirming runs
 * setLocale, then either restarts the activity after a delay or first sends the language to the
 * server through changeLanguageServer. Cancelling puts the check back on the earlier button.
 */
package com.project.gtctracker.fragment;

import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.project.gtctracker.App;
import com.project.gtctracker.LocaleUtils;
import com.project.gtctracker.R;
import com.project.gtctracker.helper.PreferenceHandler;
import com.project.gtctracker.webservice.ServiceHelper;
import com.project.gtctracker.widget.Toaster;
import com.project.gtctracker.widget.dialog.DialogButtonsClickListener;
import com.project.gtctracker.widget.dialog.DialogHelper;

import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SelectLanguageFragment extends Fragment {
    /**
     * Loading dialog shown while the server call runs; every branch of the callback dismisses it.
     */
    private DialogFragment loaderDialog;
    private boolean isLogin;
    private RadioButton rbCheck1, rbCheck2, rbCheck3,rbCheck4;
    private RelativeLayout rlative1, rlative2, rlative3, rlative4;
    /**
     * selected is the button of the language in force when the view was built; selectedNew is the
     * one last clicked, and it is unchecked again if the user cancels.
     */
    private RadioButton selected, selectedNew;

    /**
     * isLogin picks the confirm path. True only changes the locale on the device; false also sends
     * the new language to the server. It is kept in the arguments, so a recreated fragment keeps it.
     */
    public SelectLanguageFragment(boolean isLogin) {
        Bundle args = new Bundle();
        args.putBoolean("isLogin", isLogin);
        setArguments(args);
    }

    /** Used when the system recreates the fragment. */
    public SelectLanguageFragment() {
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.language_select_new, container, false);
        // requireArguments throws if no arguments were set, so the fragment has to be created
        // through the boolean constructor; the system keeps those arguments when it recreates the
        // fragment.
        isLogin = requireArguments().getBoolean("isLogin");

        rbCheck1 = v.findViewById(R.id.rbCheck1);
        rbCheck2 = v.findViewById(R.id.rbCheck2);
        rbCheck3 = v.findViewById(R.id.rbCheck3);
        rbCheck4 = v.findViewById(R.id.rbCheck4);

        rlative1 = v.findViewById(R.id.rlative1);
        rlative2 = v.findViewById(R.id.rlative2);
        rlative3 = v.findViewById(R.id.rlative3);
        rlative4 = v.findViewById(R.id.rlative4);


        // Only the four codes en, ar, fa and zh are matched; with any other stored value no button
        // is checked and selected stays null.
        if (PreferenceHandler.getDefaultLanguage(getActivity()).equals("fa")) {
            rbCheck1.setChecked(false);
            rbCheck2.setChecked(false);
            rbCheck3.setChecked(true);
            selected = rbCheck3;
            rbCheck4.setChecked(false);
        } else if (PreferenceHandler.getDefaultLanguage(getActivity()).equals("ar")) {
            rbCheck1.setChecked(false);
            rbCheck2.setChecked(true);
            rbCheck3.setChecked(false);
            rbCheck4.setChecked(false);
            selected = rbCheck2;
        } else if (PreferenceHandler.getDefaultLanguage(getActivity()).equals("en")) {
            rbCheck1.setChecked(true);
            rbCheck2.setChecked(false);
            rbCheck3.setChecked(false);
            rbCheck4.setChecked(false);
            selected = rbCheck1;
        }else if (PreferenceHandler.getDefaultLanguage(getActivity()).equals("zh")) {
            rbCheck1.setChecked(false);
            rbCheck2.setChecked(false);
            rbCheck3.setChecked(false);
            rbCheck4.setChecked(true);
            selected = rbCheck4;
        }

        // Each row handler checks its own button and clears the other three by hand, so only one
        // stays checked; the stored language is not touched until the dialog is confirmed.
        rlative1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rbCheck1.setChecked(true);
                selectedNew = rbCheck1;
                rbCheck2.setChecked(false);
                rbCheck3.setChecked(false);
                rbCheck4.setChecked(false);

                DialogShow("en");
            }
        });
        rlative2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rbCheck1.setChecked(false);
                rbCheck2.setChecked(true);
                selectedNew = rbCheck2;
                rbCheck3.setChecked(false);
                rbCheck4.setChecked(false);

                DialogShow("ar");
            }
        });

        rlative3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rbCheck1.setChecked(false);
                rbCheck2.setChecked(false);
                rbCheck3.setChecked(true);
                selectedNew = rbCheck3;
                rbCheck4.setChecked(false);
                DialogShow("fa");
            }
        });

        rlative4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rbCheck1.setChecked(false);
                rbCheck2.setChecked(false);
                rbCheck3.setChecked(false);
                rbCheck4.setChecked(true);
                selectedNew = rbCheck4;

                DialogShow("zh");
            }
        });

        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * locale is the language code bound by the row that was clicked; the dialog offers yes and
     * cancel buttons.
     */
    private void DialogShow(final String locale) {
        DialogHelper.showDialog(getActivity().getSupportFragmentManager(), "", R.string.change_description,
                getActivity().getResources().getString(R.string.yes),
                getActivity().getResources().getString(R.string.cancel), false, false, new DialogButtonsClickListener() {
            @Override
            public void onFirstButtonClick() {
                // Without isLogin the restart happens in changeLanguageServer once the server
                // accepts the change. With it the activity restarts 1000 ms after the local change.
                if (!isLogin) {
                    setLocale(locale);
                    changeLanguageServer(locale);
                } else {
                    setLocale(locale);
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            LocaleUtils.restartActivity(getActivity());
                        }
                    }, 1000);
                }
            }

            @Override
            public void onSecondButtonClick() {
                // The click handler already moved the check before the user answered, so
                // cancelling has to restore the button of the language still in force.
                selected.setChecked(true);
                selectedNew.setChecked(false);
            }

            @Override
            public void onThreeButtonClick() {
            }

            @Override
            public void onDismissed() {

            }
        });
    }

    /**
     * Applies the language in three places: the activity's locale, the application configuration
     * and the stored preference that onCreateView reads next time. The Boolean posted on the
     * default EventBus reaches any subscriber registered for Boolean events.
     */
    private void setLocale(String locale) {
        LocaleUtils.setLocale(new Locale(locale), getActivity());
        LocaleUtils.updateConfig((Application) App.getAppContext(), getActivity().getResources().getConfiguration());
        PreferenceHandler.setDefaultLanguage(App.getAppContext(), locale);
        EventBus.getDefault().post(true);
    }

    private void changeLanguageServer(final String lang) {
        // Shown before the request starts so the user waits for the answer.
        loaderDialog = DialogHelper.showLoadingDialog(getActivity().getSupportFragmentManager(), R.string.pls_wait);

        // Sends the stored secure value, the user id and the new code; Retrofit runs the callbacks
        // on the main thread, so the Handler below posts to that thread.
        ServiceHelper.getInstance()
                .changeLang(
                        PreferenceHandler.getSecure(getActivity()),
                        PreferenceHandler.getUserId(getActivity()),
                        lang
                )
                .enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(@NonNull Call<String> call,@NonNull Response<String> response) {
                        Log.e("Response", "" + response.code());
                        // Only a 2xx response restarts the activity, 1000 ms later. On any other
                        // code, or on a failure, the local change made by setLocale stays in place
                        // and no restart happens.
                        if (response.isSuccessful()) {
                            new Handler().postDelayed(new Runnable() {
                                public void run() {
                                    loaderDialog.dismiss();
                                    LocaleUtils.restartActivity(getActivity());
                                }
                            }, 1000);
                        } else {
                            loaderDialog.dismiss();
                            Toast.makeText(getActivity(), "errrrr" + response.code(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<String> call,@NonNull Throwable t) {
                        // Reached on network errors or when the response cannot be read.
                        loaderDialog.dismiss();
                        Toaster.toast(getActivity(), getString(R.string.connected_server));
                    }
                });
    }
}
