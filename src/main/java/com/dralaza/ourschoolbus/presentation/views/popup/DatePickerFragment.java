/*
 * Dialog fragment that builds a DatePickerDialog from the date argument, parsed with a single
 * dd/MM/yyyy format. The picked day is passed back through the callback, formatted with that same
 * format object. The callback must be set with onDataSetCallBack before the dialog is shown.
 */
package com.dralaza.ourschoolbus.presentation.views.popup;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;

/**
 * A date picker that opens on the date argument and reports the picked day, both as "dd/MM/yyyy".
 */
@EFragment
public class DatePickerFragment extends DialogFragment {

    @FragmentArg
    protected String date;

    private DataSetCallBack callBack;

    public DatePickerFragment onDataSetCallBack(DataSetCallBack callBack) {
        this.callBack = callBack;
        return this;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
        Calendar calendar = Calendar.getInstance();
        try {
            // The calendar starts at now, and a parsed date replaces it, so the picker opens on
            // that day's year, month and day.
            calendar.setTime(format.parse(date));
        } catch (ParseException e) {
            // An unreadable date opens the picker on today.
            e.printStackTrace();
        }
        return new DatePickerDialog(getActivity(), (view, year, month, dayOfMonth) -> {
            Calendar picked = Calendar.getInstance();
            // The picker's month is zero-based, as Calendar's is, so it passes through unchanged.
            // The time of day left over from now is dropped by the format.
            picked.set(year, month, dayOfMonth);
            callBack.onDataSet(format.format(picked.getTime()));
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
    }
}
