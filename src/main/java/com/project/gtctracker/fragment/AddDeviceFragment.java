/*
 * Shows a form that registers a new tracking device or edits an existing one, which arrives as the
 * serializable "info" argument. onCreateView binds the views and fills them from that device when
 * present. It also wires the type spinner, the country spinner and the color picker. Submitting
 * validates the inputs and, after a short delay, calls addDevice or editDevice. Both send the
 * request through ServiceHelper, write the result to DeviceInformation storage and restart
 * MainActivity with a cleared task. The submit handler and the spinner and picker callbacks share
 * instance fields such as nameDev, type, color and countryNumber, and the oneClick flag keeps a
 * second request from starting while one is in flight.
 */
package com.project.gtctracker.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.OnColorSelectedListener;
import com.flask.colorpicker.builder.ColorPickerClickListener;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;
import com.google.gson.Gson;
import com.project.gtctracker.MainActivity;
import com.project.gtctracker.R;
import com.project.gtctracker.event.AddNewDevice;
import com.project.gtctracker.helper.GeneralHelper;
import com.project.gtctracker.helper.PreferenceHandler;
import com.project.gtctracker.model.DeviceInfoResponse;
import com.project.gtctracker.model.DeviceInformation;
import com.project.gtctracker.webservice.ServiceHelper;
import com.project.gtctracker.widget.Toaster;
import com.project.gtctracker.widget.dialog.DialogHelper;
import com.rey.material.widget.Button;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Add mode runs when no "info" argument is given, and edit mode runs when one is. The mode is
 * decided once in onCreateView by whether information is null.
 */
public class AddDeviceFragment extends Fragment {
    /**
     * View references, assigned in onCreateView before any listener that reads them can fire.
     */
    EditText nameDevice, simCart, pelak, imei, nameOwner, mobileNumber, phoneNumber;
    Button submit;
    private String TAG = this.getClass().getName();
    /**
     * Values sent to the web service. type and color are set by the type spinner and the color
     * picker; the others are copied from the form on each submit.
     */
    private String type, nameDev, color, imeiText, simCartNo, pelakNo = "", phoneNo = "", owner = "", mobileNo;
    ScrollView parent;
    TextView spinnerColor;
    Spinner spinnerType;
    Spinner sp_country;
    /**
     * Device being edited, or null in add mode. editDevice reads its key and every field the form
     * does not edit.
     */
    private DeviceInformation information;
    private DeviceInformation editedDevice;
    /**
     * When true, onCreateView mirrors the whole view with setRotationY. The framework recreates
     * fragments through the no-argument constructor, so a recreated instance has this flag false.
     */
    private boolean rotation = false;
    private DialogFragment loaderDialog;
    private Handler handler = new Handler();
    /**
     * Cleared just before a request starts and set back to true in every response and failure
     * callback. Taps made while it is false are dropped.
     */
    private boolean oneClick = true;
    /**
     * Index of the selected country item. It chooses both the SIM number pattern checked on submit
     * and the length limit set by limitPhoneNumber.
     */
    private int countryNumber = 0;

    public AddDeviceFragment() {
    }

    /**
     * Non-default fragment constructor, so the lint warning is suppressed.
     */
    @SuppressLint("ValidFragment")
    public AddDeviceFragment(boolean rotation) {
        this.rotation = rotation;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_add_device, container, false);
        if (rotation) {
            Log.e("rotation", "*************");
            // The rotation amount comes from an integer resource, so it can differ per locale
            // configuration.
            v.setRotationY(getActivity().getResources().getInteger(R.integer.locale_mirror_flip3));
        }
        nameDevice = (EditText) v.findViewById(R.id.nameDevice);
        // Languages other than "fa" and "ar" get left-to-right text and the bundled font. Those
        // two get right-to-left text with the default font.
        if (!(PreferenceHandler.getDefaultLanguage(getActivity()).equals("fa")) && !(PreferenceHandler.getDefaultLanguage(getActivity()).equals("ar"))) {
            nameDevice.setTextDirection(View.TEXT_DIRECTION_LTR);
            nameDevice.setTypeface(Typeface.createFromAsset(this.getContext().getAssets(), "fonts/Aleo-Regular.otf"));
        } else {
            nameDevice.setTextDirection(View.TEXT_DIRECTION_RTL);
        }
        spinnerType = (Spinner) v.findViewById(R.id.spinnerType);
        spinnerColor = (TextView) v.findViewById(R.id.spinnerColor);
        simCart = (EditText) v.findViewById(R.id.simCart);
        if (!(PreferenceHandler.getDefaultLanguage(getActivity()).equals("fa")) && !(PreferenceHandler.getDefaultLanguage(getActivity()).equals("ar"))) {
            simCart.setTextDirection(View.TEXT_DIRECTION_LTR);
            simCart.setTypeface(Typeface.createFromAsset(this.getContext().getAssets(), "fonts/Aleo-Regular.otf"));
        } else {
            simCart.setTextDirection(View.TEXT_DIRECTION_RTL);
        }
        pelak = (EditText) v.findViewById(R.id.pelak);
        imei = (EditText) v.findViewById(R.id.imei);
        nameOwner = (EditText) v.findViewById(R.id.nameOwner);
        mobileNumber = (EditText) v.findViewById(R.id.mobileNumber);
        phoneNumber = (EditText) v.findViewById(R.id.phoneNumber);
        submit = v.findViewById(R.id.submit);
        parent = (ScrollView) v.findViewById(R.id.parent);
        sp_country = v.findViewById(R.id.sp_country);

        if (getArguments() != null) {
            information = (DeviceInformation) getArguments().getSerializable("info");
        }
        // The country listener also fires for the initial selection after layout. Its
        // limitPhoneNumber call clears the SIM field and then refills it from information, so the
        // SIM value set later in this method is not lost.
        initSpinnerCountry();
        spinnerColor.setOnClickListener(v1 -> showColorPickerDialog());

        // Hides the soft keyboard when the type spinner is touched. Returning false lets the
        // spinner still handle the touch and open its list.
        spinnerType.setOnTouchListener((v1, event) -> {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context
                    .INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(nameDevice.getWindowToken(), 0);
            return false;
        });


        // Index 0 is a prompt label and maps to no type. Indexes 1 to 6 match the switch in the
        // listener below and the reverse switch used in edit mode.
        String[] types = {this.getContext().getResources().getString(R.string.devic_type)
                , this.getContext().getResources().getString(R.string.car)
                , this.getContext().getResources().getString(R.string.bus)
                , this.getContext().getResources().getString(R.string.motor)
                , this.getContext().getResources().getString(R.string.taxi)
                , this.getContext().getResources().getString(R.string.truck)
                , this.getContext().getResources().getString(R.string.etc)};
        ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(getActivity(),
                R.layout.row_spn, types);
        adapter1.setDropDownViewResource(R.layout.row_spn_dropdown);
        spinnerType.setAdapter(adapter1);

        spinnerType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int
                    position, long id) {
                // Position 0 leaves type unchanged. For example, picking bus (2) sets "bus", and
                // going back to the prompt keeps "bus", so the submit check passes.
                switch (position) {
                    case 1:
                        type = "car";
                        break;
                    case 2:
                        type = "bus";
                        break;
                    case 3:
                        type = "motor";
                        break;
                    case 4:
                        type = "taxi";
                        break;
                    case 5:
                        type = "truck";
                        break;
                    case 6:
                        type = "other";
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });


        if (information != null) {


            if (!TextUtils.isEmpty(information.getDeviceName())) {
                nameDevice.setText(information.getDeviceName());
            }
            if (!TextUtils.isEmpty(information.getCarPelak())) {
                pelak.setText(information.getCarPelak());
            }

            if (!TextUtils.isEmpty(information.getDevicePhone())) {
                simCart.setText(information.getDevicePhone());
            }
            if (!TextUtils.isEmpty(information.getCarOwnerPhone())) {
                phoneNumber.setText(information.getCarOwnerPhone());
            }
            if (!TextUtils.isEmpty(information.getCarOwnerCellPhone())) {
                mobileNumber.setText(information.getCarOwnerCellPhone());
            }
            if (!TextUtils.isEmpty(information.getDeviceImei())) {
                imei.setText(information.getDeviceImei());
            }
            if (!TextUtils.isEmpty(information.getDeviceType())) {
                // Maps the stored type string back to a spinner index. setSelection makes the
                // listener above set the type field. An unknown string leaves the prompt selected
                // and type null, so submit will ask for a type.
                switch (information.getDeviceType()) {
                    case "car":
                        spinnerType.setSelection(1);
                        break;
                    case "bus":
                        spinnerType.setSelection(2);
                        break;
                    case "motor":
                        spinnerType.setSelection(3);
                        break;
                    case "taxi":
                        spinnerType.setSelection(4);
                        break;
                    case "truck":
                        spinnerType.setSelection(5);
                        break;
                    case "other":
                        spinnerType.setSelection(6);
                        break;
                }
            }

            if (!TextUtils.isEmpty(information.getColor())) {
                color = information.getColor();
                // Colors chosen in the picker are stored as hex without '#', while stored values
                // may carry one. For example, "ff2196f3" becomes "#ff2196f3", which
                // Color.parseColor reads as AARRGGBB.
                if (color.substring(0, 1).equals("#")) {
                    changeBg(Color.parseColor(color));
                } else {
                    changeBg(Color.parseColor("#" + color));
                }
            }

            if (!TextUtils.isEmpty(information.getCarOwner())) {
                nameOwner.setText(information.getCarOwner());
            }

            // IMEI is read-only when editing because editDevice never sends it. It is still read
            // on submit and saved locally.
            imei.setEnabled(false);
        }


        submit.setOnClickListener(v1 -> {


            // Checks run in a fixed order and stop at the first failure with a toast: name, SIM
            // number, SIM pattern for the country, IMEI, device type, color. The optional fields
            // are copied in between.
            if (!TextUtils.isEmpty(nameDevice.getText().toString())) {
                nameDev = nameDevice.getText().toString();

                if (!TextUtils.isEmpty(simCart.getText().toString())) {

                    simCartNo = simCart.getText().toString();

                    // Each supported country index has its own pattern check and sample number in
                    // the message. A countryNumber above 3 matches no branch and skips the pattern
                    // check.
                    if (countryNumber == 0 && !GeneralHelper.isValidMobilePattern(simCart.getText().toString(), countryNumber)) {
                        Toaster.toast(getActivity(), getString(R.string.sim_card_number_not_valid) + "\n " + getString(R.string.example) + "09121111111");
                        return;
                    } else if (countryNumber == 1 && !GeneralHelper.isValidMobilePattern(simCart.getText().toString(), countryNumber)) {
                        Toaster.toast(getActivity(), getString(R.string.sim_card_number_not_valid) + "\n " + getString(R.string.example) + "07111111111");
                        return;
                    } else if (countryNumber == 2 && !GeneralHelper.isValidMobilePattern(simCart.getText().toString(), countryNumber)) {
                        Toaster.toast(getActivity(), getString(R.string.sim_card_number_not_valid) + "\n " + getString(R.string.example) + "071111111");
                        return;
                    } else if (countryNumber == 3 && !GeneralHelper.isValidMobilePattern(simCart.getText().toString(), countryNumber)) {
                        Toaster.toast(getActivity(), getString(R.string.sim_card_number_not_valid) + "\n " + getString(R.string.example) + "055111111");
                        return;
                    }

                    if (!TextUtils.isEmpty(imei.getText().toString())) {

                        imeiText = imei.getText().toString();


                        // These fields are optional. pelakNo, phoneNo and owner default to "", but
                        // mobileNo stays null when left empty. Each submit starts from these
                        // defaults, so a field cleared after a failed submit is sent cleared.
                        pelakNo = phoneNo = owner = "";
                        mobileNo = null;
                        if (!TextUtils.isEmpty(phoneNumber.getText().toString())) {
                            phoneNo = phoneNumber.getText().toString();
                        }

                        if (!TextUtils.isEmpty(nameOwner.getText().toString())) {
                            owner = nameOwner.getText().toString();
                        }

                        if (!TextUtils.isEmpty(pelak.getText().toString())) {
                            pelakNo = pelak.getText().toString();
                        }

                        if (!TextUtils.isEmpty(mobileNumber.getText().toString())) {
                            mobileNo = mobileNumber.getText().toString();
                        }

                        // These checks come after the optional fields are copied, so those fields
                        // may already be updated when submit stops here.
                        if (TextUtils.isEmpty(type)) {
                            Toaster.toast(getActivity(), getString(R.string.specify_device_type));
                            return;
                        }
                        if (TextUtils.isEmpty(color)) {
                            Toaster.toast(getActivity(), getString(R.string.specify_color));
                            return;
                        }

                        // The connectivity check and the oneClick test run when the delayed task
                        // executes, not at tap time. Two taps within 200 ms both post a task, but
                        // only the first task starts a request.
                        handler.postDelayed(() -> {
                            if (information == null) {
                                if (GeneralHelper.isOnline(getContext())) {
                                    if (oneClick) {
                                        oneClick = false;
                                        addDevice();
                                    }
                                } else {
                                    Toaster.toast(getContext(), R.string.error_failur_retrofit);
                                }
                            } else {
                                if (GeneralHelper.isOnline(getContext())) {
                                    if (oneClick) {
                                        oneClick = false;
                                        editDevice();
                                    }
                                } else {
                                    Toaster.toast(getContext(), R.string.error_failur_retrofit);
                                }
                            }
                        }, 200);

                    } else {
                        Toaster.toast(getActivity(), getString(R.string.enter_imei_number_inside_device));
                    }

                } else {
                    Toaster.toast(getActivity(), getString(R.string.enter_sim_card_number_inside_device));
                }


            } else {
                Toaster.toast(getActivity(), getString(R.string.enter_device_name));
            }
        });

        return v;
    }

    /**
     * Creates the device for the user held by MainActivity. On HTTP 200, the body is parsed as
     * JSON into DeviceInfoResponse, saved locally and announced. Any other code only closes the
     * loading dialog.
     */
    private void addDevice() {
        loaderDialog = DialogHelper.showLoadingDialog(getFragmentManager(), R.string.pls_wait);
        int id = ((MainActivity) getActivity()).user.getPkId();

        ServiceHelper.getInstance().addDevice(id, nameDev, type, imeiText, simCartNo,
                color, pelakNo, owner, phoneNo, mobileNo).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    if (response.code() == 200) {
                        DeviceInfoResponse deviceInfo = new Gson().fromJson(response.body(), DeviceInfoResponse.class);
                        // The server's fields go into the first sixteen arguments. Going by the
                        // parameter order used in editDevice, the rest are a zero location id,
                        // fixed latitude and longitude strings, the expire value, empty speed,
                        // update date, GPS, ACC and offline time strings, and true for free
                        // support.
                        DeviceInformation device = new DeviceInformation(deviceInfo.getId(), deviceInfo.getUserId(), deviceInfo.getDeviceName(), deviceInfo.getDeviceModel(), deviceInfo.getDeviceType(), deviceInfo.getDeviceImei(),
                                deviceInfo.getDevicePhone(), deviceInfo.getCarPelak(), deviceInfo.getCarOwner(), deviceInfo.getCarOwnerPhone(), deviceInfo.getCarOwnerCellPhone(),
                                deviceInfo.getColor(), deviceInfo.getExpireDate(), deviceInfo.getDeviceIp(),
                                deviceInfo.getDevicePort(), deviceInfo.getIsConnected(), 0, "32.4279", "53.6880", deviceInfo.getExpire(),
                                "", "", "", "", "", true);
                        DeviceInformation.insert(getActivity(), device);
                        Toaster.toast(getActivity(), getString(R.string.device_successfully_registered));

                        Intent intent = new Intent(getActivity(), MainActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);

                        // Posted sticky so a subscriber that registers after the restarted
                        // activity starts still receives the event.
                        EventBus.getDefault().postSticky(new AddNewDevice(true));
                    }

                    // Runs for every response code, so the dialog closes even when the device is
                    // not created.
                    loaderDialog.dismiss();
                } catch (Exception e) {
                    loaderDialog.dismiss();
                    e.printStackTrace();
                }
                // Reset after the try block so a response that throws still allows another submit.
                oneClick = true;
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                try {
                    // Shows a toast only when the device is offline. Other failures close the
                    // dialog without a message.
                    if (!GeneralHelper.isOnline(getContext())) {
                        Toaster.toast(getContext(), R.string.error_failur_retrofit);
                    }
                    loaderDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                oneClick = true;
            }
        });
    }


    /**
     * Updates the device by its key and sends no IMEI. On HTTP 200, the local row is replaced with
     * the edited values, two preference flags are set and MainActivity is restarted.
     */
    private void editDevice() {
        loaderDialog = DialogHelper.showLoadingDialog(getFragmentManager(), R.string.pls_wait);

        ServiceHelper.getInstance().editDevice(information.getPkId(), nameDev, type, simCartNo,
                color, pelakNo, owner, phoneNo, mobileNo).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    if (response.code() == 200) {
                        // Deletes the stored row before inserting the rebuilt one, so the key ends
                        // up with exactly one row.
                        DeviceInformation.clearWithPk(getActivity(), information.getPkId());

                        // Fields the form edits come from the submit values. Model, expiry,
                        // connection, location and status fields are carried over from
                        // information.
                        editedDevice = new DeviceInformation(information.getPkId(), information.getUserId(),
                                nameDev, information.getDeviceModel(), type,
                                imeiText, simCartNo, pelakNo, owner, phoneNo, mobileNo,
                                color, information.getExpireDate(),
                                information.getDeviceIp(), information.getDevicePort(), information.getIsConnected(), information.getLocationId(),
                                information.getLat(), information.getLng(), information.getExpire(), information.getSpeed(),
                                information.getDateUpdate(),
                                information.getGps(), information.getAcc(), information.getTimeOffline(), information.getInFreeSupport());

                        DeviceInformation.insert(getActivity(), editedDevice);

                        // Preference flags set only after a successful edit.
                        PreferenceHandler.setEditDevice(getActivity(), true);
                        PreferenceHandler.setEditDeviceShowList(getActivity(), true);

                        Intent intent = new Intent(getActivity(), MainActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                    }

                    loaderDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                oneClick = true;
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                try {
                    loaderDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                oneClick = true;
            }
        });
    }


    /**
     * Only the positive button changes anything: it stores the color as hex and tints the color
     * field. The selection listener and the back button do nothing.
     */
    private void showColorPickerDialog() {

        ColorPickerDialogBuilder
                .with(getActivity())
                .setTitle(R.string.color_selection)
                .initialColor(getActivity().getResources().getColor(R.color.blue_app))
                .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
                .showAlphaSlider(false)
                .density(12)
                .setOnColorSelectedListener(new OnColorSelectedListener() {
                    @Override
                    public void onColorSelected(int selectedColor) {

                    }
                })
                .setPositiveButton(getString(R.string.selection), new ColorPickerClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors) {
                        // Integer.toHexString gives lowercase ARGB hex without '#'. For example,
                        // 0xFF2196F3 becomes "ff2196f3", which onCreateView later reads back by
                        // adding '#'.
                        AddDeviceFragment.this.color = Integer.toHexString(selectedColor);
                        changeBg(selectedColor);
                    }
                })
                .setNegativeButton(R.string.back, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .build()
                .show();

    }

    /**
     * Tints the field background drawable with MULTIPLY blending, so the drawable's shading is
     * kept and colored by the choice.
     */
    private void changeBg(int selectedColor) {
        Drawable mDrawable = getActivity().getResources().getDrawable(R.drawable.login_text_background);
        mDrawable.setColorFilter(new PorterDuffColorFilter(selectedColor, PorterDuff.Mode.MULTIPLY));
        spinnerColor.setBackgroundDrawable(mDrawable);
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDetach() {
        // The cast and call run inside try/catch, so a host that is not MainActivity, or a null
        // activity, only prints a stack trace.
        try {
            ((MainActivity) getActivity()).showDirectBtn();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDetach();
    }

    /**
     * Fills the country spinner from the countries array resource. Each selection records its
     * index and sets the SIM field length: 11 for indexes 0 and 1, 10 for indexes 2 and 3.
     */
    private void initSpinnerCountry() {
        ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(getActivity(),
                R.layout.row_spn, getContext().getResources().getStringArray(R.array.countries));
        adapter1.setDropDownViewResource(R.layout.row_spn_dropdown);
        sp_country.setAdapter(adapter1);

        sp_country.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @SuppressLint("ResourceType")
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Recorded before the limit branches, so any index above 3 is still stored but
                // keeps the previous length filter.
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
     * Replaces every input filter on the SIM field with one length filter, then clears the field.
     * In add mode, changing country erases a typed number. In edit mode, the stored number is put
     * back through the new filter, so an 11-digit number under a limit of 10 is cut to its first
     * 10 digits.
     */
    private void limitPhoneNumber(int limit) {
        InputFilter[] fArray = new InputFilter[1];
        fArray[0] = new InputFilter.LengthFilter(limit);
        simCart.setFilters(fArray);
        simCart.setText("");

        if (information != null) {
            if (!TextUtils.isEmpty(information.getDevicePhone())) {
                simCart.setText(information.getDevicePhone());
            }
        }
    }
}
