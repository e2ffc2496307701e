/*
 * Fragment view that receives the children list; getChildList takes the list and returns nothing.
 */
package com.dralaza.ourschoolbus.presentation.views.interfaces;

import com.dralaza.ourschoolbus.domain.model.ChildModel;

import java.util.List;

public interface IChildrenFragment extends IBaseFragment {
    void getChildList(List<ChildModel> children);
}
