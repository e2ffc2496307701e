/*
 * Lets each marker info object report which of three kinds it is.
 */
package com.dralaza.ourschoolbus.presentation.model;

/**
 * Universal Marker info object
 */

public interface IMarkerInfo {

    enum InfoType {
        InfoTypeBus,
        InfoTypeChild,
        InfoTypeSchool
    }

    InfoType getInfoType();
}
