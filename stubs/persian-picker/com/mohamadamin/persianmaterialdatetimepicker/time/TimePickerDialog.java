// Stand-in for TimePickerDialog of the Persian material date/time picker library
// (com.mohamadamin.persianmaterialdatetimepicker), which no registry serves.
package com.mohamadamin.persianmaterialdatetimepicker.time;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

/**
 * Picks a time of day with two number pickers (hour, minute) and an OK button, and hands it to
 * the listener before the dismiss listener runs.
 */
public class TimePickerDialog extends DialogFragment {

    /**
     * Receives the picked time.
     */
    public interface OnTimeSetListener {
        /**
         * @param view      the picker's view
         * @param hourOfDay 0-23
         * @param minute    0-59
         */
        void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute);
    }

    private OnTimeSetListener listener;
    private int hour, minute;
    private boolean is24HourMode;
    private DialogInterface.OnDismissListener onDismissListener;

    /**
     * @param callback     receives the picked time
     * @param hourOfDay    hour shown first
     * @param minute       minute shown first
     * @param is24HourMode hours 0-23 when true, else 1-12 with AM/PM
     * @return a dialog to show with {@link #show(android.app.FragmentManager, String)}
     */
    public static TimePickerDialog newInstance(OnTimeSetListener callback, int hourOfDay, int minute, boolean is24HourMode) {
        TimePickerDialog dialog = new TimePickerDialog();
        dialog.listener = callback;
        dialog.hour = hourOfDay;
        dialog.minute = minute;
        dialog.is24HourMode = is24HourMode;
        return dialog;
    }

    /**
     * Called whenever the dialog closes, after the time listener.
     */
    public void setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
        this.onDismissListener = onDismissListener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        RadialPickerLayout layout = new RadialPickerLayout(getActivity());
        NumberPicker hourPicker = addPicker(layout, is24HourMode ? 0 : 1, is24HourMode ? 23 : 12,
                is24HourMode ? hour : (hour + 11) % 12 + 1);
        NumberPicker minutePicker = addPicker(layout, 0, 59, minute);
        NumberPicker amPm = is24HourMode ? null : addPicker(layout, 0, 1, hour / 12);
        if (amPm != null) {
            amPm.setDisplayedValues(new String[]{"AM", "PM"});
        }
        return new AlertDialog.Builder(getActivity())
                .setView(layout)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    int h = amPm == null ? hourPicker.getValue() : hourPicker.getValue() % 12 + 12 * amPm.getValue();
                    if (listener != null) {
                        listener.onTimeSet(layout, h, minutePicker.getValue());
                    }
                })
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> dialog.cancel())
                .create();
    }

    private NumberPicker addPicker(LinearLayout row, int min, int max, int value) {
        NumberPicker picker = new NumberPicker(getActivity());
        picker.setMinValue(min);
        picker.setMaxValue(max);
        picker.setValue(value);
        row.addView(picker, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        return picker;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (onDismissListener != null) {
            onDismissListener.onDismiss(dialog);
        }
    }
}
