package com.obvevex.unifriends.fragments;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.format.DateFormat;

/**
 * Dialog that opens a time picker at the given start hour and minute and hands the chosen time to
 * the supplied listener.
 */
public class TimePickerFragment extends DialogFragment {
    private int startHour;
    private int startMinute;
    private TimePickerDialog.OnTimeSetListener callBack;

    /**
     * Used by the system to re-create the fragment, as after a rotation
     */
    public TimePickerFragment() {
    }

    /**
     * Used to create a time picker fragment
     *
     * @param startH   Starting hour
     * @param startM   Starting minute
     * @param callback which should react to change so parent can react to change
     */
    public TimePickerFragment(int startH, int startM, TimePickerDialog.OnTimeSetListener callback) {
        super();
        startHour = startH;
        callBack = callback;
        startMinute = startM;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The picker uses 24-hour mode exactly when the device's own time format setting does.
        return new TimePickerDialog(getActivity(), callBack, startHour, startMinute,
                DateFormat.is24HourFormat(getActivity()));
    }

}
