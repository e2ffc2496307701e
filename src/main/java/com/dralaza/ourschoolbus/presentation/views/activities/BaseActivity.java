/*
 * Common activity base implementing IBaseActivity. It shows and hides a progress dialog fragment
 * paired by the shared tag "progress_dialog", exposes itself as Activity and Context, and hides
 * the soft keyboard. It also builds an information AlertDialog whose buttons report back through
 * IInformationDialogFragmentCallBack with a tag chosen by the caller. A subclass that overrides
 * one of the progress methods should override both, as AddChildActivity does, so the pair stays
 * consistent.
 */
package com.dralaza.ourschoolbus.presentation.views.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dralaza.ourschoolbus.R;
import com.dralaza.ourschoolbus.presentation.views.fragments.ProgressDialogFragment;
import com.dralaza.ourschoolbus.presentation.views.interfaces.IBaseActivity;
import com.dralaza.ourschoolbus.utils.interfaces.IInformationDialogFragmentCallBack;

import org.androidannotations.annotations.EActivity;

/**
 * Base Activity
 */

@EActivity
public class BaseActivity extends AppCompatActivity implements IBaseActivity {

    @Override
    public void showProgress() {
        // Each call adds a new fragment under the tag that hideProgress looks up.
        ProgressDialogFragment progressDialogFragment = ProgressDialogFragment.newInstance();
        progressDialogFragment.show(getSupportFragmentManager(), "progress_dialog");
    }

    @Override
    public void hideProgress() {
        // Uses the same tag as showProgress; when no such fragment exists, nothing happens.
        Fragment progressDialog = getSupportFragmentManager().findFragmentByTag("progress_dialog");
        if(progressDialog != null){
            DialogFragment progressDialogFragment = (DialogFragment) progressDialog;
            progressDialogFragment.dismiss();
        }
    }

    @Override
    public Activity getActivity() {
        // Returning this lets presenters reach the Activity and Context through IBaseActivity
        // without a cast.
        return this;
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void hideSoftwareKeyboard() {
        // The window token comes from the focused view; with no focused view, the keyboard is left
        // as it is.
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Builds the dialog from the shared information layout. The tag is handed back unchanged so
     * one callback can tell several dialogs apart, and callBack may be null.
     */
    public void displayDialog(String titleText, String messageText, String positiveButtonText, String negativeButtonText, String tag, IInformationDialogFragmentCallBack callBack) {
        View layout = getActivity().getLayoutInflater().inflate(R.layout.dialog_fragment_information,null);

        LinearLayout separatorLayout = (LinearLayout) layout.findViewById(R.id.information_dialog_separator_line);
        TextView title = (TextView) layout.findViewById(R.id.title_information_dialog);
        // A null or empty title hides both the title and its separator line, which leaves a
        // message-only dialog.
        if(titleText == null || titleText.isEmpty()) {
            title.setVisibility(View.GONE);
            separatorLayout.setVisibility(View.GONE);
        } else {
            title.setText(titleText);
        }
        TextView message = (TextView) layout.findViewById(R.id.message_information_dialog);
        message.setText(messageText);


        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        alertDialog
                .setView(layout)
                .setPositiveButton(positiveButtonText!=null? positiveButtonText : getString(R.string.ok_text),(dialog1, which) -> {
                    if(callBack != null){
                        callBack.positiveButtonClicked(tag);
                    }
                    dialog1.dismiss();
                })
                .setNegativeButton(negativeButtonText,(dialog1, which) -> {
                    if(callBack != null) {
                        callBack.negativeButtonClicked(tag);
                    }
                });
        AlertDialog dialog = alertDialog.create();
        // Outside touches do not close the dialog. No cancel listener is set, so a back-press
        // cancel reaches neither callback.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }
}
