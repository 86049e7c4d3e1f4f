/*
 * Builds a dialog with two number pickers side by side, both seeded from the current calendar. On
 * OK it passes their values to a listener that must be set beforehand through setListener. Cancel
 * just closes the dialog.
 */
package com.dravitro.wallet.dialogs;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Calendar;

/**
 * Card expiry picker: a month (1-12) and a year from this year on. OK hands the listener
 * (month, year) as onDateSet(null, year, month, 1), the month 1-based.
 */
public class MonthYearPickerDialog extends DialogFragment {

    /**
     * The year picker runs from year to year + 20 inclusive, giving 21 choices.
     */
    private static final int YEARS_AHEAD = 20;

    /**
     * Stays null until setListener is called, and OK then does nothing. It is not written to
     * savedInstanceState, so a fragment the framework recreates starts with it null.
     */
    private DatePickerDialog.OnDateSetListener listener;

    public void setListener(DatePickerDialog.OnDateSetListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);

        final NumberPicker monthPicker = new NumberPicker(getActivity());
        monthPicker.setMinValue(1);
        monthPicker.setMaxValue(12);
        // Calendar.MONTH counts from 0, so adding 1 maps it onto the picker's 1-12 range; January,
        // which is 0, becomes 1.
        monthPicker.setValue(calendar.get(Calendar.MONTH) + 1);

        final NumberPicker yearPicker = new NumberPicker(getActivity());
        yearPicker.setMinValue(year);
        yearPicker.setMaxValue(year + YEARS_AHEAD);
        yearPicker.setValue(year);

        LinearLayout layout = new LinearLayout(getActivity());
        layout.setGravity(Gravity.CENTER);
        layout.addView(monthPicker);
        layout.addView(yearPicker);

        return new AlertDialog.Builder(getActivity())
                .setView(layout)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null)
                            listener.onDateSet(null, yearPicker.getValue(), monthPicker.getValue(), 1);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
