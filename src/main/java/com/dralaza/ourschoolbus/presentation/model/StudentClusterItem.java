/*
 * Map clustering item holding one LatLng; Lombok generates getPosition(), which supplies
 * ClusterItem's position.
 */
package com.dralaza.ourschoolbus.presentation.model;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class StudentClusterItem implements ClusterItem {
    private LatLng position;

}
