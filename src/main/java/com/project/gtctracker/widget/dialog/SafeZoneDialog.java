package com.project.gtctracker.widget.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.project.gtctracker.R;

/**
 * The settings of a safe zone: its name, when it alarms (alarm type 1 on entering, 2 on leaving,
 * 3 on both) and how the alarm reaches the user (mode "push" or "sms"). Closes only through its
 * button, which hands the values to the listener.
 */
public class SafeZoneDialog extends BaseDialog {

    /**
     * Alarm type: on entering the zone.
     */
    public static final int ALARM_ENTER = 1;
    /**
     * Alarm type: on leaving the zone.
     */
    public static final int ALARM_EXIT = 2;
    /**
     * Alarm type: on entering and on leaving the zone.
     */
    public static final int ALARM_ENTER_EXIT = 3;
    /**
     * Mode: the alarm comes as a push notification.
     */
    public static final String MODE_PUSH = "push";
    /**
     * Mode: the alarm comes as an SMS.
     */
    public static final String MODE_SMS = "sms";

    private SafeZoneClick listener;
    private Integer alarmType;
    private String mode;
    private String zoneName;

    /**
     * Must be called before the dialog is shown. Null values start with the defaults: alarm on
     * both, push, no name.
     */
    public void init(SafeZoneClick listener, Integer alarmType, String mode, String zoneName) {
        this.listener = listener;
        this.alarmType = alarmType;
        this.mode = mode;
        this.zoneName = zoneName;
        setCancelable(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.dialog_safe_zone, container, false);
        final EditText name = rootView.findViewById(R.id.zone_name);
        final RadioGroup alarmGroup = rootView.findViewById(R.id.alarm_type);
        final RadioGroup modeGroup = rootView.findViewById(R.id.alarm_mode);
        Button send = rootView.findViewById(R.id.send);

        if (zoneName != null) {
            name.setText(zoneName);
        }
        if (alarmType != null && alarmType == ALARM_ENTER) {
            alarmGroup.check(R.id.alarm_enter);
        } else if (alarmType != null && alarmType == ALARM_EXIT) {
            alarmGroup.check(R.id.alarm_exit);
        } else {
            alarmGroup.check(R.id.alarm_enter_exit);
        }
        modeGroup.check(MODE_SMS.equals(mode) ? R.id.mode_sms : R.id.mode_push);

        send.setOnClickListener(v -> {
            int checked = alarmGroup.getCheckedRadioButtonId();
            Integer type = checked == R.id.alarm_enter ? ALARM_ENTER
                    : checked == R.id.alarm_exit ? ALARM_EXIT : ALARM_ENTER_EXIT;
            String chosenMode = modeGroup.getCheckedRadioButtonId() == R.id.mode_sms ? MODE_SMS : MODE_PUSH;
            dismiss();
            listener.OnClickListiner(type, chosenMode, name.getText().toString());
        });
        return rootView;
    }
}
