/*
 * Item-click callback that passes the clicked view and its list position.
 */
package com.dralaza.ourschoolbus.presentation.adapters;

import android.view.View;

public interface OnItemClickListener {
    void onItemClick(View v, int position);
}
