/*
 * Contract for a presenter that lists children in range: bind the view, start and stop scanning,
 * and handle clicks on ChildModel items.
 */
package com.dralaza.ourschoolbus.presentation.presenters.interfaces;

import com.dralaza.ourschoolbus.domain.model.ChildModel;
import com.dralaza.ourschoolbus.presentation.views.interfaces.IChildrenInRangeFragment;

public interface IChildrenInRangeFragmentPresenter {

    void init(IChildrenInRangeFragment view);
    void startScanning();
    void stopScanning();
    void onItemClick(ChildModel child);
}
