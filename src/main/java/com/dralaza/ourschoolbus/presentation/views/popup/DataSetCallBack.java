/*
 * Callback that hands a chosen date, as a string, to onDataSet.
 */
package com.dralaza.ourschoolbus.presentation.views.popup;

public interface DataSetCallBack{
    void onDataSet(String date);
}
