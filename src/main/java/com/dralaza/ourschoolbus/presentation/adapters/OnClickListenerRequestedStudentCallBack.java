/*
 * Callback for a requested student's delete and refresh actions, keyed by request id.
 */
package com.dralaza.ourschoolbus.presentation.adapters;

public interface OnClickListenerRequestedStudentCallBack {
    void deleteClick(String requestId, String name);

    void refreshClick(String requestId);
}
