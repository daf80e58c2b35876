/*
 * Shows the signed-in user's profile in an edit form, checks the input on submit and sends the
 * changes to the web service through ServiceHelper. Name, surname, phone and password are filled
 * from the UserInfoModel argument and the decrypted stored password, with digits shown in the
 * script that matches the "fa"/"ar" or other default language. A plain save goes through editUser;
 * when the server answers 201 the phone change needs an activation code, which arrives by a local
 * broadcast or by typing and is sent with editAndActive. Both success paths replace the stored
 * UserInfoModel and the encrypted password, and a changed password or activated phone ends in a
 * full logout.
 */
package com.project.gtctracker.fragment;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.project.gtctracker.MainActivity;
import com.project.gtctracker.R;
import com.project.gtctracker.SplashActivity;
import com.project.gtctracker.event.ProfileEdit;
import com.project.gtctracker.helper.GeneralHelper;
import com.project.gtctracker.helper.PreferenceHandler;
import com.project.gtctracker.model.Alarm;
import com.project.gtctracker.model.DeviceInformation;
import com.project.gtctracker.model.GtcTracker;
import com.project.gtctracker.model.NotificationModel;
import com.project.gtctracker.model.TicketList;
import com.project.gtctracker.model.UserInfoModel;
import com.project.gtctracker.webservice.ErrorHandler;
import com.project.gtctracker.webservice.ServiceHelper;
import com.project.gtctracker.widget.Toaster;
import com.project.gtctracker.widget.dialog.DialogHelper;
import com.rey.material.widget.Button;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EditProfileFragment extends Fragment {



    /**
     * Form widgets, all bound in onCreateView before any listener can fire.
     */
    EditText name, email, phone, family, password, activeCode;

    Spinner sp_country;
    Button submit;
    TextView iconeye;
    /**
     * Snapshots taken by the submit handler and read later by editUser and editAndActive. emailTxt
     * and passwordTxt are only set when their field is non-empty, so otherwise they keep their
     * earlier value, which is null on the first submit.
     */
    private String nameTxt, emailTxt, phoneTxt, familyTxt, activeCodeTxt;
    /**
     * Phone text captured once, after the form is filled in onCreateView; it is passed to the
     * activation dialog with newPhone.
     */
    private String oldPhone;
    /**
     * Phone text at the moment editUser got a 201, meaning the server wants that number activated.
     */
    private String newPhone;
    private String passwordTxt;
    /**
     * Encrypts and decrypts the password and phone kept in PreferenceHandler.
     */
    GtcTracker gtcTracker = new GtcTracker();
    /**
     * Loading dialog from the latest request; each callback dismisses it.
     */
    private DialogFragment loaderDialog;
    private UserInfoModel userInfo;
    /**
     * Password text as first shown, in the same digit script as the field. editUser compares it
     * with the field after saving to decide whether a re-login is needed.
     */
    private String pastPassword;
    /**
     * Spinner position of the chosen country, 0 to 3; picks the phone pattern in submit and the
     * length limit in limitPhoneNumber.
     */
    private int countryNumber = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_edit_profile, container, false);
        // Records ControlFragment's class name as the active fragment; onDestroyView sets it back
        // to "first".
        PreferenceHandler.setActiveFragmentNow(getActivity(), ControlFragment.class.getName());

        name = view.findViewById(R.id.name);
        name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (PreferenceHandler.getDefaultLanguage(getActivity()).equals("fa") || PreferenceHandler.getDefaultLanguage(getActivity()).equals("ar")) {
                    setPersianNumbers(charSequence.toString());
                } else {
                    setEnglishNumbers(charSequence.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        email = view.findViewById(R.id.email);

        phone = view.findViewById(R.id.phone);

        // Right-to-left text direction for the "fa" and "ar" languages, left-to-right for any
        // other; the same test is repeated for each field below.
        if (PreferenceHandler.getDefaultLanguage(getActivity()).equals("fa") || PreferenceHandler.getDefaultLanguage(getActivity()).equals("ar")) {
            phone.setTextDirection(View.TEXT_DIRECTION_RTL);
        } else {
            phone.setTextDirection(View.TEXT_DIRECTION_LTR);
        }
        family = view.findViewById(R.id.family);
        if (PreferenceHandler.getDefaultLanguage(getActivity()).equals("fa") || PreferenceHandler.getDefaultLanguage(getActivity()).equals("ar")) {
            family.setTextDirection(View.TEXT_DIRECTION_RTL);
        } else {
            family.setTextDirection(View.TEXT_DIRECTION_LTR);
        }
        family.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (PreferenceHandler.getDefaultLanguage(getActivity()).equals("fa") || PreferenceHandler.getDefaultLanguage(getActivity()).equals("ar")) {
                    setPersianNumbers(charSequence.toString());
                } else {
                    setEnglishNumbers(charSequence.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        password = view.findViewById(R.id.password);
        if (PreferenceHandler.getDefaultLanguage(getActivity()).equals("fa") || PreferenceHandler.getDefaultLanguage(getActivity()).equals("ar")) {
            password.setTextDirection(View.TEXT_DIRECTION_RTL);
        } else {
            password.setTextDirection(View.TEXT_DIRECTION_LTR);
        }
        password.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (PreferenceHandler.getDefaultLanguage(getActivity()).equals("fa") || PreferenceHandler.getDefaultLanguage(getActivity()).equals("ar")) {
                    setPersianNumbers(charSequence.toString());
                } else {
                    setEnglishNumbers(charSequence.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        activeCode = view.findViewById(R.id.activeCode);
        if (PreferenceHandler.getDefaultLanguage(getActivity()).equals("fa") || PreferenceHandler.getDefaultLanguage(getActivity()).equals("ar")) {
            activeCode.setTextDirection(View.TEXT_DIRECTION_RTL);
        } else {
            activeCode.setTextDirection(View.TEXT_DIRECTION_LTR);
        }
        activeCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (PreferenceHandler.getDefaultLanguage(getActivity()).equals("fa") || PreferenceHandler.getDefaultLanguage(getActivity()).equals("ar")) {
                    setPersianNumbers(charSequence.toString());
                } else {
                    setEnglishNumbers(charSequence.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        submit = view.findViewById(R.id.submit);
        iconeye = view.findViewById(R.id.iconeye);
        sp_country = view.findViewById(R.id.sp_country);

        // Disabled so the code field is not typed into; its value is set from the broadcast
        // receiver.
        activeCode.setEnabled(false);
        // Listens for the "ACTIVITY_CODE_EDIT_PROFILE" local broadcast; onDestroyView unregisters
        // the same receiver, so each view registers it once.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(activeCodeBroadCastReceiver, new IntentFilter("ACTIVITY_CODE_EDIT_PROFILE"));

        // The fragment must be created with an argument bundle, or getArguments() returns null and
        // this line throws. A missing "item" leaves the form empty and pastPassword null.
        userInfo = (UserInfoModel) getArguments().getSerializable("item");
        if (userInfo != null) {
            if (PreferenceHandler.getDefaultLanguage(getActivity()).equals("fa") || PreferenceHandler.getDefaultLanguage(getActivity()).equals("ar")) {
                // setPersianNumbers needs a non-null string, so a null first or last name throws
                // here.
                name.setText(setPersianNumbers(userInfo.getFirstName()));
            } else {
                name.setText(setEnglishNumbers(userInfo.getFirstName()));
            }
            if (PreferenceHandler.getDefaultLanguage(getActivity()).equals("fa") || PreferenceHandler.getDefaultLanguage(getActivity()).equals("ar")) {
                family.setText(setPersianNumbers(userInfo.getLastName()));
            } else {
                family.setText(setEnglishNumbers(userInfo.getLastName()));
            }
            if (!TextUtils.isEmpty(userInfo.getEmail()))
                email.setText(userInfo.getEmail());
            // The phone is always shown with ASCII digits, whatever the language, so the phone
            // pattern checks see ASCII digits.
            phone.setText(setEnglishNumbers(userInfo.getCellPhone()));
            if (PreferenceHandler.getDefaultLanguage(getActivity()).equals("fa") || PreferenceHandler.getDefaultLanguage(getActivity()).equals("ar")) {
                // The stored password is decrypted and its digits converted to the display script.
                // pastPassword is read back from the field afterwards, so it matches the field's
                // own text form.
                password.setText(setPersianNumbers(gtcTracker.decrypt(PreferenceHandler.getPassword(getActivity()))));
            } else {
                password.setText(setEnglishNumbers(gtcTracker.decrypt(PreferenceHandler.getPassword(getActivity()))));
            }
            pastPassword = password.getText().toString();
        }
        // Toggles masking: a null transformation method shows plain text, and
        // PasswordTransformationMethod hides it again. The icon text follows the state.
        iconeye.setOnClickListener(view1 -> {
            if (!isPasswordVisible) {
                password.setTransformationMethod(null);
                iconeye.setText(getString(R.string.icon_eye_cross));
                isPasswordVisible = true;
            } else {
                password.setTransformationMethod(new PasswordTransformationMethod());
                iconeye.setText(getString(R.string.icon_eye));
                isPasswordVisible = false;
            }
        });

        // Checks run in order: name, surname, optional email, phone, optional password. The first
        // failure shows a toast and stops, so no request is sent.
        submit.setOnClickListener(view12 -> {
            if (!TextUtils.isEmpty(name.getText().toString())) {
                nameTxt = name.getText().toString();
                if (!TextUtils.isEmpty(family.getText().toString())) {
                    familyTxt = family.getText().toString();
                    // An empty email is allowed and skips validation; a non-empty one must pass
                    // GeneralHelper.emailValidtion.
                    if (!TextUtils.isEmpty(email.getText().toString())) {
                        emailTxt = email.getText().toString();
                        if (!GeneralHelper.emailValidtion(email.getText().toString())) {
                            Toaster.toast(getContext(), getString(R.string.entered_email_not_valid) + "\n " + getString(R.string.example) + "info@sample.example");
                            return;
                        }
                    }
                    if (!TextUtils.isEmpty(phone.getText().toString())) {
                        phoneTxt = phone.getText().toString();
                        // All four branches call the same validator with the spinner position and
                        // differ only in the sample number in the toast. The spinner has four
                        // entries, so no other value reaches here.
                        if (countryNumber == 0) {
                            if (!GeneralHelper.isValidMobilePattern(phone.getText().toString(), countryNumber)) {
                                Toaster.toast(getActivity(), getString(R.string.sim_card_number_not_valid) + "\n  " + getString(R.string.example) + " 09121111111");
                                return;
                            }
                        } else if (countryNumber == 2) {
                            if (!GeneralHelper.isValidMobilePattern(phone.getText().toString(), countryNumber)) {
                                Toaster.toast(getActivity(), getString(R.string.sim_card_number_not_valid) + "\n " + getString(R.string.example) + " 0711111111");
                                return;
                            }
                        } else if (countryNumber == 1) {
                            if (!GeneralHelper.isValidMobilePattern(phone.getText().toString(), countryNumber)) {
                                Toaster.toast(getActivity(), getString(R.string.sim_card_number_not_valid) + "\n " + getString(R.string.example) + " 07111111111");
                                return;
                            }
                        } else if (countryNumber == 3) {
                            if (!GeneralHelper.isValidMobilePattern(phone.getText().toString(), countryNumber)) {
                                Toaster.toast(getActivity(), getString(R.string.sim_card_number_not_valid) + "\n " + getString(R.string.example) + " 0551111111");
                                return;
                            }
                        }
                        if (!TextUtils.isEmpty(password.getText().toString())) {
                            // Digits are turned back to ASCII before the length check and the
                            // request. Each converted digit is still one char, so "۱۲۳۴۵۶" becomes
                            // "123456" and passes the six-char minimum.
                            passwordTxt = setEnglishNumbers(password.getText().toString());
                            if (passwordTxt.length() < 6) {
                                Toaster.toast(getActivity(), getString(R.string.erro_password));
                                return;
                            }
                        }
                        // The code field becomes visible when editUser gets a 201. With no code
                        // yet, the activation dialog is reopened; with a code, the edit is resent
                        // together with it.
                        if (activeCode.getVisibility() == View.VISIBLE) {
                            if (TextUtils.isEmpty(activeCode.getText().toString())) {
                                DialogHelper.ActiveCodeEditProfile(getActivity().getSupportFragmentManager(), getActivity(), oldPhone, newPhone);
                            } else {
                                activeCodeTxt = activeCode.getText().toString();
                                editAndActive();
                            }
                        } else {
                            editUser();
                        }
                    } else {
                        Toaster.toast(getContext(), getString(R.string.enter_phone_number));
                    }
                } else {
                    Toaster.toast(getContext(), getString(R.string.please_enter_last_name));
                }
            } else {
                Toaster.toast(getContext(), getString(R.string.please_enter_name));
            }
        });
        // Read after the field is filled and before initSpinnerCountry, whose first selection
        // callback rewrites the phone field through limitPhoneNumber.
        oldPhone = phone.getText().toString();
        initSpinnerCountry();
        return view;
    }

    /**
     * True while the password field shows plain text; flipped only by the eye icon.
     */
    private boolean isPasswordVisible = false;


    /**
     * Sends the edited profile without an activation code. The response code picks the path: 200
     * saves locally or reports an error body, 201 starts phone activation, 406 shows the server's
     * error text.
     */
    private void editUser() {
        loaderDialog = DialogHelper.showLoadingDialog(getFragmentManager(), R.string.pls_wait);
        Call<String> call = ServiceHelper.getInstance().editUser(phoneTxt, userInfo.getPkId(), passwordTxt, emailTxt, nameTxt, familyTxt);

        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    if (response.code() == 200) {
                        // 200 alone is not success; the body must equal the R.string.ok_res text,
                        // or it is passed to ErrorHandler as an error.
                        if (response.body().equals(getString(R.string.ok_res))) {
                            UserInfoModel userInfoModel = new UserInfoModel(userInfo.getPkId(), nameTxt, familyTxt, emailTxt, phoneTxt);
                            // The stored profile is cleared before the new model is inserted, so
                            // only the edited record remains.
                            UserInfoModel.clear(getActivity());
                            if (!TextUtils.isEmpty(passwordTxt)) {
                                // The password is stored only when one was entered, and only in
                                // encrypted form.
                                passwordTxt = gtcTracker.encrypt(passwordTxt);
                                PreferenceHandler.setPassword(getActivity(), passwordTxt);
                            }
                            UserInfoModel.insert(getActivity(), userInfoModel);
                            // A changed password forces a full logout and a restart at
                            // SplashActivity. An unchanged one only shows a success toast.
                            if (!pastPassword.equals(password.getText().toString())) {
                                Toaster.toastLong(getActivity(), getString(R.string.you_need_login_again_after_changing_your_password));
                                logout();
                                into();
                            } else {
                                Toaster.toast(getActivity(), getString(R.string.changes_successfully_recorded));
                            }
                            // Subscribers to ProfileEdit get notified before the fragment is
                            // popped with onBackPressed.
                            EventBus.getDefault().post(new ProfileEdit());
                            getActivity().onBackPressed();
                        } else {
                            Toaster.toast(getActivity(), ErrorHandler.retrunEror(response.body(), getActivity()));
                        }
                    } else if (response.code() == 201) {
                        // 201 means the new phone needs activation. The code field is shown, the
                        // number is kept in newPhone, and the phone field is locked so the number
                        // being activated cannot change.
                        Toaster.toast(getActivity(), getString(R.string.re_active_txt), 7000);
                        activeCode.setVisibility(View.VISIBLE);
                        newPhone = phone.getText().toString();
                        DialogHelper.ActiveCodeEditProfile(getActivity().getSupportFragmentManager(), getActivity(), oldPhone, newPhone);
                        phone.setEnabled(false);
                    } else if (response.code() == 406) {
                        // For 406 the reason comes from the error body, trimmed before
                        // ErrorHandler maps it to a message.
                        Toaster.toast(getActivity(), ErrorHandler.retrunEror(response.errorBody().string().trim(), getActivity()));
                    }
                    // Reached only if no earlier step threw. For other response codes the dialog
                    // is dismissed with no toast.
                    loaderDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            // Network or conversion failure: shows the server-connection toast and closes the
            // loader. The try guards against the fragment no longer being attached.
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                try {
                    Toaster.toast(getActivity(), getString(R.string.connected_server));
                    loaderDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Gets the activation code from a broadcast whose "code" extra is non-null. It fills the
     * field, hides it and sends the activated edit right away, with no need to press submit.
     */
    BroadcastReceiver activeCodeBroadCastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context arg0, Intent intent) {
            if (intent != null) {
                if (intent.getStringExtra("code") != null) {
                    activeCode.setText(intent.getStringExtra("code"));
                    activeCodeTxt = activeCode.getText().toString();
                    activeCode.setVisibility(View.GONE);
                    editAndActive();
                }
            }
        }
    };

    /**
     * Resends the profile edit with the activation code. Any non-null body counts as success: the
     * stored profile, encrypted password and encrypted phone are replaced, and the host
     * MainActivity logs the user out.
     */
    private void editAndActive() {
        loaderDialog = DialogHelper.showLoadingDialog(getFragmentManager(), R.string.pls_wait);
        Call<String> call = ServiceHelper.getInstance().editUserAndActive(phoneTxt, userInfo.getPkId(), passwordTxt, emailTxt, nameTxt, familyTxt, activeCodeTxt);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    // Dismissed first, so the loader closes even if a later step throws.
                    loaderDialog.dismiss();
                    if (response.body() != null) {
                        UserInfoModel userInfoModel = new UserInfoModel(userInfo.getPkId(), nameTxt, familyTxt, emailTxt, phoneTxt);
                        UserInfoModel.clear(getActivity());
                        GtcTracker gtcTracker = new GtcTracker();
                        if (!TextUtils.isEmpty(passwordTxt)) {
                            passwordTxt = gtcTracker.encrypt(passwordTxt);
                            PreferenceHandler.setPassword(getActivity(), passwordTxt);
                        }
                        // The new phone is encrypted and stored as the user identity. phoneTxt
                        // then holds the encrypted form, after the model above was built with the
                        // plain one.
                        phoneTxt = gtcTracker.encrypt(phoneTxt);
                        PreferenceHandler.setUser(getActivity(), phoneTxt);
                        UserInfoModel.insert(getActivity(), userInfoModel);
                        Toaster.toast(getActivity(), getString(R.string.changes_successfully_registered_login_again));
                        ((MainActivity) getActivity()).logOut();
                    } else {
                        // A null body means an error status. The reason is read from the error
                        // body, untrimmed here unlike in editUser.
                        Toaster.toast(getActivity(), ErrorHandler.retrunEror(response.errorBody().string(), getActivity()));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // Only closes the loader; no message is shown on network failure.
                try {
                    loaderDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Runs right after enqueue, before any response. The call already holds the code it was
        // built with, so clearing the field and activeCodeTxt does not change the request.
        activeCodeTxt = "";
        activeCode.setText("");
    }





    /**
     * Fills the country spinner with four fixed entries whose positions feed countryNumber. Both
     * the shown row and the dropdown rows follow the language's text direction.
     */
    private void initSpinnerCountry() {
        List<String> categories = new ArrayList<>();
        categories.add(getContext().getResources().getString(R.string.iran));
        categories.add(getContext().getResources().getString(R.string.iraq));
        categories.add(getContext().getResources().getString(R.string.afghanistan));
        categories.add(getContext().getResources().getString(R.string.tajikistan));
        // Creating adapter for spinner
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getActivity(),
                R.layout.row_spn, categories) {
            // The closed spinner row gets the same RTL/LTR rule as the form fields; the row layout
            // must be a TextView for this cast to work.
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);

                if (PreferenceHandler.getDefaultLanguage(getActivity()).equals("fa") || PreferenceHandler.getDefaultLanguage(getActivity()).equals("ar")) {
                    ((TextView) view).setTextDirection(View.TEXT_DIRECTION_RTL);
                } else {
                    ((TextView) view).setTextDirection(View.TEXT_DIRECTION_LTR);
                }

                return view;
            }

            // Dropdown rows get the same direction rule as the closed row.
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View view = super.getDropDownView(position, convertView, parent);

                if (PreferenceHandler.getDefaultLanguage(getActivity()).equals("fa") || PreferenceHandler.getDefaultLanguage(getActivity()).equals("ar")) {
                    ((TextView) view).setTextDirection(View.TEXT_DIRECTION_RTL);
                } else {
                    ((TextView) view).setTextDirection(View.TEXT_DIRECTION_LTR);
                }

                return view;
            }
        };

        // Drop down layout style
        dataAdapter
                .setDropDownViewResource(R.layout.row_spn_dropdown);

        // attaching data adapter to spinner
        sp_country.setAdapter(dataAdapter);

        // A Spinner also reports its first selection after the adapter is set, so this runs once
        // without user action and sets countryNumber and the phone limit for position 0.
        sp_country.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Positions 0 and 1 allow 11 phone chars, positions 2 and 3 allow 10.
                countryNumber = position;
                if (position == 0) {
                    limitPhoneNumber(11);
                } else if (position == 1) {
                    limitPhoneNumber(11);
                } else if (position == 2) {
                    limitPhoneNumber(10);
                } else if (position == 3) {
                    limitPhoneNumber(10);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Replaces every filter on the phone field with one length limit, then puts back the stored
     * cell phone. Android applies filters to setText too, so with a limit of 10 the number
     * 09121111111 is cut to 0912111111, and any edited number is lost when the country changes.
     */
    private void limitPhoneNumber(int maxLenghtPhoneNumber) {
        InputFilter[] FilterArray = new InputFilter[1];
        FilterArray[0] = new InputFilter.LengthFilter(maxLenghtPhoneNumber);
        phone.setFilters(FilterArray);
        phone.setText("");
        if (userInfo != null) {
            phone.setText(userInfo.getCellPhone());
        }
    }
    /**
     * Starts SplashActivity with FLAG_ACTIVITY_CLEAR_TOP, so an existing instance in the task
     * comes to the top and the activities above it are closed.
     */
    private void into() {

        Intent intent = new Intent(getActivity(), SplashActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * Clears the stored profile, device data, alarms, tickets and notifications, and resets the
     * login, registration and code flags. Everything runs in one try, so if a step throws, the
     * later steps are skipped and the error is only printed.
     */
    private void logout() {
        try {
            UserInfoModel.clear(getActivity());
            PreferenceHandler.setSecure(getActivity(), "");
            PreferenceHandler.setIsLogin(getActivity(), false);
            DeviceInformation.clear(getActivity());
            PreferenceHandler.setIsHasCode(getActivity(), false);
            PreferenceHandler.setIsRegister(getActivity(), false);
            PreferenceHandler.setDefaultMap(getActivity(), true);
            Alarm.clear(getActivity());
            TicketList.clear(getActivity());
            NotificationModel.clear(getActivity());
            NotificationManager notificationManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancelAll();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Undoes the setup from onCreateView: resets the active-fragment marker and unregisters the
     * broadcast receiver before the view goes away.
     */
    @Override
    public void onDestroyView() {
        PreferenceHandler.setActiveFragmentNow(getActivity(), "first");
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(activeCodeBroadCastReceiver);
        super.onDestroyView();
    }

    /**
     * Replaces each ASCII digit with its Extended Arabic-Indic (Persian) form and leaves other
     * chars as they are; for example "a12" gives "a۱۲". The input must be non-null.
     */
    private String setPersianNumbers(String textnumber) {
        return textnumber.replace("0", "۰").replace("1", "۱").
                replace("2", "۲").replace("3", "۳").replace("4", "۴").
                replace("5", "۵").replace("6", "۶").replace("7", "۷").replace
                        ("8", "۸").replace("9", "۹");
    }

    /**
     * Reverse of setPersianNumbers: Persian digits become ASCII digits, so "۰۹۱" gives "091", and
     * ASCII text passes through unchanged.
     */
    private String setEnglishNumbers(String textnumber) {
        return textnumber.replace("۰", "0").replace("۱", "1").
                replace("۲", "2").replace("۳", "3").replace("۴", "4").
                replace("۵", "5").replace("۶", "6").replace("۷", "7").replace
                        ("۸", "8").replace("۹", "9");
    }
}
