package com.dralaza.ourschoolbus.domain.model;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * Projection of a child onto a leg of a route
 */
@Data
@AllArgsConstructor
public class ChildRouteProjection {
    private int childId;
    private int routeId;
    /**
     * Position of the leg within the route identified by routeId.
     */
    private int routeLegIndex;

}
