/*
 * Callback that hands a chosen date range, as from and to strings.
 */
package com.dralaza.ourschoolbus.presentation.views.popup;

public interface SelectDateCallBack {
    void dateCallBack(String fromDate, String toDate);
}
