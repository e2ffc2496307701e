package com.dralaza.ourschoolbus.utils.interfaces;

/**
 * Button callbacks of an information dialog; the tag tells the dialogs apart.
 */
public interface IInformationDialogFragmentCallBack {
    void positiveButtonClicked(String tag);

    void negativeButtonClicked(String tag);
}
