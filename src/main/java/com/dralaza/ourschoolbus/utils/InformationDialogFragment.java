/*
 * Builds a custom-layout alert dialog from three fragment arguments: the title, the message and
 * the positive button label. The title view and its separator are hidden together when there is no
 * title. The callback and the notify flag come from setCallBack, and the OK handler checks both at
 * tap time. Tapping outside does not close the dialog.
 */
package com.dralaza.ourschoolbus.utils;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.dralaza.ourschoolbus.R;
import com.dralaza.ourschoolbus.utils.interfaces.IInformationDialogFragmentCallBack;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;

/**
 * The dialog fragment form of BaseActivity.displayDialog: same layout, an empty title hides the
 * title and its separator, a null positive label falls back to OK.
 */
@EFragment
public class InformationDialogFragment extends DialogFragment {

    /**
     * Fragment arguments survive recreation through the arguments bundle. callBack and
     * notifyCallBack, as plain fields, start as null and false on a new instance.
     */
    @FragmentArg
    protected String titleText;

    @FragmentArg
    protected String messageText;

    @FragmentArg
    protected String positiveButtonText;

    private IInformationDialogFragmentCallBack callBack;
    private boolean notifyCallBack;

    /**
     * OK reaches the callback, with this dialog's tag, only when notifyCallBack is true; callers
     * pass false for error dialogs.
     */
    public InformationDialogFragment setCallBack(IInformationDialogFragmentCallBack callBack, boolean notifyCallBack) {
        this.callBack = callBack;
        this.notifyCallBack = notifyCallBack;
        return this;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Inflated with no parent because the AlertDialog hosts it through setView.
        View layout = getActivity().getLayoutInflater().inflate(R.layout.dialog_fragment_information, null);
        TextView title = layout.findViewById(R.id.title_information_dialog);
        // Null and empty both count as no title.
        if (titleText == null || titleText.isEmpty()) {
            title.setVisibility(View.GONE);
            layout.findViewById(R.id.information_dialog_separator_line).setVisibility(View.GONE);
        } else {
            title.setText(titleText);
        }
        ((TextView) layout.findViewById(R.id.message_information_dialog)).setText(messageText);

        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setView(layout)
                .setPositiveButton(positiveButtonText != null ? positiveButtonText : getString(R.string.ok_text), (dialogInterface, which) -> {
                    // Without a callback or with the flag off, OK only closes the dialog. getTag
                    // is the tag the fragment was shown with.
                    if (callBack != null && notifyCallBack) {
                        callBack.positiveButtonClicked(getTag());
                    }
                })
                .create();
        // Back can still cancel the dialog; only taps outside it are ignored.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }
}
