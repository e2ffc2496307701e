/*
 * Click callback that passes the clicked view and its list position.
 */
package com.dralaza.ourschoolbus.presentation.adapters;

import android.view.View;

public interface OnClickListenerCallBack {
    void onClick(View v, int position);
}
