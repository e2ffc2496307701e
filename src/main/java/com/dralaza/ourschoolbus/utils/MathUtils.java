/*
 * Converts between WGS84 latitude/longitude and Mercator meters, measures great-circle distances,
 * and does planar geometry on the nested Point type. There are two projection pairs: a spherical
 * one scaled by 20037508.34 (π times LARGE_WGS_RADIUS) and an ellipsoidal one using the WGS84
 * flattening. Each inverse matches only its own forward method. Forward methods put easting in x
 * and northing in y, while inverses return latitude in x and longitude in y.
 */
package com.dralaza.ourschoolbus.utils;

import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.SphericalUtil;

import java.util.ArrayList;

public class MathUtils
{
    static final double SMALL_WGS_RADIUS = 6356752.3142;
    public static final double LARGE_WGS_RADIUS = 6378137.0;
    static final double DEG_TO_RAD = (Math.PI / 180d);
    /**
     * Used as the sphere radius in distanceInKM, so that result comes out in kilometers.
     */
    static final double EQUATORIAL_EARTH_RADIUS_KM = 6378.1370D;

    /**
     * Longitude maps linearly to x, while latitude goes through ln(tan(45° + lat/2)), is turned
     * back into degrees and is then scaled like longitude. Example: latitude 0 and longitude 180
     * give tan(π/4) = 1, so y = 0 and x = 20037508.34.
     */
    public static Point WGS84toMercatorProj(double latitude, double longitude) {
        double x = longitude * 20037508.34 / 180;
        double y = Math.log(Math.tan((90 + latitude) * Math.PI / 360)) / DEG_TO_RAD;
        y = y * 20037508.34 / 180;
        return new Point(x, y);
    }

    /**
     * Undoes the scaling, then applies 2·atan(exp) − 90° to recover latitude.
     */
    public static Point MercatorProjToWGS84Point(double x, double y) {
        double longitude = x / 20037508.34 * 180;
        double latitude = y / 20037508.34 * 180;

        latitude = 180 / Math.PI * (2 * Math.atan(Math.exp(latitude * Math.PI / 180)) - Math.PI / 2);
        return new Point(latitude, longitude);
    }

    /**
     * The spherical ln(tan(π/4 + φ/2)) term is multiplied by ((1 − e·sinφ)/(1 + e·sinφ))^(e/2) to
     * allow for the flattened earth. Example: longitude 90 gives x = 6378137·π/2 ≈ 10018754.17 m,
     * and latitude 0 gives y = 0.
     */
    public static Point mercatorProjectionPoint(double latitude, double longitude) {
        double earthFlattening = 1d/298.257223563D;
        // First eccentricity from flattening, e = √(2f − f²), about 0.0818.
        double eccentricity = Math.sqrt(2D * earthFlattening - Math.pow(earthFlattening, 2D));
        final double x = LARGE_WGS_RADIUS * Math.toRadians(longitude);
        final double y = LARGE_WGS_RADIUS * Math.log(Math.tan(Math.PI / 4D + Math.toRadians(latitude) / 2D) *
                Math.pow((1D - Math.sin(Math.toRadians(latitude)) * eccentricity) /
                        (1D + Math.sin(Math.toRadians(latitude)) *
                                eccentricity), eccentricity / 2D));
        return new Point(x, y);
    }

    /**
     * Latitude has no closed form here, so the spherical inverse serves as the first guess. Each
     * pass then recomputes φ with the eccentricity correction taken at the current guess.
     */
    public static Point convertMercatorProjectionToGpsPoint(double x, double y) {
        double earthFlattening = 1d/298.257223563D;
        double eccentricity = Math.sqrt(2D * earthFlattening - Math.pow(earthFlattening, 2D));
        // Example: y = 0 gives ts = 1 and a first guess of 0, which the loop keeps because sin(0)
        // = 0.
        final double ts = Math.exp(-y / LARGE_WGS_RADIUS);
        double phi = Math.PI / 2D - 2D * Math.atan(ts);
        double dphi;
        double i = 0D;
        // Iteratively refine the latitude until it converges (at most 16 steps)
        do {
            double con = eccentricity * Math.sin(phi);
            // dphi is the gap between the corrected latitude and the current guess; the loop stops
            // once a step is at most 1e-9 radians.
            dphi = Math.PI / 2D - 2D * Math.atan(Math.pow((1D - con) / (1D + con), eccentricity / 2D) * ts) - phi;
            phi += dphi;
            Log.i("TAG", String.valueOf(Math.toDegrees(phi)));
        } while (Math.abs(dphi) > 1e-9 && i++ < 15);
        final double longitude = Math.toDegrees(x / LARGE_WGS_RADIUS);
        final double latitude = Math.toDegrees(phi);
        return new Point(latitude, longitude);
    }

    public static double distanceInM(double lat1, double lng1, double lat2, double lng2) {
        return distanceInKM(lat1,lng1,lat2,lng2)*1000d;
    }

    /**
     * Haversine distance on a sphere with the equatorial radius, taking inputs in degrees.
     * Example: two points one degree of latitude apart on one meridian give c = π/180 ≈ 0.017453,
     * so the result is about 111.32 km.
     */
    public static double distanceInKM(double lat1, double lng1, double lat2, double lng2) {

        double earthRadius = EQUATORIAL_EARTH_RADIUS_KM; //kilometers
        double dLat = (lat2-lat1)*DEG_TO_RAD;
        double dLng = (lng2-lng1)*DEG_TO_RAD;
        double a = Math.sin(dLat/2) *
                Math.sin(dLat/2) +
                Math.cos(lat1*DEG_TO_RAD) *
                        Math.cos(lat2*DEG_TO_RAD) *
                        Math.sin(dLng/2) *
                        Math.sin(dLng/2);
        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1-a));
        double dist = earthRadius * c;

        return dist;
    }

    public static Point findIntersectionPointOfPerpendicularToLine(Point point, Point lineStartPoint, Point lineEndPoint) {
        return findIntersectionPointOfPerpendicularToLine(point.x, point.y, lineStartPoint.x, lineStartPoint.y, lineEndPoint.x, lineEndPoint.y);
    }

    /**
     * Returns the foot of the perpendicular from the point onto the infinite line through both
     * line points, so the result can lie outside the segment. A line whose two ends are equal
     * yields null, and axis-parallel lines skip the slope arithmetic.
     */
    public static Point findIntersectionPointOfPerpendicularToLine(double pointX, double pointY, double lineX1, double lineY1, double lineX2, double lineY2) {

        Point intersectionPoint;

        final double xdelta = Math.abs(lineX1 - lineX2);
        final double ydelta = Math.abs(lineY1 - lineY2);

        // The line is written as y = k·x + b, the perpendicular through the point gets slope −1/k,
        // and the two lines are intersected. Example: line (0,0)–(2,2) and point (2,0) give k = 1
        // and a perpendicular intercept of 2, so x0 = 2/(1 + 1) = 1 and y0 = 1.
        if (xdelta>0 && ydelta>0)
        {
            final double conditionalLineCoefficient;
            final double lineX2X1 = lineX2 - lineX1;
            if (lineX2X1 != 0d)
            {
                conditionalLineCoefficient = (lineY2 - lineY1) / (lineX2X1);
            }
            else
            {
                conditionalLineCoefficient = 0d;
            }

            final double perpendicularKCoefficient;
            if (Math.abs(conditionalLineCoefficient) == 0d)
            {
                perpendicularKCoefficient = 0d;
            }
            else
            {
                perpendicularKCoefficient = -1/conditionalLineCoefficient;
            }

            final double lineRealNumber = lineY1 - conditionalLineCoefficient *lineX1;
            final double perpendicularRealNumber = pointY - perpendicularKCoefficient*pointX;

            final double deltaK = conditionalLineCoefficient -perpendicularKCoefficient;
            final double x0 = (perpendicularRealNumber - lineRealNumber)/(deltaK == 0?1:deltaK);
            final double y0 = perpendicularKCoefficient * x0 + perpendicularRealNumber;
            intersectionPoint = new Point(x0, y0);
        }
        else if (lineX1 == lineX2 && lineY1 == lineY2)
        {
            // The line is a single point
            intersectionPoint = null;
        }
        else if (ydelta == 0)
        {
            // The line is parallel to X
            intersectionPoint = new Point(pointX, lineY1);
        }
        else
        {
            // The line is parallel to Y
            intersectionPoint = new Point(lineX1, pointY);
        }

        return intersectionPoint;
    }

    // Checks whether the point lies on the section between sectionStart and sectionEnd
    public static boolean isPointBelongsToSection(Point point, Point sectionStart, Point sectionEnd) {
        // This is the absolute cross product of (point − start) and (end − start), which is zero
        // for collinear points. The 0.0001 tolerance is absolute, so its effect depends on segment
        // length and coordinate units.
        final double p = Math.abs(((point.x - sectionStart.x) * (sectionEnd.y - sectionStart.y) - (point.y - sectionStart.y) * (sectionEnd.x - sectionStart.x)));
        boolean isAccurate = p>=0 && p < 0.0001;

        // The bounds are then checked on x and on y, inclusive at both ends.
        if (isAccurate)
        {
            if (sectionStart.x>sectionEnd.x)
            {
                isAccurate = point.x>=sectionEnd.x && point.x<=sectionStart.x;
            }
            else
            {
                isAccurate = point.x>=sectionStart.x && point.x<=sectionEnd.x;
            }
            isAccurate = isAccurate && point.y>=Math.min(sectionStart.y, sectionEnd.y) && point.y<=Math.max(sectionStart.y, sectionEnd.y);
        }
        return isAccurate;
    }

    /**
     * Try to get position from a start point.
     *
     * @param start  {@link LatLng}. Start position.
     * @param finish {@link LatLng}. Finish position.
     * @param distanceToNewPointInMeters  double. Distance from a start point.
     * @return {@link LatLng} - the point on line between start and finish.
     */
    public static LatLng getPositionFromStart(LatLng start, LatLng finish, double distanceToNewPointInMeters) {
        // The lat/lng difference is divided by the spherical length to get degrees per meter, then
        // multiplied by the requested distance. Example: for a 200 m segment and 50 m requested,
        // the result is start plus a quarter of the difference; larger distances extrapolate past
        // finish.
        LatLng distance = new LatLng(finish.latitude - start.latitude, finish.longitude - start.longitude);
        double distanceBetweenPoints = SphericalUtil.computeDistanceBetween(start, finish);

        LatLng step = new LatLng(distance.latitude / distanceBetweenPoints, distance.longitude / distanceBetweenPoints);

        LatLng travelledStep = new LatLng(step.latitude * distanceToNewPointInMeters, step.longitude * distanceToNewPointInMeters);
        LatLng position = new LatLng(start.latitude + travelledStep.latitude, start.longitude + travelledStep.longitude);
        return position;
    }


    /**
     * Try to get position from a start point.
     *
     * @param start  {@link LatLng}. Start position.
     * @param finish {@link LatLng}. Finish position.
     * @param distanceToNewPointInMeters  double. Distance from a start point.
     * @return ArrayList<{@link LatLng}> - the points on line from start to finish along distanceToNewPointInMeters step.
     */
    public static ArrayList<LatLng> getPeridicPositionFromStart(LatLng start, LatLng finish, double distanceToNewPointInMeters) {
        // Example: with 250 m between the ends and a 100 m step, points are made at 100 and 200 m.
        // Neither end is included, and a step at least as long as the line gives an empty list.
        double distanceBetweenPoints = SphericalUtil.computeDistanceBetween(start, finish);

        ArrayList<LatLng> points = new ArrayList<>();

        double i = distanceToNewPointInMeters;
        while (distanceBetweenPoints > i)
        {
            LatLng point = getPositionFromStart(start,finish,i);
            points.add(point);
            i += distanceToNewPointInMeters;
        }
        return points;
    }

    /**
     * Mutable pair of doubles. Whether it holds easting/northing or latitude/longitude depends on
     * which method produced it.
     */
    public static class Point {
        public double x;
        public double y;

        public Point(double x, double y) {
            this.x = x;
            this.y = y;
        }
    }
}
