/*
 * Pairs a RouteStep with the point where a position projects onto that segment and a projection
 * distance. It measures what remains of the segment and places the step relative to other steps.
 */
package com.dralaza.ourschoolbus.domain.model;

public class RouteStepLocation {

    private RouteStep step;
    private Location projection;
    private double projectionDistance;

    public RouteStepLocation(RouteStep step, Location projection, double projectionDistance) {
        this.step = step;
        this.projection = projection;
        this.projectionDistance = projectionDistance;
    }

    public RouteStep getStep() {
        return step;
    }

    public double getProjectionDistance() {
        return projectionDistance;
    }

    public Location getProjection() {
        return projection;
    }

    /**
     * Distance from the projected point to the end of this segment, computed with
     * Location.distanceTo.
     */
    public double distanceFromProjectionToPathEnd() {
        return projection.distanceTo(this.step.getEndLocation());
    }

    public boolean isOnRouteStep(RouteStep step) {
        return step != null && this.step != null &&
                step.getLegNumber() == this.step.getLegNumber() &&
                step.getStepNumber() == this.step.getStepNumber() &&
                step.getPathIndex() == this.step.getPathIndex();
    }

    /**
     * True when the given step comes strictly before this one in (leg, step, path) order. For
     * example, if this is l1 s2 p3, then l1 s2 p1 and l0 s9 p9 both return true. Returns false if
     * either step is null or the triples match.
     */
    public boolean isOnPreviousStepsBefore(RouteStep step) {
         return (step != null && this.step != null) &&
                ( (step.getLegNumber() == this.step.getLegNumber() && step.getStepNumber() == this.step.getStepNumber() && step.getPathIndex() < this.step.getPathIndex()) ||
                (step.getLegNumber() == this.step.getLegNumber() && step.getStepNumber() < this.step.getStepNumber()) || (step.getLegNumber() < this.step.getLegNumber()) );
    }

    @Override
    public String toString() {
        return "[RouteStepLocation: " + this.step.toString() + " proj: " + this.projection.toLatLng().toString() + " ]";
    }

}
