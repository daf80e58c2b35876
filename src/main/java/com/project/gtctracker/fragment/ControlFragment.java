/*
 * Reads each stored device setting from ServiceHelper when the view is created and writes changes
 * back through the same service. Every request goes through send or read, and a shared counter
 * keeps one loading dialog open while any request is pending. send reports the server's answer,
 * undoes a refused check box and re-reads the changed setting. read parses the body as a JSON
 * object and hands it to a per-setting Reader lambda. Small static helpers turn fields into
 * request values (text, number, onOff) and JSON back into widget states (flag, mode, show). The
 * device comes from the "item" argument, which must be present before the view is created.
 */
package com.project.gtctracker.fragment;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.project.gtctracker.MainActivity;
import com.project.gtctracker.R;
import com.project.gtctracker.helper.PreferenceHandler;
import com.project.gtctracker.model.DeviceInformation;
import com.project.gtctracker.webservice.ErrorHandler;
import com.project.gtctracker.webservice.ServiceHelper;
import com.project.gtctracker.widget.Toaster;
import com.project.gtctracker.widget.dialog.DialogHelper;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Remote control of one online device ("item"): commands, the centre and SOS numbers, the
 * device-side alarms and a call to the device's SIM card. Settings that the server can read back
 * are shown as stored when the screen opens and after each change.
 */
public class ControlFragment extends Fragment {

    /** The gZone values the zone spinner stands for: east (GMT+) and west (GMT-) of Greenwich. */
    private static final String[] ZONES = {"E", "W"};

    /**
     * Taken from the "item" argument in onCreateView. Its pkId is cached in deviceId for every
     * request, and its phone decides whether the call button shows.
     */
    private DeviceInformation information;
    private Integer deviceId;
    private DialogFragment loadingDialog;
    /**
     * Counts requests begun but not yet finished. Each send and read callback path calls end
     * exactly once, so the count returns to zero and the dialog can close.
     */
    private int waiting;

    private EditText command, remotePassword, gmtHour, gmtMinute, balanceCode, centerNumber, sosNumbers;
    private EditText powerOffTime1, powerOffTime2, movingRadius, overSpeedSpeed, overSpeedTime;
    private CheckBox accAlarm, doorAlarm, remoteDisable;
    private CheckBox lowBatteryActive, powerOffActive, movingActive, overSpeedActive, vibrationActive;
    private Spinner gmtZone, lowBatteryMode, powerOffMode, movingMode, overSpeedMode, vibrationMode;

    /** Shows a read-back value on the screen. */
    private interface Reader {
        void show(JsonObject value);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_control, container, false);
        // onDestroyView sets this marker back to "first".
        PreferenceHandler.setActiveFragmentNow(getActivity(), ControlFragment.class.getName());
        // Throws if the fragment has no arguments or no DeviceInformation under "item", since
        // information is used right away.
        information = (DeviceInformation) getArguments().getSerializable("item");
        deviceId = information.getPkId();

        command = view.findViewById(R.id.command);
        remotePassword = view.findViewById(R.id.remotePassword);
        gmtHour = view.findViewById(R.id.gmtHour);
        gmtMinute = view.findViewById(R.id.gmtMinute);
        balanceCode = view.findViewById(R.id.balanceCode);
        centerNumber = view.findViewById(R.id.centerNumber);
        sosNumbers = view.findViewById(R.id.sosNumbers);
        powerOffTime1 = view.findViewById(R.id.powerOffTime1);
        powerOffTime2 = view.findViewById(R.id.powerOffTime2);
        movingRadius = view.findViewById(R.id.movingRadius);
        overSpeedSpeed = view.findViewById(R.id.overSpeedSpeed);
        overSpeedTime = view.findViewById(R.id.overSpeedTime);
        accAlarm = view.findViewById(R.id.accAlarm);
        doorAlarm = view.findViewById(R.id.doorAlarm);
        remoteDisable = view.findViewById(R.id.remoteDisable);
        lowBatteryActive = view.findViewById(R.id.lowBatteryActive);
        powerOffActive = view.findViewById(R.id.powerOffActive);
        movingActive = view.findViewById(R.id.movingActive);
        overSpeedActive = view.findViewById(R.id.overSpeedActive);
        vibrationActive = view.findViewById(R.id.vibrationActive);
        // The items are in the same order as ZONES, so position 0 (GMT+) sends "E" and position 1
        // (GMT-) sends "W".
        gmtZone = spinner(view, R.id.gmtZone, "GMT+", "GMT-");
        // The position chosen in these spinners is sent as the alarm mode, and mode() selects the
        // read-back value by position. The order of these strings therefore fixes the numbers: 0
        // is the alarm_by_push string and 3 the mode_push_call string.
        String[] modes = {getString(R.string.alarm_by_push), getString(R.string.mode_push_sms),
                getString(R.string.mode_push_sms_call), getString(R.string.mode_push_call)};
        lowBatteryMode = spinner(view, R.id.lowBatteryMode, modes);
        powerOffMode = spinner(view, R.id.powerOffMode, modes);
        movingMode = spinner(view, R.id.movingMode, modes);
        overSpeedMode = spinner(view, R.id.overSpeedMode, modes);
        vibrationMode = spinner(view, R.id.vibrationMode, modes);

        ServiceHelper sh = ServiceHelper.getInstance();
        View call = view.findViewById(R.id.callDevice);
        // Hidden when the device has no phone, so callDevice is only reached with a non-empty
        // number.
        call.setVisibility(TextUtils.isEmpty(information.getDevicePhone()) ? View.GONE : View.VISIBLE);
        call.setOnClickListener(v -> callDevice());
        view.findViewById(R.id.manualSend).setOnClickListener(v -> {
            // The manual and x3 commands share the command field; an empty field stops the request
            // with a toast.
            if (filled(command))
                send(sh.manualCommand(text(command), deviceId), null, null);
        });
        view.findViewById(R.id.x3Send).setOnClickListener(v -> {
            if (filled(command))
                send(sh.x3control(deviceId, text(command)), null, null);
        });
        // The check box has already toggled when the click arrives, so onOff sends the new state.
        // Passing the box as sender lets send flip it back if the server refuses. No re-read
        // follows, so on success the box keeps the tapped state.
        accAlarm.setOnClickListener(v -> send(sh.accAlarm(deviceId, onOff(accAlarm)), accAlarm, null));
        doorAlarm.setOnClickListener(v -> send(sh.doorAlarm(deviceId, onOff(doorAlarm)), doorAlarm, null));
        view.findViewById(R.id.remoteSend).setOnClickListener(v -> {
            // remoteDisable is not a sender here; its state is only an input. On success
            // readOilStatus sets it from the server's disable flag.
            if (filled(remotePassword))
                send(sh.remoteControl(remoteDisable.isChecked(), deviceId, text(remotePassword)), null, this::readOilStatus);
        });
        // filled only rejects empty fields, so text that is not a number passes and reaches the
        // call as null from number().
        view.findViewById(R.id.gmtSend).setOnClickListener(v -> {
            // The check flag is not offered on this screen; a null leaves it out of the request.
            if (filled(gmtHour, gmtMinute))
                send(sh.changeGmt(ZONES[gmtZone.getSelectedItemPosition()], number(gmtHour), number(gmtMinute), null,
                        deviceId), null, null);
        });
        view.findViewById(R.id.balanceSend).setOnClickListener(v -> {
            if (filled(balanceCode))
                send(sh.balanceDevice(text(balanceCode), deviceId), null, null);
        });
        view.findViewById(R.id.centerSet).setOnClickListener(v -> {
            if (filled(centerNumber))
                send(sh.centerNumber(text(centerNumber), false, deviceId), null, this::readCenterNumber);
        });
        // Delete has no filled check: whatever the field holds, even an empty string, is sent with
        // the delete flag true, then the stored number is read back.
        view.findViewById(R.id.centerDelete).setOnClickListener(v ->
                send(sh.centerNumber(text(centerNumber), true, deviceId), null, this::readCenterNumber));
        view.findViewById(R.id.sosSet).setOnClickListener(v -> {
            if (filled(sosNumbers))
                send(sh.sosNumber(text(sosNumbers), "false", deviceId), null, this::readSosNumbers);
        });
        // The SOS calls take the delete flag as the string "true" or "false", unlike
        // centerNumber's boolean.
        view.findViewById(R.id.sosDelete).setOnClickListener(v ->
                send(sh.sosNumber(text(sosNumbers), "true", deviceId), null, this::readSosNumbers));
        // No text fields are involved, so it sends without a filled check.
        view.findViewById(R.id.lowBatterySave).setOnClickListener(v ->
                send(sh.lowBatteryAlarm(lowBatteryActive.isChecked(), lowBatteryMode.getSelectedItemPosition(), deviceId),
                        null, this::readLowBattery));
        view.findViewById(R.id.powerOffSave).setOnClickListener(v -> {
            if (filled(powerOffTime1, powerOffTime2))
                send(sh.powerOffAlarm(powerOffActive.isChecked(), powerOffMode.getSelectedItemPosition(),
                        number(powerOffTime1), number(powerOffTime2), deviceId), null, this::readPowerOff);
        });
        view.findViewById(R.id.movingSave).setOnClickListener(v -> {
            if (filled(movingRadius))
                send(sh.movingAlarm(movingActive.isChecked(), movingMode.getSelectedItemPosition(), number(movingRadius),
                        deviceId), null, this::readMoving);
        });
        view.findViewById(R.id.overSpeedSave).setOnClickListener(v -> {
            if (filled(overSpeedSpeed, overSpeedTime))
                send(sh.overSpeedAlarm(overSpeedActive.isChecked(), number(overSpeedSpeed), number(overSpeedTime),
                        overSpeedMode.getSelectedItemPosition(), deviceId), null, this::readOverSpeed);
        });
        view.findViewById(R.id.vibrationSave).setOnClickListener(v ->
                send(sh.vibrationAlarm(vibrationActive.isChecked(), vibrationMode.getSelectedItemPosition(), deviceId),
                        null, this::readVibration));

        // The eight reads start together. begin opens the dialog on the first, waiting climbs to
        // 8, and the dialog closes when the last answer or failure arrives.
        readOilStatus();
        readCenterNumber();
        readSosNumbers();
        readLowBattery();
        readPowerOff();
        readMoving();
        readOverSpeed();
        readVibration();
        return view;
    }

    @Override
    public void onDestroyView() {
        // Resets the active-fragment marker that onCreateView set.
        PreferenceHandler.setActiveFragmentNow(getActivity(), "first");
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        // Asks the host to show its direct button again. Any exception, such as a failed cast when
        // the host is not a MainActivity, is printed and ignored.
        try {
            ((MainActivity) getActivity()).showDirectBtn();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDetach();
    }

    /**
     * Calls the SIM card in the device; without the call permission the dialer opens with the
     * number instead.
     */
    private void callDevice() {
        // ACTION_CALL needs CALL_PHONE. ACTION_DIAL only opens the dialer and needs no permission,
        // so it is the fallback.
        boolean mayCall = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE)
                == PackageManager.PERMISSION_GRANTED;
        startActivity(new Intent(mayCall ? Intent.ACTION_CALL : Intent.ACTION_DIAL,
                Uri.parse("tel:" + information.getDevicePhone())));
    }

    private void readOilStatus() {
        // A missing "disable" key reads as false, which unchecks the box.
        read(ServiceHelper.getInstance().getOilStatus(deviceId), value -> remoteDisable.setChecked(flag(value, "disable")));
    }

    private void readCenterNumber() {
        // A missing "phoneNumber" key throws inside the reader; read catches and prints it, and
        // the field keeps its text.
        read(ServiceHelper.getInstance().getCenterNumber(deviceId),
                value -> centerNumber.setText(value.get("phoneNumber").getAsString()));
    }

    private void readSosNumbers() {
        read(ServiceHelper.getInstance().getSosNumbers(deviceId), value -> {
            List<String> numbers = new ArrayList<>();
            for (JsonElement n : value.getAsJsonArray("phoneNumbers")) {
                numbers.add(n.getAsString());
            }
            // Joined with commas, e.g. ["111","222"] shows as 111,222; an empty array leaves an
            // empty field.
            sosNumbers.setText(TextUtils.join(",", numbers));
        });
    }

    private void readLowBattery() {
        read(ServiceHelper.getInstance().getBatteryLow(deviceId), value -> {
            lowBatteryActive.setChecked(flag(value, "active"));
            mode(lowBatteryMode, value);
        });
    }

    private void readPowerOff() {
        read(ServiceHelper.getInstance().getPowerOff(deviceId), value -> {
            powerOffActive.setChecked(flag(value, "active"));
            mode(powerOffMode, value);
            show(powerOffTime1, value, "time1");
            show(powerOffTime2, value, "time2");
        });
    }

    private void readMoving() {
        read(ServiceHelper.getInstance().getDisplacement(deviceId), value -> {
            movingActive.setChecked(flag(value, "active"));
            mode(movingMode, value);
            show(movingRadius, value, "radius");
        });
    }

    private void readOverSpeed() {
        read(ServiceHelper.getInstance().getOverSpeed(deviceId), value -> {
            overSpeedActive.setChecked(flag(value, "active"));
            mode(overSpeedMode, value);
            show(overSpeedSpeed, value, "speed");
            show(overSpeedTime, value, "time");
        });
    }

    private void readVibration() {
        read(ServiceHelper.getInstance().getVibration(deviceId), value -> {
            vibrationActive.setChecked(flag(value, "active"));
            mode(vibrationMode, value);
        });
    }

    /**
     * Sends a command or setting and shows the server's answer. On a refusal the check box that
     * sent it (if any) goes back to its state before the tap; on success reRead (if any) shows
     * what the server now holds.
     */
    private void send(Call<String> call, CheckBox sender, Runnable reRead) {
        // Counted before enqueue, so the dialog is up while the request runs.
        begin();
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // A response after the fragment left its activity skips every UI step but still
                // calls end to keep the counter balanced.
                if (!isAdded()) {
                    end();
                    return;
                }
                try {
                    if (response.isSuccessful()) {
                        // The toast text is whatever ErrorHandler.retrunEror returns for the body,
                        // on success and on refusal alike.
                        Toaster.toast(getActivity(), ErrorHandler.retrunEror(response.body(), getActivity()));
                        // reRead starts its own read before end runs. waiting goes from 1 to 2 and
                        // back to 1, so the dialog stays open across both requests.
                        if (reRead != null)
                            reRead.run();
                    } else {
                        // Flipping restores the state before the tap, since the click had already
                        // toggled the box.
                        if (sender != null)
                            sender.setChecked(!sender.isChecked());
                        Toaster.toast(getActivity(), ErrorHandler.retrunEror(response.errorBody().string(), getActivity()));
                    }
                } catch (Exception e) {
                    // An exception, for instance while reading the error body, is printed; end
                    // still runs after the try.
                    e.printStackTrace();
                }
                end();
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                if (!isAdded()) {
                    end();
                    return;
                }
                if (sender != null)
                    sender.setChecked(!sender.isChecked());
                Toaster.toast(getActivity(), getString(R.string.problem_with_server));
                end();
            }
        });
    }

    /** Reads a stored value from the server and hands it to the reader. */
    private void read(Call<String> call, Reader reader) {
        begin();
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (!isAdded()) {
                    end();
                    return;
                }
                try {
                    if (response.isSuccessful()) {
                        // The body must be a JSON object. A malformed or non-object body throws
                        // here and is printed, and the screen keeps its current values.
                        reader.show(JsonParser.parseString(response.body()).getAsJsonObject());
                    } else {
                        Toaster.toast(getActivity(), ErrorHandler.retrunEror(response.errorBody().string(), getActivity()));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                end();
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                if (!isAdded()) {
                    end();
                    return;
                }
                Toaster.toast(getActivity(), getString(R.string.problem_with_server));
                end();
            }
        });
    }

    /** Opens the loading dialog for the first call under way. */
    private void begin() {
        // Post-increment: only the call that finds waiting at 0 shows the dialog, e.g. three
        // requests go 0→1 (dialog), 1→2, 2→3.
        if (waiting++ == 0)
            loadingDialog = DialogHelper.showLoadingDialog(getFragmentManager(), R.string.pls_wait);
    }

    /** Closes the loading dialog once no call is under way, also when the screen closed meanwhile. */
    private void end() {
        // Pre-decrement: the last of three requests takes waiting from 1 to 0 and closes the
        // dialog; the earlier ones only count down.
        if (--waiting == 0) {
            try {
                // Any exception from dismiss is printed and ignored, so end never throws into a
                // network callback.
                loadingDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private Spinner spinner(View view, int id, String... items) {
        Spinner spinner = view.findViewById(id);
        // Callers send the selected position, so the order of items as passed in decides the value
        // each entry stands for.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, items);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        return spinner;
    }

    /** False (with a toast) when one of the fields is empty. */
    private boolean filled(EditText... fields) {
        for (EditText field : fields) {
            // The text is trimmed, so a field of only spaces counts as empty; the first empty
            // field ends the loop with a single toast.
            if (text(field).isEmpty()) {
                Toaster.toast(getActivity(), getString(R.string.pleas_complete_all_items));
                return false;
            }
        }
        return true;
    }

    private static String text(EditText field) {
        return field.getText().toString().trim();
    }

    /** The number typed (Persian or Latin digits), or null if it is not a number. */
    private static Integer number(EditText field) {
        try {
            // parseInt works on the trimmed text. Values out of int range, e.g. 99999999999, also
            // throw and give null.
            return Integer.parseInt(text(field));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static String onOff(CheckBox box) {
        return box.isChecked() ? "on" : "off";
    }

    private static boolean flag(JsonObject value, String key) {
        // A missing key counts as false.
        return value.has(key) && value.get(key).getAsBoolean();
    }

    private static void mode(Spinner spinner, JsonObject value) {
        // Unlike flag, "mode" has no has() check. An out-of-range value, e.g. 7 with four items,
        // leaves the spinner's current choice.
        int mode = value.get("mode").getAsInt();
        if (mode >= 0 && mode < spinner.getCount())
            spinner.setSelection(mode);
    }

    private static void show(EditText field, JsonObject value, String key) {
        // The key must hold a number, which the field shows as an integer.
        field.setText(String.format("%d", value.get(key).getAsInt()));
    }
}
