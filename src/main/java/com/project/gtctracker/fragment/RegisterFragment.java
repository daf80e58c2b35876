/*
 * Collects sign-up details (name, family name, a mobile number for one of four country choices, an
 * optional email and a password), checks them in submit, then sends them through
 * ServiceHelper.register as a Retrofit call. The callback dismisses the loading dialog and acts on
 * the HTTP status. The spinner's selected position is kept in countryNumber, which both caps the
 * mobile field's length and picks the pattern check in submit. On a 200 reply, preferences mark
 * the user as registered and the host LoginActivity pager moves to page 4. An EventBus subject can
 * trigger a one-time guided tour over the password row, tracked by preference flags.
 */
package com.project.gtctracker.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.project.gtctracker.GuidePage;
import com.project.gtctracker.LoginActivity;
import com.project.gtctracker.R;
import com.project.gtctracker.event.EventBus;
import com.project.gtctracker.guide.GuideView;
import com.project.gtctracker.helper.GeneralHelper;
import com.project.gtctracker.helper.PreferenceHandler;
import com.project.gtctracker.model.GtcTracker;
import com.project.gtctracker.webservice.ServiceHelper;
import com.project.gtctracker.widget.Toaster;
import com.project.gtctracker.widget.dialog.DialogHelper;
import com.project.gtctracker.widget.dialog.PopupMessageDialogFragment;
import com.rey.material.widget.Button;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RegisterFragment extends Fragment {

    EditText mobileNumber;
    EditText password;
    EditText name;
    EditText family;
    EditText email;
    Button register;
    TextView iconeye;
    Spinner sp_country;
    /**
     * Snapshots of the field text taken by submit. register later overwrites mobileNumberStr and
     * passwordStr with their encrypt results. emailStr keeps its previous value, initially empty,
     * when the typed email fails validation.
     */
    private String mobileNumberStr = "", emailStr = "", passwordStr = "", nameStr = "", familyStr = "", lang = "";
    private boolean isPasswordVisible = false;
    /**
     * Read from preferences just before each request and sent along with it.
     */
    private String fireBaseToken;
    private onClickListener onClickListener;
    /**
     * Loading dialog shown by submit before the request. Both Retrofit callbacks and the popup
     * listener dismiss it, so it must be assigned before register runs.
     */
    private DialogFragment loader;
    /**
     * Password row; the guided tour anchors itself to this view.
     */
    RelativeLayout relative;
    /**
     * The request currently being sent, kept so the popup's back press can cancel it.
     */
    private Call<String> call;
    /**
     * Set when showPasswordTour displays the tour; closeGiudeTour reads it to dismiss the tour.
     */
    private GuideView guideView;
    /**
     * Spinner position 0 to 3 of the selected country. It sets the mobile length cap and selects
     * which pattern check and example hint submit uses.
     */
    private int countryNumber = 0;
    private View v;

    /**
     * Contract for a back action; an instance is stored by setOnClickListener.
     */
    public interface onClickListener {
        void onBack();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Empties every input, the password included, each time the fragment resumes, so returning
        // to this page shows no earlier entries. The null checks skip any field that has not been
        // bound.
        try {

            if (mobileNumber != null)
                mobileNumber.setText("");

            if (password != null)
                password.setText("");

            if (email != null)
                email.setText("");

            if (family != null)
                family.setText("");

            if (name != null)
                name.setText("");

        } catch (NullPointerException e) {

            e.printStackTrace();

        } catch (Exception e) {

            e.printStackTrace();

        }

    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated without attaching; the framework adds the returned view to the container.
        v = inflater.inflate(R.layout.register_fragment, container, false);

        // Kept as the anchor for the password guide tour.
        relative = (RelativeLayout) v.findViewById(R.id.relativeLayoutPassowrd);

        mobileNumber = (EditText) v.findViewById(R.id.mobileNumber);

        // The language preference is read again here. "fa" and "ar" get right-to-left text
        // direction and any other value gets left-to-right.
        if (PreferenceHandler.getDefaultLanguage(getActivity()).equals("fa") || PreferenceHandler.getDefaultLanguage(getActivity()).equals("ar"))
            mobileNumber.setTextDirection(View.TEXT_DIRECTION_RTL);
        else
            mobileNumber.setTextDirection(View.TEXT_DIRECTION_LTR);
        mobileNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // On every edit the same language test chooses between setPersianNumbers and
                // setEnglishNumbers for the current text.
                if (PreferenceHandler.getDefaultLanguage(getActivity()).equals("fa") || PreferenceHandler.getDefaultLanguage(getActivity()).equals("ar"))
                    setPersianNumbers(s.toString());
                else
                    setEnglishNumbers(s.toString());

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        password = (EditText) v.findViewById(R.id.password);
        // Same language test as for the mobile field, so the password field follows the same text
        // direction.
        if (PreferenceHandler.getDefaultLanguage(getActivity()).equals("fa") || PreferenceHandler.getDefaultLanguage(getActivity()).equals("ar"))
            password.setTextDirection(View.TEXT_DIRECTION_RTL);
        else
            password.setTextDirection(View.TEXT_DIRECTION_LTR);

        // Same digit conversion as the mobile field, chosen by the current language on every edit.
        password.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (PreferenceHandler.getDefaultLanguage(getActivity()).equals("fa") || PreferenceHandler.getDefaultLanguage(getActivity()).equals("ar"))
                    setPersianNumbers(s.toString());
                else
                    setEnglishNumbers(s.toString());

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        email = (EditText) v.findViewById(R.id.email);
        // The email field gets no text-direction setting, only the same per-edit digit conversion.
        email.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (PreferenceHandler.getDefaultLanguage(getActivity()).equals("fa") || PreferenceHandler.getDefaultLanguage(getActivity()).equals("ar"))
                    setPersianNumbers(s.toString());
                else
                    setEnglishNumbers(s.toString());

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        family = (EditText) v.findViewById(R.id.family);
        // Same per-edit digit conversion as the other fields.
        family.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (PreferenceHandler.getDefaultLanguage(getActivity()).equals("fa") || PreferenceHandler.getDefaultLanguage(getActivity()).equals("ar"))
                    setPersianNumbers(s.toString());
                else
                    setEnglishNumbers(s.toString());

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        name = (EditText) v.findViewById(R.id.name);
        // Loaded from the app assets on each view creation and applied only to the name field.
        Typeface tf = Typeface.createFromAsset(getContext().getAssets(), "fonts/Aleo-Regular.otf");
        name.setTypeface(tf);
        // Same per-edit digit conversion as the other fields.
        name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if (PreferenceHandler.getDefaultLanguage(getActivity()).equals("fa") || PreferenceHandler.getDefaultLanguage(getActivity()).equals("ar"))
                    setPersianNumbers(s.toString());
                else
                    setEnglishNumbers(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        iconeye = (TextView) v.findViewById(R.id.iconeye);
        sp_country = (Spinner) v.findViewById(R.id.sp_country);
        register = (Button) v.findViewById(R.id.register);
        // Must run after sp_country is bound and after mobileNumber has been found, because the
        // spinner's selection listener calls limitPhoneNumber on the mobile field.
        initSpinnerCountry();


        iconeye.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null transformation shows the password as plain text and the icon switches to
                // the crossed eye. Restoring PasswordTransformationMethod masks it again, and the
                // flag records the state for the next tap.
                if (!isPasswordVisible) {
                    password.setTransformationMethod(null);
                    iconeye.setText(getString(R.string.icon_eye_cross));
                    isPasswordVisible = true;
                } else {

                    password.setTransformationMethod(new PasswordTransformationMethod());
                    iconeye.setText(getString(R.string.icon_eye));
                    isPasswordVisible = false;
                }
            }
        });


        register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });


        // The password tour can show at most once until the restart flag is cleared elsewhere. The
        // flag is set before the guide-seen check, so later events do nothing even when the tour
        // was not shown.
        EventBus.getInstance().getShowGuidePasswordSubject().subscribe(new Observer<Integer>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Integer integer) {
                if (!PreferenceHandler.getRestartStateRegister(getActivity())) {
                    PreferenceHandler.setRestartStateRegister(getActivity(), true);
                    if (!PreferenceHandler.getGuideRegisterPagePasswordText(getActivity())) {
                        // Shown only if the user has not yet dismissed this guide, which is stored
                        // by the tour's onDismiss.
                        showPasswordTour();
                    }
                }



            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }


        });

        return v;
    }

    /**
     * Simulates a tap on the tour's skip button to close an open tour. Does nothing if no tour has
     * been created.
     */
    public void closeGiudeTour() {
        if (guideView != null)
            guideView.getmMessageView().getBtn_skip().performClick();
    }

    private void showPasswordTour() {
        // Delays 300 ms on a Handler before anchoring the tour to the password row. Any exception
        // while building it, such as a detached fragment, is caught and logged.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    guideView = GuidePage.show(getActivity(), relative,
                            getString(R.string.guide_password_text_title),
                            getString(R.string.guide_password_text_description), new GuidePage.onGuideListener() {
                                @Override
                                public void onDismiss(View v) {
                                    // Records that the guide was seen, so the event-bus path will
                                    // not show it again.
                                    PreferenceHandler.setGuideRegisterPagePasswordText(getActivity(), true);
                                }
                            }, new GuidePage.onBtnListener() {
                                @Override
                                public void onDismiss(View v) {

                                }
                            });
                } catch (Exception e) {

                    e.printStackTrace();

                }
            }
        }, 300);
    }


    /**
     * Sends the details that submit has already checked. Expects loader to be showing, because
     * every callback path dismisses it.
     */
    private void register() {
        GtcTracker tracker = new GtcTracker();
        // Both values are replaced in place by the encrypt output. The request and the stored
        // preferences therefore get the transformed strings, not the typed text.
        mobileNumberStr = tracker.encrypt(mobileNumberStr);
        passwordStr = tracker.encrypt(passwordStr);


        fireBaseToken = PreferenceHandler.getFirebaseToken(getContext());
        lang = PreferenceHandler.getDefaultLanguage(getContext());
        // The platform argument is always the fixed string "android"; the language comes from the
        // same preference used for text direction.
        call = ServiceHelper.getInstance().register(mobileNumberStr, passwordStr, emailStr,
                nameStr, fireBaseToken, familyStr, "android", lang);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {

                Log.e("respone_register", response.code() + "");
                try {
                    // The dialog is dismissed before the status is checked, so it closes on every
                    // reply code. Any exception, for example from a detached activity, is caught
                    // and logged.
                    loader.dismiss();
                    // Status 200 counts as success, 406 means the phone number is already
                    // registered, and any other code shows a generic save error.
                    if (response.code() == 200) {

                        // The flags and the encrypted credentials are saved before the pager moves
                        // to page 4, so that page can read them.
                        PreferenceHandler.setIsRegister(getActivity(), true);
                        PreferenceHandler.setIsHasCode(getActivity(), true);
                        PreferenceHandler.setPassword(getActivity(), passwordStr);
                        PreferenceHandler.setUser(getActivity(), mobileNumberStr);
                        PreferenceHandler.setWhereComeFrome(getActivity(), "SignUp");
                        ((LoginActivity) getActivity()).pager.setCurrentItem(4);

                    } else if (response.code() == 406) {

                        Toaster.toast(getActivity(), getString(R.string.duplicate_phone_number));

                    } else {

                        Toaster.toast(getActivity(), getString(R.string.system_error_when_saving_information));

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }


            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {

                try {

                    // A failure whose message is "Socket closed" shows no toast. Any other failure
                    // shows the connection error only when the device is offline. The loader is
                    // dismissed in every case.
                    if (!"Socket closed".equals(t.getMessage()))
                        if (!GeneralHelper.isOnline(getContext())) {

                            Toaster.toast(getActivity(), getString(R.string.error_failur_retrofit));
                        }
                    loader.dismiss();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


    }


    /**
     * Checks run in a fixed order: name, family name, mobile number, email, password, then
     * connectivity. The first failure shows a toast and returns before any dialog or request is
     * created.
     */
    public void submit() {

        if (TextUtils.isEmpty(name.getText().toString())) {

            Toaster.toast(getActivity(), getString(R.string.please_enter_name));

            return;

        } else {
            nameStr = name.getText().toString();
        }


        if (TextUtils.isEmpty(family.getText().toString())) {

            Toaster.toast(getActivity(), getString(R.string.please_enter_last_name));
            return;

        } else {
            familyStr = family.getText().toString();

        }


        // Each country position has its own example in the error hint. The example lengths match
        // the caps set by the spinner listener: positions 0 and 1 allow 11 characters
        // (09121111111, 07111111111) and positions 2 and 3 allow 10 (0711111111, 0551111111).
        if (TextUtils.isEmpty(mobileNumber.getText().toString())) {

            Toaster.toast(getActivity(), getString(R.string.pls_write_mobile));

            return;

        } else if (countryNumber == 0 && !GeneralHelper.isValidMobilePattern(mobileNumber.getText().toString(), countryNumber)) {

            Toaster.toast(getActivity(), getString(R.string.sim_card_number_not_valid) + "\n " + getString(R.string.example) + " 09121111111");

            return;

        } else if (countryNumber == 1 && !GeneralHelper.isValidMobilePattern(mobileNumber.getText().toString(), countryNumber)) {

            Toaster.toast(getActivity(), getString(R.string.pls_write_mobile) + "\n " + getString(R.string.example) + " 07111111111");

            return;

        } else if (countryNumber == 2 && !GeneralHelper.isValidMobilePattern(mobileNumber.getText().toString(), countryNumber)) {

            Toaster.toast(getActivity(), getString(R.string.pls_write_mobile) + "\n " + getString(R.string.example) + " 0711111111");

            return;

        } else if (countryNumber == 3 && !GeneralHelper.isValidMobilePattern(mobileNumber.getText().toString(), countryNumber)) {

            Toaster.toast(getActivity(), getString(R.string.pls_write_mobile) + "\n " + getString(R.string.example) + " 0551111111");

            return;

        }

        mobileNumberStr = mobileNumber.getText().toString();

        // Email is optional. An invalid or empty entry does not stop submission and simply leaves
        // emailStr unchanged.
        if (GeneralHelper.emailValidtion(email.getText().toString()))
            emailStr = email.getText().toString();


        // The password must be non-empty and at least 6 characters long. For example, a
        // 5-character entry shows the length message and returns.
        if (TextUtils.isEmpty(password.getText().toString())) {

            Toaster.toast(getActivity(), getString(R.string.please_enter_password));
            return;

        } else if (password.getText().toString().length() < 6) {

            Toaster.toast(getActivity(), getString(R.string.password_must_least_characters_long));

            return;

        }

        passwordStr = password.getText().toString();


        // The connectivity check comes before the loader, so being offline never leaves a dialog
        // open.
        if (!GeneralHelper.isOnline(getContext())) {

            Toaster.toast(getActivity(), getString(R.string.error_failur_retrofit));

            return;
        }


        loader = DialogHelper.showLoadingDialog(getFragmentManager(), R.string.pls_wait);

        // The listener is attached only when DialogHelper's static popupMessageDialogFragment is
        // non-null. A back press dismisses the loader and cancels the request. onPause only
        // dismisses the loader.
        if (DialogHelper.popupMessageDialogFragment != null) {
            DialogHelper.popupMessageDialogFragment.setOnPopupMessageListener(new PopupMessageDialogFragment.onPopupMessageListener() {
                @Override
                public void onBackPress(boolean back) {
                    if (back) {

                        if (loader != null)
                            loader.dismiss();

                        // call is assigned by register, which runs right after this listener is
                        // attached and before any back press can reach it.
                        if (call.isExecuted())
                            call.cancel();
                    }

                }

                @Override
                public void onPause() {
                    if (loader != null)
                        loader.dismiss();
                }
            });
        }


        // Runs last, after loader and the popup listener exist, because its callbacks depend on
        // both.
        register();

    }


    /**
     * Stores the back-action callback.
     */
    public void setOnClickListener(onClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }


    /**
     * The spinner positions follow the order in which the four country strings are added below.
     * countryNumber and the length caps rely on that order.
     */
    private void initSpinnerCountry() {

        ArrayList<String> modelData = new ArrayList<>();
        modelData.add(getContext().getResources().getString(R.string.iran));
        modelData.add(getContext().getResources().getString(R.string.iraq));
        modelData.add(getContext().getResources().getString(R.string.afghanistan));
        modelData.add(getContext().getResources().getString(R.string.tajikistan));


        // Both the selected view and the dropdown rows get the same language-based text direction
        // as the input fields. This assumes each row layout's root is a TextView.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.row_spn, modelData) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                if (PreferenceHandler.getDefaultLanguage(getActivity()).equals("fa") || PreferenceHandler.getDefaultLanguage(getActivity()).equals("ar"))
                    ((TextView) v).setTextDirection(View.TEXT_DIRECTION_RTL);
                else
                    ((TextView) v).setTextDirection(View.TEXT_DIRECTION_LTR);
                return v;
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View v = super.getDropDownView(position, convertView, parent);
                if (PreferenceHandler.getDefaultLanguage(getActivity()).equals("fa") || PreferenceHandler.getDefaultLanguage(getActivity()).equals("ar"))
                    ((TextView) v).setTextDirection(View.TEXT_DIRECTION_RTL);
                else
                    ((TextView) v).setTextDirection(View.TEXT_DIRECTION_LTR);
                return v;
            }
        };
        adapter.setDropDownViewResource(R.layout.row_spn_dropdown);
        sp_country.setAdapter(adapter);

        sp_country.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Positions 0 and 1 cap the number at 11 characters; positions 2 and 3 cap it at
                // 10. The listener usually fires once for the initial selection, so position 0
                // applies its cap when the spinner is set up.
                countryNumber = position;
                if (position == 0)
                    limitPhoneNumber(11);
                else if (position == 1)
                    limitPhoneNumber(11);
                else if (position == 2)
                    limitPhoneNumber(10);
                else if (position == 3)
                    limitPhoneNumber(10);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


    }

    /**
     * Replaces every existing filter on the mobile field with a single length cap, then empties
     * the field so no number carries over between countries. For example, choosing position 2 sets
     * a 10-character cap and clears the text.
     */
    private void limitPhoneNumber(int maxLength) {
        InputFilter[] FilterArray = new InputFilter[1];
        FilterArray[0] = new InputFilter.LengthFilter(maxLength);
        mobileNumber.setFilters(FilterArray);
        mobileNumber.setText("");

    }


    /**
     * Maps each ASCII digit 0 to 9 to the matching Persian digit through chained replace calls and
     * returns the new string. All other characters pass through unchanged.
     */
    private String setPersianNumbers(String s) {
        s = s
                .replace("0", "۰")
                .replace("1", "۱")
                .replace("2", "۲")
                .replace("3", "۳")
                .replace("4", "۴")
                .replace("5", "۵")
                .replace("6", "۶")
                .replace("7", "۷")
                .replace("8", "۸")
                .replace("9", "۹");

        return s;
    }

    /**
     * Reverse of setPersianNumbers: each Persian digit becomes its ASCII digit, and the converted
     * string is returned.
     */
    private String setEnglishNumbers(String s) {
        s = s
                .replace("۰", "0")
                .replace("۱", "1")
                .replace("۲", "2")
                .replace("۳", "3")
                .replace("۴", "4")
                .replace("۵", "5")
                .replace("۶", "6")
                .replace("۷", "7")
                .replace("۸", "8")
                .replace("۹", "9");

        return s;
    }


}
