/*
 * Contract for an add-child screen's presenter: bind the view, then submit a non-null child code.
 */
package com.dralaza.ourschoolbus.presentation.presenters.interfaces;

import android.support.annotation.NonNull;

import com.dralaza.ourschoolbus.presentation.views.interfaces.IAddChildActivity;

public interface IAddChildActivityPresenter {

   void init(IAddChildActivity view);
   void addChildCode(@NonNull String code);
}
