package com.dralaza.ourschoolbus.presentation.model;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Model to display custom info on marker which represent school
 */

@AllArgsConstructor
@NoArgsConstructor
@Data
public class SchoolInfoMarker implements IMarkerInfo {

    private String schoolName;

    private String schoolImage;

    /**
     * Marks this info as a school; the no-args constructor leaves name and image null.
     */
    @Override
    public InfoType getInfoType() {
        return InfoType.InfoTypeSchool;
    }

}
