/*
 * Draws the bus-tracking map on one GoogleMap. It shows bus markers keyed by owner id, full route
 * lines and a separately kept dynamic route part keyed by route id, direction arrows, numbered
 * stop-point markers, and school and child pins. Markers that carry pop-up data also get an entry
 * in markerInfoMap, the map handed to each BusInfoWindowAdapter set here, and the remove paths
 * drop those entries along with the markers. The camera follows the bus through zoomToPosition; a
 * camera-move listener set in the constructor turns following off when the zoom changes, and
 * setFollowingMode turns it back on.
 */
package com.dralaza.ourschoolbus.utils.helper;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.maps.android.ui.IconGenerator;
import com.dralaza.ourschoolbus.R;
import com.dralaza.ourschoolbus.constants.Constants;
import com.dralaza.ourschoolbus.data.DataManager;
import com.dralaza.ourschoolbus.domain.model.ChildModel;
import com.dralaza.ourschoolbus.domain.model.SchoolModel;
import com.dralaza.ourschoolbus.presentation.model.BusMarkerInfo;
import com.dralaza.ourschoolbus.presentation.model.ChildMarkerInfo;
import com.dralaza.ourschoolbus.presentation.model.IMarkerInfo;
import com.dralaza.ourschoolbus.presentation.model.RouteDirectionPoint;
import com.dralaza.ourschoolbus.presentation.model.SchoolInfoMarker;
import com.dralaza.ourschoolbus.presentation.model.StopPointMapModel;
import com.dralaza.ourschoolbus.presentation.views.popup.BusInfoWindowAdapter;
import com.dralaza.ourschoolbus.utils.ResourceUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GoogleMapHelper implements IGoogleMapHelper {

    /**
     * The map every method draws on. The constructor calls it directly, so it must not be null
     * there, though several methods still check it.
     */
    private GoogleMap mMap;

    /**
     * One marker per owner id, so showBusLocation moves an existing bus instead of adding a second
     * marker.
     */
    private HashMap<Integer, Marker> busMarkersMap;
    /**
     * Full route line per route id, replaced by displayRoute and emptied by resetRouteDetails.
     */
    private HashMap<Integer, Polyline> routePolylineMap;
    /**
     * Dynamic route part per route id, kept apart from the full line so either can be replaced
     * alone; resetRouteDetails leaves it in place.
     */
    private HashMap<Integer, Polyline> routeDynamicPartPolylineMap;
    /**
     * Pop-up data per marker, handed to every BusInfoWindowAdapter built here; a marker removed
     * from the map should lose its entry too.
     */
    private HashMap<Marker, IMarkerInfo> markerInfoMap;
    /**
     * School pins per school id, so a repeat showDestination for the same school replaces its pin.
     */
    private HashMap<Integer, Marker> schoolMarkerMap;
    /**
     * Home pins keyed by group slot 0, -1, -2 and so on, filled by showSelectedChildInfo.
     */
    private HashMap<Integer, Marker> childMarkerMap;

    /**
     * Null until the first showWayPoints call, which clearWayPoints checks before looping.
     */
    private List<Marker> wayPointsMarkers;
    /**
     * Null until the first showRouteDirection call creates it.
     */
    private List<Marker> directionMarkers;
    /**
     * Filled by showStopPointForParents and emptied by clearWayPoints together with the way
     * points.
     */
    private List<Marker> parentStopPointsMarkers;

    /**
     * Stays true until a camera move changes the zoom, other than the helper's own moves.
     * setFollowingMode turns it back on.
     */
    private boolean followBusFlag;
    /**
     * Zoom seen at the last camera move, which the listener compares against to detect a zoom
     * change; it starts at 0.
     */
    private float currentZoom;
    /**
     * Set while zoomToPosition or zoomToBounce moves the camera, so that zoom is not taken for the
     * user's; the animation's end (ownMoveEnd) clears it.
     */
    private boolean ownCameraMove;
    /**
     * Passed to each animateCamera call here. Finish and cancel both clear the flag, so a stopped
     * animation does not leave later user zooms ignored.
     */
    private final GoogleMap.CancelableCallback ownMoveEnd = new GoogleMap.CancelableCallback() {
        @Override
        public void onFinish() {
            ownCameraMove = false;
        }

        @Override
        public void onCancel() {
            ownCameraMove = false;
        }
    };
    /**
     * Latest position given to showBusLocation, stored even when null, which setFollowingMode
     * returns to.
     */
    private LatLng lastLatLng;

    public GoogleMapHelper(GoogleMap mMap) {

        followBusFlag = true;
        currentZoom = 0;

        this.mMap = mMap;
        // Only a zoom change stops following the bus. Panning at the same zoom keeps it, and so
        // does any move that leaves the zoom unchanged or that the helper makes itself.
        mMap.setOnCameraMoveListener(() -> {
            if(!ownCameraMove && currentZoom != mMap.getCameraPosition().zoom){
                followBusFlag = false;
            }
            // Updated on every move, the helper's own included, so the next comparison is always
            // against the latest zoom.
            currentZoom = mMap.getCameraPosition().zoom;
        });

        busMarkersMap = new HashMap<>();
        childMarkerMap = new HashMap<>();
        schoolMarkerMap = new HashMap<>();
        markerInfoMap = new HashMap<>();
        routePolylineMap = new HashMap<>();
        routeDynamicPartPolylineMap = new HashMap<>();
        parentStopPointsMarkers = new ArrayList<>();
    }

    /**
     * Adds or moves the bus marker for ownerId, reading the user role each call. For a parent, a
     * known bus is followed only while its info window is open, and a new bus only installs the
     * info window adapter. For other roles, a known bus is followed while followBusFlag holds, and
     * a new bus always centres the camera.
     */
    @Override
    public void showBusLocation(Context context, LatLng latLng, int ownerId, String propText) {
         // Stored before the null checks, so setFollowingMode must skip a null value.
         lastLatLng = latLng;
        if (mMap != null && latLng != null) {
            if(busMarkersMap.containsKey(ownerId)){
                Marker busMarker = busMarkersMap.get(ownerId);
                busMarker.setPosition(latLng);
                String userRole =  new DataManager(context).getUserRole();
                if("parent".equals(userRole)){
                    // Without braces, this condition governs only the zoomToPosition call below
                    // it.
                    if(busMarker.isInfoWindowShown())
                    zoomToPosition(latLng);
                } else if(followBusFlag){
                    zoomToPosition(latLng);
                }
            }else{
                Marker marker = mMap.addMarker(new MarkerOptions()
                        .position(latLng).icon(BitmapDescriptorFactory.fromResource(R.drawable.bus_red)));
                // The Integer owner id as tag sets bus markers apart from the String tag on parent
                // stop points.
                marker.setTag(ownerId);
                busMarkersMap.put(ownerId , marker);
                markerInfoMap.put(marker, new BusMarkerInfo(propText,ownerId));
                String userRole =  new DataManager(context).getUserRole();
                if("parent".equals(userRole)){
                    // Replaces whatever adapter was set, handing over the shared markerInfoMap
                    // that now holds this bus.
                    mMap.setInfoWindowAdapter(new BusInfoWindowAdapter((Activity)context, markerInfoMap));
                } else {
                    zoomToPosition(latLng);
                }
            }
        }
    }

    @Override
    public void zoomToPosition(LatLng latLng) {
        if(mMap != null) {
            float zoom = mMap.getCameraPosition().zoom;
            // Set before animating so the camera listener treats the coming zoom change as the
            // helper's own.
            ownCameraMove = true;
            // Raises the zoom to 15 only when below it. For example, zoom 12 animates to zoom 15
            // at latLng, while zoom 17 only pans and keeps 17.
            if(zoom <15){
                mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15), ownMoveEnd);
            }else{
                mMap.animateCamera(CameraUpdateFactory.newLatLng(latLng), ownMoveEnd);
            }
        }
    }

    @Override
    public void removeBusLocation(int ownerId) {
        // An unknown owner id finds no marker and changes nothing.
        Marker busMarker = busMarkersMap.get(ownerId);
        if( busMarker != null){
            markerInfoMap.remove(busMarker);
            busMarker.remove();
            busMarkersMap.remove(ownerId);
        }
    }

    @Override
    public void showRouteDirection(Context context,List<RouteDirectionPoint> directionDetailsList) {
        // Old arrows are always removed first, so a null list simply clears them.
        if(directionMarkers != null){
            for(Marker item: directionMarkers){
                item.remove();
            }
            directionMarkers.clear();
        }
        if(directionMarkers == null){
            directionMarkers = new ArrayList<>();
        }
        if(directionDetailsList != null) {
            for (RouteDirectionPoint directionPoint: directionDetailsList) {
                MarkerOptions markerOptions = new MarkerOptions().position(directionPoint.getDisplayingAreaPosition());
                // A centred anchor on a flat marker makes the arrow turn about its middle and lie
                // on the map, pointing along getRotation.
                markerOptions.anchor(0.5f, 0.5f);
                BitmapDescriptor iconDirection;
                // A repeat count above 1 picks the double arrow. For example, 2 gives
                // ic_double_direction_arrow, while 1 or 0 gives the single arrow.
                if(directionPoint.getAreaRepeateCount() > 1){
                    iconDirection = BitmapDescriptorFactory.fromBitmap(ResourceUtil.getBitmap(context, R.drawable.ic_double_direction_arrow));
                }else{
                    iconDirection = BitmapDescriptorFactory.fromBitmap(ResourceUtil.getBitmap(context, R.drawable.ic_single_direction_arrow));
                }
                markerOptions.icon(iconDirection);
                markerOptions.rotation(directionPoint.getRotation());
                markerOptions.flat(true);

                if(mMap != null) {
                    Marker marker =  mMap.addMarker(markerOptions);
                    directionMarkers.add(marker);
                }
            }
        }
    }

    @Override
    public void displayRoute(int routeId, List<LatLng> mapPathPoints, LatLng leftBottomBounce, LatLng rightTopBounce, String color) {
        // Color.parseColor throws IllegalArgumentException for a colour string it cannot read,
        // such as one missing the leading '#'.
        if(mMap != null){
            //remove route
            hideRoute(routeId);

            //and new one
            Polyline line = mMap.addPolyline(new PolylineOptions().
                    addAll(mapPathPoints).
                    color(Color.parseColor(color)).
                    width(9f));

            // Removing first keeps at most one line per route id in both the map and the view.
            routePolylineMap.put(routeId,line);

        }
    }

    @Override
    public void displayDynamicRoutePart(int routeId, List<LatLng> mapPathPoints) {
        // Same replace-then-add as displayRoute, but always in the first colour of
        // Constants.COLORS_OF_ROUTES and tracked in its own map.
        if(mMap != null){
            //remove route
            hideDynamicRoutePart(routeId);

            //and new one
            Polyline line = mMap.addPolyline(new PolylineOptions().
                    addAll(mapPathPoints).
                    color(Color.parseColor(Constants.COLORS_OF_ROUTES[0])).
                    width(9f));

            routeDynamicPartPolylineMap.put(routeId, line);

        }
    }

    @Override
    public void hideDynamicRoutePart(int routeId) {
        Log.i("TAG", "hideDynamicRoutePart " + routeId  );

        Polyline line = routeDynamicPartPolylineMap.get(routeId);
        if(line != null){
            line.remove();
        }
        // Runs even when no line was stored, which leaves the map unchanged.
        routeDynamicPartPolylineMap.remove(routeId);
    }

    @Override
    public void zoomToBounce(Context context, LatLng leftBottomBounce, LatLng rightTopBounce) {
        if(mMap != null && leftBottomBounce != null && rightTopBounce!= null){
            int  width = context.getResources().getDisplayMetrics().widthPixels;
            int  height = context.getResources().getDisplayMetrics().heightPixels;
            // For example, a 1080-pixel-wide screen gives 108 pixels of padding on every side.
            int  padding = (int) (width * 0.10);//offset from edges of the map 10% of screen
            //bounce to  northeast and southwest,
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            // Including both points builds the smallest box holding them, so their order does not
            // matter.
            builder.include(leftBottomBounce);
            builder.include(rightTopBounce);
            LatLngBounds bounds = builder.build();
            // The variant taking width and height uses the whole screen size as the map size
            // instead of the map view's layout size.
            CameraUpdate localCameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds, width, height, padding);
            ownCameraMove = true;
            mMap.animateCamera(localCameraUpdate, ownMoveEnd);
        }
    }

    @Override
    public void hideRoute(int routeId) {
        Log.i("TAG", "hideRoute " + routeId  );

        Polyline line = routePolylineMap.get(routeId);
        if(line != null){
            line.remove();
        }

        // As with the dynamic part, an id with no line leaves the map unchanged.
        routePolylineMap.remove(routeId);
    }

    @Override
    public void showWayPoints(Context context, HashMap<LatLng, StopPointMapModel> mapOfWayPoint) {
        // keeps its value between entries that have neither children nor school
        int tagId = -1;
        if(mMap != null){
            // reset way point list.
            if(wayPointsMarkers == null){
                wayPointsMarkers = new ArrayList<>();
            }else {
                // Emptying the list does not take markers off the map, so clearWayPoints has to
                // run first to remove earlier way points.
                wayPointsMarkers.clear();
            }
            //add new one
            IconGenerator iconGenerator = new IconGenerator(context);
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View stopPointView = inflater.inflate(R.layout.station_icon_layout, null, false);
            TextView viewPointNumber = stopPointView.findViewById(R.id.icon_station_number_text);
            Bitmap icon;
            // A null background leaves only the inflated layout in each generated icon.
            iconGenerator.setBackground(null);
            iconGenerator.setContentView(stopPointView);

            for (Map.Entry<LatLng, StopPointMapModel> entry : mapOfWayPoint.entrySet()) {

                if(entry.getKey() != null){
                    LatLng position = entry.getKey();
                    StopPointMapModel stopPointModel =  entry.getValue();
                    // Children give a negative tag from the first child's id (child 12 gives -12),
                    // and a school gives its positive id.
                    if(stopPointModel.getChildren() != null && !stopPointModel.getChildren().isEmpty() ){
                        // get one first
                        tagId = stopPointModel.getChildren().get(0).getId() *-1;
                    } else if(stopPointModel.getSchool() != null ){
                        tagId = stopPointModel.getSchool().getId();
                    }

                    // One view is reused for every entry, so its number text must be set before
                    // makeIcon renders that entry's bitmap.
                    viewPointNumber.setText(String.valueOf(stopPointModel.getNumberOfStep()));
                    icon = iconGenerator.makeIcon();
                    Marker marker = mMap.addMarker(new MarkerOptions()
                            .position(position).icon(BitmapDescriptorFactory
                                    .fromBitmap(icon)));

                    wayPointsMarkers.add(marker);
                    //if id >0 it`s school else it`s child
                    if(tagId >0){
                        // A positive tag adds school info only when this entry has a school of its
                        // own.
                        if( stopPointModel.getSchool() != null)
                            markerInfoMap.put(marker, new SchoolInfoMarker(stopPointModel.getSchool().getTitle(), stopPointModel.getSchool().getImageUrl()));

                    }else {
                        // Any tag of 0 or below, the starting -1 included, stores the entry's
                        // children as its pop-up data.
                        markerInfoMap.put(marker, new ChildMarkerInfo(stopPointModel.getChildren()));
                    }
                }
            }
        }
    }

    @Override
    public void clearWayPoints() {
        if(wayPointsMarkers != null){
            for(Marker item: wayPointsMarkers){
                // Each marker's info entry is dropped together with the marker.
                markerInfoMap.remove(item);
                item.remove();
            }
            wayPointsMarkers.clear();
        }
        // parent stop points marker should be  cleared also
        if(!parentStopPointsMarkers.isEmpty()){
            for(Marker marker : parentStopPointsMarkers){
                markerInfoMap.remove(marker);
                marker.remove();
            }
            parentStopPointsMarkers.clear();
        }
    }

    @Override
    public void resetRouteDetails() {
        // Removes way points, parent stop points, full route lines and school pins. Dynamic route
        // parts, bus markers, arrows and child pins stay.
        clearWayPoints();
        for(Integer item:routePolylineMap.keySet()){
            Polyline line = routePolylineMap.get(item);
            if( line != null){
                line.remove();
            }
        }
        routePolylineMap.clear();
        Marker schoolMarker;
        for( Map.Entry<Integer, Marker> entry : schoolMarkerMap.entrySet()){
            schoolMarker = entry.getValue();
            schoolMarker.remove();
        }
        schoolMarkerMap.clear();
    }

    @Override
    public void showDestination(Context context, SchoolModel schoolItem) {
        // Nothing is drawn while either coordinate is null.
        if(mMap!= null && schoolItem.getLat() != null && schoolItem.getLng() != null) {
            LatLng position = new LatLng(Double.valueOf(schoolItem.getLat()), Double.valueOf(schoolItem.getLng()));
            // An existing pin for the same school id is taken off the map, so repeat calls leave
            // one pin per school.
            Marker marker = schoolMarkerMap.get(schoolItem.getId());
            if (marker != null) {
                marker.remove();
            }

            marker = mMap.addMarker(new MarkerOptions()
                    .position(position).icon(BitmapDescriptorFactory
                            .fromResource(R.drawable.pin_school)));

            schoolMarkerMap.put(schoolItem.getId(), marker);
            markerInfoMap.put(marker, new SchoolInfoMarker(schoolItem.getTitle(), schoolItem.getImageUrl()));

            // The adapter is set again after the info entry is added, so it gets the updated
            // shared map.
            mMap.setInfoWindowAdapter(new BusInfoWindowAdapter((Activity)context, markerInfoMap));
        }
    }

    /**
     * Puts a home pin at the first child's position in slot locationId, replacing that slot's
     * earlier pin, with the whole group as pop-up data. When single is true, it also centres the
     * camera there. The list must not be empty, because get(0) is read first.
     */
    private void createChildMarker(ArrayList<ChildModel> childModelList, int locationId, boolean single) {
        if( childModelList.get(0) != null) {
            LatLng latLng = new LatLng(childModelList.get(0).getLat(), childModelList.get(0).getLng());
            Marker marker = childMarkerMap.get(locationId);
            if(marker != null) {
                marker.remove();
            }
            marker = mMap.addMarker(new MarkerOptions()
                    .position(latLng).icon(BitmapDescriptorFactory
                            .fromResource(R.drawable.ic_home_pin)));

            childMarkerMap.put(locationId, marker);
            markerInfoMap.put(marker, new ChildMarkerInfo(childModelList));
            if(single){
                zoomToPosition(latLng);
            }
        }
    }

    // pop up window for students on map
    @Override
    public void showSelectedChildInfo(Context context, ArrayList<ArrayList<ChildModel>> childGroups) {
        // show a student marker and pop-up window when clicking on student name item or stop point item
        if(childGroups != null && mMap != null){

            for (int i=0;i<childGroups.size();i++) {
                // Group i uses slot -i, so groups 0, 1 and 2 take slots 0, -1 and -2. The camera
                // moves only when there is exactly one group.
                createChildMarker(childGroups.get(i), i * -1,childGroups.size()==1);
            }
            // The adapter is built after all pins are added, so it gets every new info entry.
            BusInfoWindowAdapter adapter = new BusInfoWindowAdapter((Activity)context, markerInfoMap);
            mMap.setInfoWindowAdapter(adapter);
        }
    }

    @Override
    public void hideSelectedChildInfo() {
        // Removes every child pin and its info entry, whichever call created them.
        for(Map.Entry<Integer, Marker> item:childMarkerMap.entrySet()) {
            Marker marker = item.getValue();
            markerInfoMap.remove(marker);
            marker.remove();
        }
        childMarkerMap.clear();
    }

    @Override
    public void showStopPointForParents(Context context, int idRoute, HashMap<LatLng, StopPointMapModel> stopPoints, String color) {
        // Markers are only added here; earlier parent stop points stay until clearWayPoints
        // removes them.
        if( stopPoints != null && !stopPoints.isEmpty()){

            IconGenerator iconGenerator = new IconGenerator(context);
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View stopPointView = inflater.inflate(R.layout.station_icon_layout, null, false);
            TextView viewPointNumber = stopPointView.findViewById(R.id.icon_station_number_text);
            MarkerOptions markerOptions;
            Bitmap icon;

            iconGenerator.setBackground(null);
            iconGenerator.setContentView(stopPointView);

            for (Map.Entry<LatLng, StopPointMapModel> entry : stopPoints.entrySet()) {

                if(entry.getKey() != null){
                    LatLng position = entry.getKey();
                    StopPointMapModel stopPointModel =  entry.getValue();

                    // As in showWayPoints, the shared view's text must be set before each makeIcon
                    // call.
                    viewPointNumber.setText(String.valueOf(stopPointModel.getNumberOfStep()));
                    icon = iconGenerator.makeIcon();
                    markerOptions = new MarkerOptions()
                            .position(position).icon(BitmapDescriptorFactory
                                    .fromBitmap(icon));
                    Marker marker = mMap.addMarker(markerOptions);
                    // These markers get no markerInfoMap entry, only this String tag.
                    marker.setTag("parent_stop_point_marker_tag");
                    parentStopPointsMarkers.add(marker);
                }
            }
        }
    }

    @Override
    public void satelliteModeEnabled(Context context, boolean isEnabled) {
        // The choice is applied to the map, then saved through DataManager.
        if(isEnabled){
            mMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
        }else{
            mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        }
        DataManager dataManager = new DataManager(context);
        dataManager.setSatelliteMode(isEnabled);
    }

    @Override
    public void trafficModeEnabled(Context context, boolean isEnabled) {
        // Applied to the map, then saved through DataManager, as with satellite mode.
        mMap.setTrafficEnabled(isEnabled);
        DataManager dataManager = new DataManager(context);
        dataManager.setTrafficMode(isEnabled);
    }

    @Override
    public void setFollowingMode() {
        // Turns following back on and, if a bus position was ever seen, moves the camera there at
        // once.
        followBusFlag = true;
        if(lastLatLng != null){
            zoomToPosition(lastLatLng);
        }
    }
}
