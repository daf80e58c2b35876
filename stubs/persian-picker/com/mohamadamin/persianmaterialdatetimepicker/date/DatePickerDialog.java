// Stand-in for DatePickerDialog of the Persian material date/time picker library
// (com.mohamadamin.persianmaterialdatetimepicker), which no registry serves.
package com.mohamadamin.persianmaterialdatetimepicker.date;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.mohamadamin.persianmaterialdatetimepicker.utils.PersianCalendar;

import java.util.Calendar;

/**
 * Picks a Jalali date with three number pickers (year, month, day) and an OK button, and hands
 * it to the listener with a 0-based month. Days before the minimum date cannot be picked.
 * Cancelling calls the cancel listener before the dismiss listener; OK calls the listener
 * before the dismiss listener.
 */
public class DatePickerDialog extends DialogFragment {

    /**
     * Receives the picked date.
     */
    public interface OnDateSetListener {
        /**
         * @param view        the dialog
         * @param year        Jalali year
         * @param monthOfYear Jalali month, 0-based
         * @param dayOfMonth  Jalali day of the month
         */
        void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth);
    }

    private OnDateSetListener listener;
    private int year, month, day;
    private int[] minDate;
    private DialogInterface.OnCancelListener onCancelListener;
    private DialogInterface.OnDismissListener onDismissListener;
    private NumberPicker yearPicker, monthPicker, dayPicker;

    /**
     * @param callBack    receives the picked date
     * @param year        Jalali year shown first
     * @param monthOfYear Jalali month shown first, 0-based
     * @param dayOfMonth  Jalali day shown first
     * @return a dialog to show with {@link #show(android.app.FragmentManager, String)}
     */
    public static DatePickerDialog newInstance(OnDateSetListener callBack, int year, int monthOfYear, int dayOfMonth) {
        DatePickerDialog dialog = new DatePickerDialog();
        dialog.listener = callBack;
        dialog.year = year;
        dialog.month = monthOfYear;
        dialog.day = dayOfMonth;
        return dialog;
    }

    /**
     * Days before this one cannot be picked.
     */
    public void setMinDate(PersianCalendar calendar) {
        minDate = new int[]{calendar.getPersianYear(), calendar.getPersianMonth(), calendar.getPersianDay()};
    }

    /**
     * Called when the user backs out, before the dismiss listener.
     */
    public void setOnCancelListener(DialogInterface.OnCancelListener onCancelListener) {
        this.onCancelListener = onCancelListener;
    }

    /**
     * Called whenever the dialog closes, after the date listener.
     */
    public void setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
        this.onDismissListener = onDismissListener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LinearLayout row = new LinearLayout(getActivity());
        row.setOrientation(LinearLayout.HORIZONTAL);
        yearPicker = addPicker(row, minDate != null ? minDate[0] : year - 100, year + 100, year);
        monthPicker = addPicker(row, 1, 12, month + 1);
        dayPicker = addPicker(row, 1, 31, day);
        NumberPicker.OnValueChangeListener limit = (picker, oldVal, newVal) -> keepInRange();
        yearPicker.setOnValueChangedListener(limit);
        monthPicker.setOnValueChangedListener(limit);
        dayPicker.setOnValueChangedListener(limit);
        keepInRange();
        return new AlertDialog.Builder(getActivity())
                .setView(row)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    if (listener != null) {
                        listener.onDateSet(this, yearPicker.getValue(), monthPicker.getValue() - 1, dayPicker.getValue());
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

    /** Limits the day to the month's length and the date to the minimum date. */
    private void keepInRange() {
        int y = yearPicker.getValue();
        int m = monthPicker.getValue();
        dayPicker.setMaxValue(m <= 6 ? 31 : m <= 11 ? 30 : esfandLength(y));
        if (minDate == null) {
            return;
        }
        if (y == minDate[0]) {
            monthPicker.setMinValue(minDate[1] + 1);
            dayPicker.setMinValue(monthPicker.getValue() == minDate[1] + 1 ? minDate[2] : 1);
        } else {
            monthPicker.setMinValue(1);
            dayPicker.setMinValue(1);
        }
    }

    /** 30 in a Jalali leap year, else 29: the day before Farvardin 1 of the next year. */
    private static int esfandLength(int jalaliYear) {
        PersianCalendar c = new PersianCalendar();
        c.set(jalaliYear + 622, Calendar.MARCH, 22);
        c.add(Calendar.DAY_OF_MONTH, -c.getPersianDay());
        return c.getPersianDay();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (onCancelListener != null) {
            onCancelListener.onCancel(dialog);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (onDismissListener != null) {
            onDismissListener.onDismiss(dialog);
        }
    }
}
