package com.dralaza.ourschoolbus.presentation.model;

import com.dralaza.ourschoolbus.domain.model.ChildModel;

import java.util.ArrayList;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * Model to display custom info on marker which represent child
 */

@Data
@AllArgsConstructor
public class ChildMarkerInfo implements IMarkerInfo {

    /**
     * Holds a list of children, not one; the Lombok getter exposes this list itself.
     */
    private ArrayList<ChildModel> childModels;

    @Override
    public InfoType getInfoType() {
        return InfoType.InfoTypeChild;
    }

}
