/*
 * Converts routes between the RouteEntity domain object and the Route database row, mapping route
 * id, route JSON, status, bus id and start date.
 */
package com.dralaza.ourschoolbus.data.mapper;

import com.dralaza.ourschoolbus.data.database.model.Route;
import com.dralaza.ourschoolbus.domain.model.RouteEntity;

public class RouteMapper {

    /**
     * Returns null instead of a row when the entity is null or its route id is not positive; an
     * entity with routeId 0 yields null, so callers must handle a null result.
     */
    public static Route convertFrom(RouteEntity entity) {
        Route route = null;
        if (entity != null && entity.getRouteId() > 0) {
            route = new Route();
            route.routeId = entity.getRouteId();
            route.jsonData = entity.getRouteJson();
            route.status = entity.getStatus();
            route.busId = entity.getBusId();
            route.routeStartDate = entity.getStartedDate();
        }
        return route;
    }

    public static RouteEntity toDomainModel(Route route) {
        RouteEntity entity = new RouteEntity();
        entity.setBusId(route.busId);
        entity.setRouteId(route.routeId);
        entity.setRouteJson(route.jsonData);
        entity.setStatus(route.status);
        entity.setStartedDate(route.routeStartDate);
        return entity;
    }
}
