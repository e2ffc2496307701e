/*
 * Shows a modal dialog where the user picks a start and an end date, each through a date-picker
 * fragment, and hands the pair to a callback only when both dates pass validation. Callers chain
 * setRange and setCallBack before showDialog, and the callback must be set before the user
 * confirms. The chosen dates live in fields that the picker callbacks and the OK handler share.
 * After show(), the OK button's click handling is replaced, so a failed check writes to the error
 * text view instead of closing the dialog.
 */
package com.dralaza.ourschoolbus.presentation.views.popup;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralaza.ourschoolbus.R;
import com.dralaza.ourschoolbus.utils.DateUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class SelectDateRangeDialog {

    private Activity context;
    /**
     * Date strings shown in the text views and parsed through DateUtils.getTimestampFromDate for
     * validation.
     */
    private String fromDate;
    private String untilDate;
    private TextView fromText;
    private TextView untilText;
    private ImageView selectFromDateButton;
    private ImageView selectUntilDateButton;
    private TextView title;
    private TextView errorMessage;
    private SelectDateCallBack callBack;

    public SelectDateRangeDialog(Activity context) {
        this.context = context;
    }


    public void showDialog () {

        View dialogView = context.getLayoutInflater().inflate(R.layout.view_select_date_popup,  null);
        title = dialogView.findViewById(R.id.title_dialog);
        fromText = dialogView.findViewById(R.id.absent_from_text_view);
        selectFromDateButton = dialogView.findViewById(R.id.select_from_date);
        untilText = dialogView.findViewById(R.id.absent_until_text_view);
        errorMessage = dialogView.findViewById(R.id.error_message_text_view);
        selectUntilDateButton = dialogView.findViewById(R.id.select_until_date);

        title.setText(R.string.select_adsence_dates_text);

        // If either date is null or empty, both are reset to today. For example,
        // setRange("10/05/2020", null) shows today's date in both fields.
        if (fromDate != null && !TextUtils.isEmpty(fromDate) && untilDate != null && !TextUtils.isEmpty(untilDate)) {

            fromText.setText(fromDate);
            untilText.setText(untilDate);
        } else {

            fromDate = untilDate = DateUtils.getCurrentDate();
            fromText.setText(fromDate);
            untilText.setText(untilDate);
        }

        selectFromDateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The picker opens on the current start date. Its callback updates both the label
                // and the field, so a later OK press validates the picked value.
                DatePickerFragment fragment = DatePickerFragment_.builder().date(fromDate).build()
                        .onDataSetCallBack(new DataSetCallBack() {
                            @Override
                            public void onDataSet(String absentFrom) {

                                fromText.setText(absentFrom);
                                fromDate = absentFrom;
                            }
                        });
                fragment.show(context.getFragmentManager(), "datepicker_dialog");
            }
        });

        selectUntilDateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Mirrors the start picker for the end date, using the same fragment tag.
                DatePickerFragment fragment = DatePickerFragment_.builder().date(untilDate).build()
                        .onDataSetCallBack(new DataSetCallBack() {
                            @Override
                            public void onDataSet(String absentTo) {

                                untilText.setText(absentTo);
                                untilDate = absentTo;

                            }
                        });
                fragment.show(context.getFragmentManager(), "datepicker_dialog");
            }
        });

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

        alertDialogBuilder.setView(dialogView);
        // With cancelling turned off, back or an outside tap does not close the dialog. Only
        // Cancel or a successful OK does.
        alertDialogBuilder.setCancelable(false);

        // Real handling is attached after show() so the dialog stays open when validation fails
        alertDialogBuilder.setPositiveButton(context.getString(R.string.ok_text),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                });

        alertDialogBuilder.setNegativeButton(R.string.cancel_text, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });

        final AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();

        // getButton is only usable after show(). Setting a new listener here replaces the
        // builder's handler, which would otherwise dismiss the dialog on every press.
        Button positiveButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The start date is checked before the end date. Only when both checks return null
                // is the callback invoked and the dialog dismissed.
                if (fromDate != null) {

                    if (verifyFromDate(fromDate) != null) {
                        showErrorMessage(verifyFromDate(fromDate));
                    }  else {

                        if (verifyUntilDate(fromDate, untilDate) == null) {

                            callBack.dateCallBack(fromDate, untilDate);
                            alertDialog.dismiss();
                        } else {
                            showErrorMessage(verifyUntilDate(fromDate, untilDate));
                        }
                    }

                } else  {

                    showErrorMessage(context.getString(R.string.you_must_select_both_dates));

                }

            }
        });

    }

    /**
     * Returns this so it can be chained with setCallBack. The values are used only if both are
     * non-empty when showDialog runs.
     */
    public SelectDateRangeDialog setRange (String fromDate, String untilDate) {

        this.fromDate = fromDate;
        this.untilDate = untilDate;

        return this;
    }

    /**
     * The error view stays visible and keeps the last message until the dialog closes. A later
     * successful OK does not hide it first.
     */
    private void showErrorMessage (String errorMessageText) {

        errorMessage.setVisibility(View.VISIBLE);
        errorMessage.setText(errorMessageText);
    }


    /**
     * Returns an error text when the date is earlier than today, or null otherwise. Today is first
     * formatted as dd/MM/yyyy and then parsed, so the time of day is dropped. A start date equal
     * to today passes, and yesterday fails.
     */
    private String verifyFromDate(String fromDate) {
        String errorMessage = null;

        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());

        long currentTimestamp = DateUtils.getTimestampFromDate(sdf.format(new Date()));

        long fromDateTimestamp = DateUtils.getTimestampFromDate(fromDate);

        if (fromDateTimestamp < currentTimestamp){
            errorMessage = context.getString(R.string.date_earlier_than_now);
        }

        return errorMessage;
    }

    /**
     * Checks run in order: a missing end date, then an end date in the past (reusing
     * verifyFromDate), then an end date before the start. Equal dates pass, so 10/05 to 10/05 is a
     * valid one-day range.
     */
    private String verifyUntilDate(String fromDate, String untilDate) {
        String errorMessage = null;

        if (untilDate == null) {

            errorMessage = context.getString(R.string.you_must_select_both_dates);

        } else if (verifyFromDate(untilDate) != null) {

            errorMessage = verifyFromDate(untilDate);

        } else {

            long fromDateInMillis = DateUtils.getTimestampFromDate(fromDate);
            long untilDateInMillis = DateUtils.getTimestampFromDate(untilDate);

            if (untilDateInMillis < fromDateInMillis) {
                errorMessage = context.getString(R.string.until_cannot_be_less_than_from);
            }
        }

        return errorMessage;
    }

    /**
     * Stores the receiver of the validated range and returns this for chaining.
     */
    public SelectDateRangeDialog setCallBack(SelectDateCallBack callBack) {
        this.callBack =callBack;
        return this;
    }
}
