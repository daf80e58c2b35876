/*
 * Runs a phone-activation screen: the user either enters a phone number to receive an activation
 * code or, coming from sign-up, types (or has filled from an SMS) a code already sent to the
 * stored number. Button handlers show a shared loading dialog and start Retrofit calls. The
 * callbacks switch view visibility, restart a 90-second countdown that gates the retry button, and
 * show server errors through ErrorHandler. A successful activation chains activeUser into login
 * and then getDevice, which stores the account and device list and opens MainActivity. The
 * countdown state (timer, timerTask, TIME and isClickEnable) is shared by the handlers and by
 * timer callbacks that post back to the UI thread.
 */
package com.project.gtctracker.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.auth.api.phone.SmsRetrieverClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.project.gtctracker.App;
import com.project.gtctracker.LoginActivity;
import com.project.gtctracker.MainActivity;
import com.project.gtctracker.R;
import com.project.gtctracker.event.EventBus;
import com.project.gtctracker.helper.PreferenceHandler;
import com.project.gtctracker.model.DeviceInfoResponse;
import com.project.gtctracker.model.DeviceInformation;
import com.project.gtctracker.model.GtcTracker;
import com.project.gtctracker.model.LoginResModel;
import com.project.gtctracker.model.UserInfoModel;
import com.project.gtctracker.utility.AppSignatureHelper;
import com.project.gtctracker.webservice.ErrorHandler;
import com.project.gtctracker.webservice.ServiceHelper;
import com.project.gtctracker.widget.PersianTextView;
import com.project.gtctracker.widget.Toaster;
import com.project.gtctracker.widget.dialog.DialogHelper;
import com.rey.material.widget.Button;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GetActiveCodeFragment extends Fragment {
    Button submit;
    PersianTextView retry;
    /**
     * Timer that runs the tick task; timer() schedules on whatever this field holds, so it must be
     * non-null, which timerStart ensures and timerStop undoes by setting it to null.
     */
    private Timer timer;
    /**
     * Seconds left in the countdown. Static, so it is shared by every instance of the fragment;
     * every path that starts a countdown resets it to 90 first.
     */
    private static int TIME = 90;
    /**
     * The one-second tick task; timerStart cancels the previous one before a new one is made, so
     * only the newest task keeps counting.
     */
    private TimerTask timerTask;
    EditText et_code, et_phone_number;
    /**
     * Loading dialog shared by every request: each handler replaces it just before starting a
     * call, and that call's callbacks dismiss it.
     */
    private DialogFragment loaderDialog;
    Button btn_send_number;
    TextView btn_change_number;
    private String encryptedPhone;
    /**
     * Gates the retry button. It becomes true when a countdown runs out or 90 seconds after the
     * fragment becomes visible, and it goes back to false on every countdown tick and when the
     * number is changed.
     */
    private boolean isClickEnable = false;
    private String fireBaseToken;
    private CountDownTimer countDownTimer;

    PersianTextView tv_timer;

    /**
     * Sets the starting layout from the stored origin value. "FirstPage" leaves only phone entry
     * visible. "SignUp" hides phone entry, shows code entry, takes the stored user value as
     * encryptedPhone and starts a fresh countdown. Any other value leaves the inflated layout as
     * it is.
     */
    public void Start() {
        String WhereComeFrome = PreferenceHandler.getWhereComeFrome(getActivity());
        if (WhereComeFrome.compareTo("FirstPage") == 0) {

            et_code.setVisibility(View.GONE);
            submit.setVisibility(View.GONE);
            retry.setVisibility(View.GONE);
            tv_timer.setVisibility(View.GONE);
            btn_change_number.setVisibility(View.GONE);

        } else if (WhereComeFrome.compareTo("SignUp") == 0) {

            btn_send_number.setVisibility(View.GONE);
            et_phone_number.setVisibility(View.GONE);
            submit.setVisibility(View.VISIBLE);
            retry.setVisibility(View.GONE);
            // Cleared so no old text shows; the first tick follows at once because timer()
            // schedules with no delay.
            tv_timer.setText("");
            encryptedPhone = PreferenceHandler.getUser(getActivity());

            TIME = 90;

            timerStart();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    SmsRetrieverClient client;

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_get_cod, container, false);

        et_code = view.findViewById(R.id.cod);
        et_code.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (PreferenceHandler.getDefaultLanguage(getActivity()).equals("fa") || PreferenceHandler.getDefaultLanguage(getActivity()).equals("ar")) {

                    String PersianNumber = setPersianNumbers(s.toString());
                } else {
                    String EnglishNumber = setEnglishNumbers(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        et_phone_number = view.findViewById(R.id.et_phone_number);
        et_phone_number.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (PreferenceHandler.getDefaultLanguage(getActivity()).equals("fa") || PreferenceHandler.getDefaultLanguage(getActivity()).equals("ar")) {

                    String PersianNumber = setPersianNumbers(s.toString());
                } else {
                    String EnglishNumber = setEnglishNumbers(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        retry = view.findViewById(R.id.retry);
        tv_timer = view.findViewById(R.id.tv_timer);
        btn_change_number = view.findViewById(R.id.btn_change_number_phone);
        // submit (the view with id btn_sendNumber) sends the activation code, while
        // btn_send_number (the view with id submit) sends the phone number.
        submit = view.findViewById(R.id.btn_sendNumber);
        btn_send_number = view.findViewById(R.id.submit);

        // Returning true consumes HOME key events that reach this view; every other key goes on to
        // default handling.
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                return keyCode == KeyEvent.KEYCODE_HOME;
            }
        });

        // Runs only after all views are found, because Start changes their visibility and text.
        Start();

        // encryptedPhone holds the encrypted phone number that sendPhoneNumber and getCode send: the
        // stored one in SignUp mode, the typed one after btn_send_number.
        GtcTracker gtcTracker = new GtcTracker();

        // The code is sent only when the field is non-empty. The loader shown here stays up
        // through activeUser, login and getDevice until one of them dismisses it.
        submit.setOnClickListener(v -> {
            if (!TextUtils.isEmpty(et_code.getText().toString())) {
                loaderDialog = DialogHelper.showLoadingDialog(getFragmentManager(), R.string.pls_wait);
                activeUser();
            } else {
                Toaster.toast(getActivity(), getString(R.string.please_enter_the_activation_code));
            }
        });


        isClickEnable = false;
        // Retry is accepted when the phone field is empty (as in SignUp mode, where it is hidden)
        // or holds more than 10 characters. It also needs isClickEnable, which is set once a
        // countdown has run out. A field of exactly ten characters gets the mobile-number prompt
        // instead.
        retry.setOnClickListener(v -> {
            if (((et_phone_number.getText().length() > 10) ||
                    et_phone_number.getText().toString().isEmpty())) {
                if (isClickEnable) {
                    // Hidden until the next countdown ends, so a second resend cannot be started
                    // while getCode is pending.
                    retry.setVisibility(View.GONE);
                    loaderDialog = DialogHelper.showLoadingDialog(getFragmentManager(), R.string.pls_wait);
                    getCode();
                } else {
                    Toaster.toast(getActivity(), getString(R.string.you_can_get_the_code_every_ninety_seconds));

                }
            }else {
                Toaster.toast(getActivity(), getString(R.string.enter_your_username_owner_mobile));
            }
        });

        btn_send_number.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Requires more than 10 characters. The encrypted result replaces whatever
                // encryptedPhone held before, so later resends target the number typed here.
                if (et_phone_number.getText().length() > 10) {
                    encryptedPhone = gtcTracker.encrypt(et_phone_number.getText().toString());
                    loaderDialog = DialogHelper.showLoadingDialog(getFragmentManager(), R.string.pls_wait);
                    sendPhoneNumber();
                } else {
                    Toaster.toast(getActivity(), getString(R.string.please_enter_the_username_number_owner_mobile));
                }
            }
        });
        // Goes back to phone entry: unlocks the phone field and swaps the buttons back. It also
        // stops the countdown by cancelling timerTask and clearing isClickEnable, so retry stays
        // disabled until a new countdown ends.
        btn_change_number.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                et_phone_number.setVisibility(View.VISIBLE);
                et_phone_number.setFocusable(true);
                et_phone_number.setFocusableInTouchMode(true);
                submit.setVisibility(View.GONE);
                btn_send_number.setVisibility(View.VISIBLE);
                btn_change_number.setVisibility(View.GONE);
                try {
                    isClickEnable = false;
                    timer = new Timer();

                    if (timerTask != null) {
                        timerTask.cancel();

                        timerTask = null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                et_code.setVisibility(View.GONE);
                retry.setVisibility(View.GONE);
                tv_timer.setVisibility(View.GONE);
            }
        });

        AppSignatureHelper appSignatureHelper = new AppSignatureHelper(view.getContext());
        // Starts the Play services SMS Retriever; success and failure are both ignored here, and
        // the message text is read from the EventBus subject below.
        Task<Void> task = SmsRetriever.getClient(view.getContext()).startSmsRetriever();
        task.addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {

            }
        });
        task.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {

            }
        });
        // Fills the code field with the first run of at least four digits from the received SMS
        EventBus.getInstance().getSmsVerificationSubject().subscribe(new Observer<String>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(String messageBody) {
                // Whitespace is removed, then the text is split before each digit that follows a
                // non-digit, so every piece after the first starts with one run of digits.
                // Example: "Your code is 48 21 ok" becomes "Yourcodeis4821ok", split into
                // "Yourcodeis" and "4821ok"; the digits "4821" are four long and fill the field.
                String[] arrayCode = messageBody.replaceAll("\\s", "").split("(?<=\\D)(?=\\d)");

                for (String sequence : arrayCode) {
                    // Keeps only the digits. In "ab12cd3456" the piece "12cd" gives "12", which is
                    // too short and is skipped; the next piece "3456" fills the field.
                    sequence = sequence.replaceAll("[^0-9]", "");
                    if (sequence.length() >= 4) {
                        et_code.setText(sequence.replaceAll("[^0-9]", ""));
                        break;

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


        return view;
    }

    /**
     * Asks the server to resend the code for encryptedPhone. A 200 restarts the 90-second countdown.
     * Any other status clears the phone field and shows the server's error text. A network failure
     * only dismisses the loader.
     */
    private void getCode() {
        ServiceHelper.getInstance().reSendActivationCode(encryptedPhone).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    // Only 200 counts as sent. timerStop hid the timer text when the last
                    // countdown ended, so it is shown again before the countdown restarts from 90.
                    if (response.code() == 200) {
                        tv_timer.setVisibility(View.VISIBLE);
                        TIME = 90;
                        timerStart();
                        Toaster.toast(App.getAppContext(), getString(R.string.please_enter_the_activation_code));
                        loaderDialog.dismiss();
                    } else {
                        // An emptied phone field still passes the retry handler's check, so a
                        // later retry uses encryptedPhone again.
                        et_phone_number.setText("");
                        // On a non-2xx status the server's message is in errorBody;
                        // ErrorHandler.retrunEror's result is what the user sees.
                        String errorMsg = response.errorBody().string();
                        String restoredMsg = ErrorHandler.retrunEror(errorMsg, getActivity());
                        Toaster.toast(getActivity(), restoredMsg);
                        loaderDialog.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                try {
                    loaderDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Sends encryptedPhone to request a code, dismissing the loader first whatever the status. On
     * 200 the screen moves to code entry and the countdown restarts from 90. On 406 the error is
     * shown and the host's pager moves to index 2, so the host must be a LoginActivity. Every
     * other status only shows the server's error text.
     */
    private void sendPhoneNumber() {
        ServiceHelper.getInstance().reSendActivate(encryptedPhone).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    loaderDialog.dismiss();
                    if (response.code() == 200) {
                        btn_change_number.setVisibility(View.VISIBLE);
                        btn_send_number.setVisibility(View.GONE);
                        // Locks the number that encryptedPhone was built from, so the field
                        // matches what resends use until change-number unlocks it.
                        et_phone_number.setFocusable(false);
                        et_phone_number.setFocusableInTouchMode(false);
                        retry.setVisibility(View.GONE);
                        tv_timer.setVisibility(View.VISIBLE);
                        TIME = 90;
                        timerStart();
                        et_code.setVisibility(View.VISIBLE);
                        submit.setVisibility(View.VISIBLE);
                    } else if (response.code() == 404) {
                        String errorMsg = response.errorBody().string();
                        String restoredMsg = ErrorHandler.retrunEror(errorMsg, getActivity());
                        Toaster.toast(getActivity(), restoredMsg);
                    } else if (response.code() == 406) {
                        String errorMsg = response.errorBody().string();
                        String restoredMsg = ErrorHandler.retrunEror(errorMsg, getActivity());
                        Toaster.toast(getActivity(), restoredMsg);

                        ((LoginActivity) getActivity()).pager.setCurrentItem(2, true);
                    } else if (response.code() == 403) {
                        String errorMsg = response.errorBody().string();
                        String restoredMsg = ErrorHandler.retrunEror(errorMsg, getActivity());
                        Toaster.toast(getActivity(), restoredMsg);
                    } else {
                        String errorMsg = response.errorBody().string();
                        String restoredMsg = ErrorHandler.retrunEror(errorMsg, getActivity());
                        Toaster.toast(getActivity(), restoredMsg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                try {
                    loaderDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Sends the typed code. On 200 it clears the has-code flag and logs in with the stored user
     * and password, leaving the loader up for that chain. Any other status shows the server's
     * error and dismisses the loader, and so does a network failure.
     */
    private void activeUser() {
        ServiceHelper.getInstance().activeUser(et_code.getText().toString()).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    if (response.code() == 200) {
                        PreferenceHandler.setIsHasCode(getActivity(), false);
                        login(PreferenceHandler.getUser(getActivity()), PreferenceHandler.getPassword(getActivity()));
                    } else {
                        String errorMsg = response.errorBody().string();
                        String restoredMsg = ErrorHandler.retrunEror(errorMsg, getActivity());
                        Toaster.toast(getActivity(), restoredMsg);
                        loaderDialog.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                try {
                    loaderDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Logs in with the given credentials and the stored Firebase token. A successful body is
     * parsed into LoginResModel; its user info, token and playback limits are stored with the
     * credentials, then getDevice loads the devices with the new token. On an error status
     * Retrofit's body is null, so parsing gives null and the next call throws. The catch then
     * clears stored user info, dismisses the loader and shows the error body's message.
     */
    private void login(String finalPhoneStr, String finalPasswordStr) {

        fireBaseToken = PreferenceHandler.getFirebaseToken(getContext());

        ServiceHelper.getInstance().login(finalPhoneStr, finalPasswordStr, fireBaseToken).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    Gson gson = new Gson();
                    LoginResModel userResponseModel = gson.fromJson(response.body(), LoginResModel.class);
                    UserInfoModel.insert(getActivity(), userResponseModel.getUserInfo());
                    PreferenceHandler.setSecure(getActivity(), userResponseModel.getToken());
                    PreferenceHandler.setMonat(getActivity(), userResponseModel.getPlayBackMonthCount());
                    PreferenceHandler.setUser(getActivity(), finalPhoneStr);
                    PreferenceHandler.setPassword(getActivity(), finalPasswordStr);
                    PreferenceHandler.setWeek(getActivity(), userResponseModel.getPlayBackMaxWeek());
                    // getDevice reads the user id from the first stored UserInfoModel, so it must
                    // run after the insert above.
                    getDevice(userResponseModel.getToken());
                } catch (Exception e) {
                    UserInfoModel.clear(getActivity());
                    try {
                        loaderDialog.dismiss();
                        Toaster.toast(getActivity(), ErrorHandler.retrunEror(response.errorBody().string(), getActivity()));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }

            // A network failure dismisses the loader and shows a generic failure message. Each
            // step has its own try, so a failed dismiss still lets the toast run.
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                try {
                    loaderDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {

                    Toaster.toast(getActivity(), getString(R.string.error_failur_retrofit));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Loads the user's devices with the fresh token and turns each into a DeviceInformation. It
     * then replaces the stored list, marks the user logged in, opens MainActivity and finishes the
     * current activity. A null or empty list still goes through the replace and the login. Any
     * exception skips navigation, and the handler then tries to show the error body's message.
     */
    private void getDevice(String token) {
        // Takes the id of the first stored user, which login inserted just before calling here.
        int UserId = UserInfoModel.getAll(App.getAppContext()).get(0).getPkId();
        ServiceHelper.getInstance().getDevice(UserId, token).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    Gson gson = new Gson();
                    Type type = new TypeToken<List<DeviceInfoResponse>>() {
                    }.getType();
                    List<DeviceInfoResponse> deviceInfoResponse = gson.fromJson(response.body(), type);
                    List<DeviceInformation> DeviceRealmList = new ArrayList<>();
                    if (deviceInfoResponse != null && deviceInfoResponse.size() != 0) {
                        for (DeviceInfoResponse deviceInfo : deviceInfoResponse) {


                            if (deviceInfo.getLastLocation() != null) {
                                String engineStatsu = getString(R.string.off);
                                // Engine status comes from the first two characters of the course
                                // string. It is "on" only when both are 1, as in "11"; "10" or
                                // "01" gives "off". A non-digit in either place makes
                                // Integer.valueOf throw, which lands in the outer catch.
                                if (Integer.valueOf(deviceInfo.getLastLocation().getCourse().substring(0, 1)) == 1 &&
                                        Integer.valueOf(deviceInfo.getLastLocation().getCourse().substring(1, 2)) == 1) {

                                    engineStatsu = getString(R.string.on);

                                }

                                DeviceInformation deviceInformation = new DeviceInformation(deviceInfo.getId(),
                                        deviceInfo.getUserId(),
                                        deviceInfo.getDeviceName(),
                                        deviceInfo.getDeviceModel(),
                                        deviceInfo.getDeviceType(),
                                        deviceInfo.getDeviceImei(),
                                        deviceInfo.getDevicePhone(),
                                        deviceInfo.getCarPelak(),
                                        deviceInfo.getCarOwner(),
                                        deviceInfo.getCarOwnerPhone(),
                                        deviceInfo.getCarOwnerCellPhone(),
                                        deviceInfo.getColor(),
                                        deviceInfo.getExpireDate(),
                                        deviceInfo.getDeviceIp(),
                                        deviceInfo.getDevicePort(),
                                        deviceInfo.getIsConnected(),
                                        deviceInfo.getLastLocation().getId(),
                                        deviceInfo.getLastLocation().getLatitude(),
                                        deviceInfo.getLastLocation().getLongitude(),
                                        deviceInfo.getExpire(),
                                        deviceInfo.getLastLocation().getSpeed(),
                                        deviceInfo.getLastLocation().getUpdatedAt(),
                                        deviceInfo.getLastLocation().getGpsInformation(),
                                        engineStatsu,
                                        deviceInfo.getStaticTime(),
                                        deviceInfo.getInFreeSupport());

                                // Every device starts unselected, in both branches.
                                deviceInformation.setSelected(false);
                                DeviceRealmList.add(deviceInformation);
                            } else {
                                // Without a last location the device gets location id 0, fixed
                                // default latitude and longitude strings, and empty speed, update
                                // time and GPS text. Its engine status is always "off".
                                String engineStatsu = getString(R.string.off);

                                DeviceInformation deviceInformation = new DeviceInformation(deviceInfo.getId(),
                                        deviceInfo.getUserId(),
                                        deviceInfo.getDeviceName(),
                                        deviceInfo.getDeviceModel(),
                                        deviceInfo.getDeviceType(),
                                        deviceInfo.getDeviceImei(),
                                        deviceInfo.getDevicePhone(),
                                        deviceInfo.getCarPelak(),
                                        deviceInfo.getCarOwner(),
                                        deviceInfo.getCarOwnerPhone(),
                                        deviceInfo.getCarOwnerCellPhone(),
                                        deviceInfo.getColor(),
                                        deviceInfo.getExpireDate(),
                                        deviceInfo.getDeviceIp(),
                                        deviceInfo.getDevicePort(),
                                        deviceInfo.getIsConnected(),
                                        0,
                                        "32.4279",
                                        "53.6880",
                                        deviceInfo.getExpire(),
                                        "",
                                        "",
                                        "",
                                        engineStatsu,
                                        deviceInfo.getStaticTime(),
                                        deviceInfo.getInFreeSupport());

                                deviceInformation.setSelected(false);
                                DeviceRealmList.add(deviceInformation);
                            }

                        }
                    }
                    try {
                        // The dismiss has its own try, so a failure here does not stop the devices
                        // from being stored or MainActivity from opening.
                        loaderDialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Clearing before inserting leaves exactly this response's devices stored. The
                    // login flag is set before MainActivity starts.
                    DeviceInformation.clear(getActivity());
                    DeviceInformation.insert(getActivity(), DeviceRealmList);
                    PreferenceHandler.setIsLogin(getActivity(), true);
                    startActivity(new Intent(getActivity(), MainActivity.class));
                    getActivity().finish();
                } catch (Exception e) {
                    e.printStackTrace();
                    try {
                        Toaster.toast(getActivity(), ErrorHandler.retrunEror(response.errorBody().string(), getActivity()));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                try {
                    loaderDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser) {
            try {
                Timer timer = new Timer();
                TimerTask enableRetry = new TimerTask() {

                    @Override
                    public void run() {
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(() -> isClickEnable = true);
                        }
                    }
                };
                timer.schedule(enableRetry, 90000);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (PreferenceHandler.getWhereComeFrome(getActivity()).compareTo("SignUp") == 0) {
                Toaster.toast(App.getAppContext(), R.string.please_enter_the_activation_code);
            }
        }
    }

    /**
     * Schedules the one-second tick on the timer field, starting at once; callers go through
     * timerStart so that field holds a fresh Timer. Each tick runs on the UI thread, clears
     * isClickEnable and decrements TIME.
     */
    private void timer() {
        try {
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                isClickEnable = false;

                                // minutes and seconds are taken before the decrement. Starting
                                // from 90, the first tick shows "01:30" and leaves TIME at 89, and
                                // TIME 60 shows "01:00". Once minutes is 0 the decremented TIME is
                                // shown, so TIME 59 shows "00:58" and TIME 1 shows "00:00". The
                                // tick at TIME 0 drops it to -1 and calls timerStop.
                                int seconds = TIME % 60;
                                int minutes = TIME / 60;

                                TIME--;

                                if (minutes == 0) {
                                    if (TIME >= 10) {
                                        tv_timer.setText("00:" + String.valueOf(TIME));
                                    } else {
                                        if (TIME >= 0) {
                                            tv_timer.setText("00:" + String.valueOf("0" + TIME));
                                        } else if (TIME < 0) {
                                            timerStop();
                                        }
                                    }
                                } else {
                                    if (seconds >= 10) {
                                        // The minute text is the fixed "01"; with every countdown
                                        // started at 90, this branch runs only while TIME is
                                        // between 90 and 60.
                                        tv_timer.setText("01:" + String.valueOf(seconds));
                                    } else {
                                        tv_timer.setText("01:" + String.valueOf("0" + seconds));
                                    }
                                }
                            }
                        });
                    }
                }
            };

            timer.schedule(timerTask, 0, 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Ends the countdown on the UI thread: it enables retry, swaps the timer text for the retry
     * button and cancels the tick task. timer is set to null, so the next countdown has to go
     * through timerStart.
     */
    private void timerStop() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                isClickEnable = true;
                tv_timer.setVisibility(View.GONE);
                retry.setVisibility(View.VISIBLE);
                timer = null;
                timerTask.cancel();
            }
        });
    }

    /**
     * Creates a Timer, cancels any running tick task, then creates the Timer that timer()
     * schedules on. The caller must set TIME first, as every call site here does with 90.
     */
    private void timerStart() {
        try {
            timer = new Timer();

            if (timerTask != null) {
                timerTask.cancel();

                timerTask = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        timer = new Timer();
        timer();
    }

    private String setPersianNumbers(String input) {

        return input.replace("0", "\u06f0")
                .replace("1", "\u06f1")
                .replace("2", "\u06f2")
                .replace("3", "\u06f3")
                .replace("4", "\u06f4")
                .replace("5", "\u06f5")
                .replace("6", "\u06f6")
                .replace("7", "\u06f7")
                .replace("8", "\u06f8")
                .replace("9", "\u06f9");

    }

    /**
     * Maps U+06F0–U+06F9 back to ASCII 0–9.
     */
    private String setEnglishNumbers(String input) {
        // ASCII digits and all other characters pass through unchanged, so this undoes
        // setPersianNumbers.
        return input.replace("\u06f0", "0")
                .replace("\u06f1", "1")
                .replace("\u06f2", "2")
                .replace("\u06f3", "3")
                .replace("\u06f4", "4")
                .replace("\u06f5", "5")
                .replace("\u06f6", "6")
                .replace("\u06f7", "7")
                .replace("\u06f8", "8")
                .replace("\u06f9", "9");
    }
}
