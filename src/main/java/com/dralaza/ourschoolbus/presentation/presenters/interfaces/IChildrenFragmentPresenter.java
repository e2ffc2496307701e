package com.dralaza.ourschoolbus.presentation.presenters.interfaces;

import com.dralaza.ourschoolbus.presentation.views.interfaces.IChildrenFragment;

public interface IChildrenFragmentPresenter {

    void init(IChildrenFragment view);

    /**
     * Position indexes the shown child list.
     */
    void onChildItemClick(int position);

    void destroy();


    void getChildList();

    void addChild();
}
