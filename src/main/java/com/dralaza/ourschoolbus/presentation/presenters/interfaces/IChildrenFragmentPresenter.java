package com.dralaza.ourschoolbus.presentation.presenters.interfaces;

import com.dralaza.ourschoolbus.presentation.views.interfaces.IChildrenFragment;

public interface IChildrenFragmentPresenter {

    void init(IChildrenFragment view);

    /**
     * Takes the id of the clicked child, not its position in the list.
     */
    void onChildItemClick(int studentId);

    void destroy();


    void getChildList();

    void addChild();
}
