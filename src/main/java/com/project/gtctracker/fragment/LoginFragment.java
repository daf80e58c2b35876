/*
 * Logs a user in by phone number and password, then downloads that user's devices and opens
 * MainActivity. onCreateView binds the views, fills the country spinner and wires the buttons; the
 * login button runs loginUser, which checks the input for the selected country, encrypts phone and
 * password and sends the login request. Its success callback stores the user record, token,
 * credentials and server language, applies the locale, then calls getDevice, which reads the
 * stored user back and replaces the local device list before switching screens. countryNumber, set
 * by the spinner, is shared by the phone length filter and the number validation.
 */
package com.project.gtctracker.fragment;

import android.app.Application;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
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

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.project.gtctracker.App;
import com.project.gtctracker.LocaleUtils;
import com.project.gtctracker.LoginActivity;
import com.project.gtctracker.MainActivity;
import com.project.gtctracker.R;
import com.project.gtctracker.helper.AnimationHelper;
import com.project.gtctracker.helper.GeneralHelper;
import com.project.gtctracker.helper.PreferenceHandler;
import com.project.gtctracker.model.DeviceInfoResponse;
import com.project.gtctracker.model.DeviceInformation;
import com.project.gtctracker.model.GtcTracker;
import com.project.gtctracker.model.LoginModelTest;
import com.project.gtctracker.model.LoginResModel;
import com.project.gtctracker.model.UserInfoModel;
import com.project.gtctracker.webservice.ErrorHandler;
import com.project.gtctracker.webservice.ServiceHelper;
import com.project.gtctracker.widget.Toaster;
import com.project.gtctracker.widget.dialog.DialogHelper;
import com.project.gtctracker.widget.dialog.PopupMessageDialogFragment;
import com.rey.material.widget.Button;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginFragment extends Fragment {

    EditText phone, password;
    TextView forgot, iconeye;
    Button login;
    Spinner sp_country;
    RelativeLayout parent;

    /**
     * Hold the raw input while loginUser validates it, then the encrypted values; the encrypted
     * ones are what the success callback saves to preferences.
     */
    String phoneStr = "", passwordStr = "";
    /**
     * Shown by loginUser before the request and dismissed on each outcome path of both requests.
     */
    private DialogFragment loaderDialog;
    /**
     * Holds whichever request is current, the login and then the device request, so the back-press
     * listener cancels the one in flight.
     */
    private Call<String> call;
    private String fireBaseToken;

    private LoginFragmentListener loginFragmentListener;

    /**
     * Tracks which of the two eye states is shown, so each tap flips both the transformation and
     * the icon.
     */
    private boolean isPasswordVisible = false;
    /**
     * Spinner position 0 to 3, in the same order as the names added in initSpinnerCountry; it
     * picks both the length limit and the validation pattern.
     */
    private int countryNumber = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.login_fragment, container, false);
        sp_country = view.findViewById(R.id.sp_country);
        phone = view.findViewById(R.id.phone);
        password = view.findViewById(R.id.password);
        forgot = view.findViewById(R.id.forgot);
        iconeye = view.findViewById(R.id.iconeye);
        login = view.findViewById(R.id.login);
        parent = view.findViewById(R.id.activity_login_register);

        // Runs after the views are bound because it sets the adapter on sp_country and its
        // selection listener edits the phone field.
        initSpinnerCountry();

        // Read once when the view is created; the same token goes with every login attempt from
        // this view.
        fireBaseToken = PreferenceHandler.getFirebaseToken(getContext());

        // Switches the host LoginActivity's pager to page 3 after the click animation, so this
        // fragment must be hosted by LoginActivity.
        forgot.setOnClickListener(view1 -> AnimationHelper.clickAnimation(forgot,
                () -> ((LoginActivity) getActivity()).pager.setCurrentItem(3)));
        forgot.setPaintFlags(forgot.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        // A null transformation method shows the password as plain text; setting a
        // PasswordTransformationMethod masks it again.
        iconeye.setOnClickListener(view1 -> {
            if(!isPasswordVisible){
                password.setTransformationMethod(null);
                iconeye.setText(getString(R.string.icon_eye_cross));
                isPasswordVisible = true;
            } else {
                password.setTransformationMethod(new PasswordTransformationMethod());
                iconeye.setText(getString(R.string.icon_eye));
                isPasswordVisible = false;
            }
        });

        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginUser();
            }
        });

        return view;
    }

    public void setLoginFragmentListener(LoginFragmentListener loginFragmentListener) {
        this.loginFragmentListener = loginFragmentListener;
    }

    /**
     * Fetches the user's devices with the login token and stores them as DeviceInformation rows,
     * then marks the user logged in and opens MainActivity. It reads the first stored
     * UserInfoModel for the user id, so it must run after the login callback has inserted one.
     */
    private void getDevice(String token) {
        List<UserInfoModel> userInfoModels = UserInfoModel.getAll(App.getAppContext());
        UserInfoModel userInfoModel = userInfoModels.get(0);
        int userId = userInfoModel.getPkId();
        call = ServiceHelper.getInstance().getDevice(userId, token);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    Gson gson = new Gson();
                    Type type = new TypeToken<List<DeviceInfoResponse>>() {
                    }.getType();
                    // The body is parsed as a JSON array; a null or empty result skips the loop,
                    // so an empty list is stored and the login still completes.
                    List<DeviceInfoResponse> deviceInfoResponseList = gson.fromJson(response.body(), type);
                    String deviceStatus = "";
                    List<DeviceInformation> deviceInformationList = new ArrayList<>();
                    if (deviceInfoResponseList != null && deviceInfoResponseList.size() != 0) {
                        for (DeviceInfoResponse deviceInfoResponse : deviceInfoResponseList) {
                            // Devices with a last location copy its id, coordinates, speed, time
                            // and GPS data; devices without one get id 0, fixed coordinate strings
                            // and empty strings, and are always marked off.
                            if (deviceInfoResponse.getLastLocation() != null) {
                                deviceStatus = getString(R.string.off);
                                if(deviceInfoResponse.getLastLocation().getCourse() != null){
                                    // Only the first two characters of the course string decide
                                    // the status: "11..." gives on, "10..." or "01..." gives off.
                                    // A course shorter than two characters or with a non-digit
                                    // there throws, which lands in the catch below.
                                    if (deviceInfoResponse.getLastLocation() != null && Integer.valueOf(deviceInfoResponse.getLastLocation().getCourse().substring(0, 1)) == 1 && Integer.valueOf(deviceInfoResponse.getLastLocation().getCourse().substring(1, 2)) == 1)
                                        deviceStatus = getString(R.string.on);
                                }
                                DeviceInformation deviceInformation = new DeviceInformation(deviceInfoResponse.getId(), deviceInfoResponse.getUserId(), deviceInfoResponse.getDeviceName(), deviceInfoResponse.getDeviceModel(), deviceInfoResponse.getDeviceType(), deviceInfoResponse.getDeviceImei(), deviceInfoResponse.getDevicePhone(), deviceInfoResponse.getCarPelak(), deviceInfoResponse.getCarOwner(), deviceInfoResponse.getCarOwnerPhone(), deviceInfoResponse.getCarOwnerCellPhone(), deviceInfoResponse.getColor(), deviceInfoResponse.getExpireDate(),
                                        deviceInfoResponse.getDeviceIp(), deviceInfoResponse.getDevicePort(), deviceInfoResponse.getIsConnected(), deviceInfoResponse.getLastLocation().getId(), deviceInfoResponse.getLastLocation().getLatitude(), deviceInfoResponse.getLastLocation().getLongitude(), deviceInfoResponse.getExpire(), deviceInfoResponse.getLastLocation().getSpeed()
                                        , deviceInfoResponse.getLastLocation().getCreatedAt(), deviceInfoResponse.getLastLocation().getGpsInformation()
                                        , deviceStatus, deviceInfoResponse.getStaticTime(), deviceInfoResponse.getInFreeSupport());
                                // Every stored device starts unselected.
                                deviceInformation.setSelected(false);
                                deviceInformationList.add(deviceInformation);
                            } else {
                                deviceStatus = getString(R.string.off);
                                DeviceInformation deviceInformation = new DeviceInformation(deviceInfoResponse.getId(), deviceInfoResponse.getUserId(), deviceInfoResponse.getDeviceName(), deviceInfoResponse.getDeviceModel(), deviceInfoResponse.getDeviceType(), deviceInfoResponse.getDeviceImei(), deviceInfoResponse.getDevicePhone(), deviceInfoResponse.getCarPelak(), deviceInfoResponse.getCarOwner(), deviceInfoResponse.getCarOwnerPhone(), deviceInfoResponse.getCarOwnerCellPhone(), deviceInfoResponse.getColor(), deviceInfoResponse.getExpireDate(),
                                        deviceInfoResponse.getDeviceIp(), deviceInfoResponse.getDevicePort(), deviceInfoResponse.getIsConnected(), 0, "32.4279", "53.6880", deviceInfoResponse.getExpire(), ""
                                        , "", ""
                                        , deviceStatus, deviceInfoResponse.getStaticTime(), deviceInfoResponse.getInFreeSupport());
                                deviceInformation.setSelected(false);
                                deviceInformationList.add(deviceInformation);
                            }
                        }
                    }
                    // Clearing before inserting replaces the stored list, so devices from an
                    // earlier login do not remain.
                    DeviceInformation.clear(getActivity());
                    DeviceInformation.insert(getActivity(), deviceInformationList);
                    // The login flag is set only after the devices are saved, so MainActivity
                    // starts with both in place.
                    PreferenceHandler.setIsLogin(getActivity(), true);
                    startActivity(new Intent(getActivity(), MainActivity.class));
                    loaderDialog.dismiss();
                    ((LoginActivity) getActivity()).finish();
                } catch (Exception e) {
                    // Any failure while parsing or storing shows the server's error text when
                    // there is an error body, and always dismisses the loader; the user stays on
                    // the login screen.
                    e.printStackTrace();
                    try {
                        Toaster.toast(getActivity(), ErrorHandler.retrunEror(response.errorBody().string(), getActivity()));
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                    loaderDialog.dismiss();
                }

            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                loaderDialog.dismiss();
                Toaster.toast(getActivity(), ErrorHandler.retrunEror("", getActivity()));
            }
        });
    }

    /**
     * Validates the phone and password, then sends the login request. Checks run in this order:
     * both empty, phone empty, phone pattern for the selected country, password empty; each
     * failure shows its own message and returns before any request.
     */
    public void loginUser() {
        if (TextUtils.isEmpty(phone.getText().toString()) && TextUtils.isEmpty(password.getText().toString())) {
            Toaster.toast(getActivity(), getString(R.string.enter_number_password));
            return;
        } else if (!TextUtils.isEmpty(phone.getText().toString())) {
            phoneStr = phone.getText().toString();

            // Each country shows an example number of its own length; positions 0 and 1 use 11
            // digits and 2 and 3 use 10, matching the limits set by the spinner listener.
            if(countryNumber == 0){
                if(!GeneralHelper.isValidMobilePattern(phone.getText().toString(), countryNumber)){
                    Toaster.toast(getActivity(), getString(R.string.pls_write_mobile) + "\n " + getString(R.string.example) + " 09121111111");
                    return;
                }
            } else if(countryNumber == 1){
                if(!GeneralHelper.isValidMobilePattern(phone.getText().toString(), countryNumber)){
                    Toaster.toast(getActivity(), getString(R.string.pls_write_mobile) + "\n " + getString(R.string.example) + " 07111111111");
                    return;
                }
            } else if(countryNumber == 2){
                if(!GeneralHelper.isValidMobilePattern(phone.getText().toString(), countryNumber)){
                    Toaster.toast(getActivity(), getString(R.string.pls_write_mobile) + "\n " + getString(R.string.example) + " 0711111111");
                    return;
                }
            } else if(countryNumber == 3){
                if(!GeneralHelper.isValidMobilePattern(phone.getText().toString(), countryNumber)){
                    Toaster.toast(getActivity(), getString(R.string.pls_write_mobile) + "\n " + getString(R.string.example) + " 0551111111");
                    return;
                }
            }


        } else {
            Toaster.toast(getActivity(), getString(R.string.enter_your_username_owner_mobile));
            return;
        }

        if (!TextUtils.isEmpty(password.getText().toString())){
            passwordStr = password.getText().toString();
        } else {
            Toaster.toast(getActivity(), getString(R.string.pleaseInsertPassword));
            return;
        }

        // Only the password has Persian digits turned into ASCII before encryption; the phone is
        // encrypted as typed.
        GtcTracker gtcTracker = new GtcTracker();
        passwordStr = setEnglishNumbers(passwordStr);
        phoneStr = gtcTracker.encrypt(phoneStr);
        passwordStr = gtcTracker.encrypt(passwordStr);
        loaderDialog = DialogHelper.showLoadingDialog(getFragmentManager(), R.string.pls_wait);
        // The popup dialog is held statically by DialogHelper; when present, pressing back on it
        // dismisses the loader and cancels the current call if it has started, and pausing
        // dismisses the loader.
        if (DialogHelper.popupMessageDialogFragment != null) {
            DialogHelper.popupMessageDialogFragment.setOnPopupMessageListener(new PopupMessageDialogFragment.onPopupMessageListener() {
                @Override
                public void onBackPress(boolean isOnBackPressed) {
                    if (isOnBackPressed) {
                        if (loaderDialog != null)
                            loaderDialog.dismiss();
                        if (call.isExecuted())
                            call.cancel();
                    }
                }

                @Override
                public void onPause() {
                    if (loaderDialog != null)
                        loaderDialog.dismiss();
                }
            });
        }

        // The Firebase token read in onCreateView is sent along with the encrypted credentials.
        call = ServiceHelper.getInstance().login(phoneStr, setEnglishNumbers(passwordStr), fireBaseToken);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    Gson gson = new Gson();
                    // The same body is parsed twice: LoginResModel supplies the user, token and
                    // playback limits, LoginModelTest supplies the language.
                    LoginResModel loginModel = gson.fromJson(response.body(), LoginResModel.class);
                    LoginModelTest loginModelTest = gson.fromJson(response.body(), LoginModelTest.class);
                    // The user row is stored first because getDevice reads it back to get the user
                    // id.
                    UserInfoModel.insert(getActivity(), loginModel.getUserInfo());
                    PreferenceHandler.setSecure(getActivity(), loginModel.getToken());
                    PreferenceHandler.setMonat(getActivity(), loginModel.getPlayBackMonthCount());
                    PreferenceHandler.setUser(getActivity(), phoneStr);
                    PreferenceHandler.setPassword(getActivity(), passwordStr);
                    PreferenceHandler.setWeek(getActivity(), loginModel.getPlayBackMaxWeek());
                    PreferenceHandler.setUserId(getActivity(), loginModel.getUserInfo().getPkId());
                    PreferenceHandler.setDefaultMap(getActivity(), true);
                    Log.e("loginLangServer", loginModelTest.getUserInfo().getLang());
                    PreferenceHandler.setLangFromServer(getActivity(), loginModelTest.getUserInfo().getLang());
                    // The language sent by the server becomes the default language, and the app
                    // locale and configuration are updated to it before the device request.
                    PreferenceHandler.setDefaultLanguage(App.getAppContext(), PreferenceHandler.getLangFromServer(getActivity()));
                    LocaleUtils.setLocale(new Locale(PreferenceHandler.getDefaultLanguage(getActivity())), getActivity());
                    LocaleUtils.updateConfig(((Application) App.getAppContext()), getActivity().getResources().getConfiguration());
                    // The loader stays open; getDevice dismisses it when the device request ends.
                    getDevice(loginModel.getToken());
                } catch (Exception e) {
                    // Clearing the user table on any failure keeps a half-finished login from
                    // leaving a user row behind for a later getDevice call.
                    UserInfoModel.clear(getActivity());
                    loaderDialog.dismiss();
                    try {
                        Toaster.toast(getActivity(), ErrorHandler.retrunEror(response.errorBody().string(), getActivity()));
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                try {
                    // The connection message is shown only when the device is offline; other
                    // failures close the loader silently.
                    if (!GeneralHelper.isOnline(getContext())) {
                        Toaster.toast(getActivity(), getString(R.string.error_failur_retrofit));
                    }
                    loaderDialog.dismiss();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Fills the country spinner in the order Iran, Iraq, Afghanistan, Tajikistan; selecting an
     * entry sets countryNumber and the phone length.
     */
    private void initSpinnerCountry() {
        ArrayList<String> names = new ArrayList<>();
        names.add(getContext().getResources().getString(R.string.iran));
        names.add(getContext().getResources().getString(R.string.iraq));
        names.add(getContext().getResources().getString(R.string.afghanistan));
        names.add(getContext().getResources().getString(R.string.tajikistan));

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.row_spn, names) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);

                // For "fa" and "ar" the row text runs right to left, for any other language left
                // to right; the check is repeated for the dropdown rows below.
                if (PreferenceHandler.getDefaultLanguage(getActivity()).equals("fa") || PreferenceHandler.getDefaultLanguage(getActivity()).equals("ar")) {
                    ((TextView) v).setTextDirection(View.TEXT_DIRECTION_RTL);
                } else {
                    ((TextView) v).setTextDirection(View.TEXT_DIRECTION_LTR);
                }
                return v;
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View v = super.getDropDownView(position, convertView, parent);

                if (PreferenceHandler.getDefaultLanguage(getActivity()).equals("fa") || PreferenceHandler.getDefaultLanguage(getActivity()).equals("ar")) {
                    ((TextView) v).setTextDirection(View.TEXT_DIRECTION_RTL);
                } else {
                    ((TextView) v).setTextDirection(View.TEXT_DIRECTION_LTR);
                }
                return v;
            }
        };
        adapter.setDropDownViewResource(R.layout.row_spn_dropdown);
        sp_country.setAdapter(adapter);

        sp_country.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Example: choosing Afghanistan gives countryNumber 2 and a 10-digit limit.
                countryNumber = position;
                if (position == 0) {
                    limitPhoneNumber(11);
                } else if(position == 1){
                    limitPhoneNumber(11);
                } else if(position == 2){
                    limitPhoneNumber(10);
                } else if(position == 3){
                    limitPhoneNumber(10);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Replaces all input filters on the phone field with a single length limit and clears the
     * field, so a number typed for another country is not kept.
     */
    private void limitPhoneNumber(int max){
        InputFilter[] filterArray = new InputFilter[1];
        filterArray[0] = new InputFilter.LengthFilter(max);
        phone.setFilters(filterArray);
        phone.setText("");
    }

    /**
     * Turns ASCII digits into Persian digits, for example "09" becomes "۰۹"; the inverse of
     * setEnglishNumbers.
     */
    private String setPersianNumbers(String str) {
        return str.replace("0", "۰").replace("1", "۱").replace("2", "۲").replace("3", "۳").replace("4", "۴").replace("5", "۵").replace("6", "۶").replace("7", "۷").replace("8", "۸").replace("9", "۹");
    }

    /**
     * Turns Persian digits 0–9 into ASCII. Other characters pass through unchanged.
     */
    private String setEnglishNumbers(String str) {
        return str.replace("۰", "0").replace("۱", "1").replace("۲", "2").replace("۳", "3").replace("۴", "4").replace("۵", "5").replace("۶", "6").replace("۷", "7").replace("۸", "8").replace("۹", "9");
    }

    /**
     * Callback for the host, registered through setLoginFragmentListener.
     */
    public interface LoginFragmentListener {
        void onFinsh();
    }
}
