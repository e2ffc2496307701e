/*
 * Builds the inner contents of Google Maps info windows for school, bus and child markers, reusing
 * one inflated popup view for all of them. getInfoContents looks up the marker's IMarkerInfo in
 * the caller's map, fills the view by info type (bus and driver details come from repository
 * queries), and hands a photo URI to uploadPinImage. That method fetches the photo with Fresco off
 * the main thread, then posts back, stores the result and calls showInfoWindow, which makes the
 * map call getInfoContents again; the avatar view's tag stops that second pass from starting the
 * same fetch. getTypeMarker and getRouteId read state left by earlier getInfoContents calls, so
 * they assume a marker has been shown.
 */
package com.dralaza.ourschoolbus.presentation.views.popup;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.common.executors.CallerThreadExecutor;
import com.facebook.common.references.CloseableReference;
import com.facebook.common.util.UriUtil;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.dralaza.ourschoolbus.R;
import com.dralaza.ourschoolbus.data.DataManager;
import com.dralaza.ourschoolbus.data.repository.BusRepository;
import com.dralaza.ourschoolbus.data.repository.DriverRepository;
import com.dralaza.ourschoolbus.data.repository.UserRepository;
import com.dralaza.ourschoolbus.data.repository.specification.impl.BusByidSqlSpecification;
import com.dralaza.ourschoolbus.data.repository.specification.impl.DriverByIdSpecification;
import com.dralaza.ourschoolbus.domain.model.BusModel;
import com.dralaza.ourschoolbus.domain.model.ChildModel;
import com.dralaza.ourschoolbus.domain.model.DriverModel;
import com.dralaza.ourschoolbus.presentation.adapters.StudentInHouseListAdapter;
import com.dralaza.ourschoolbus.presentation.model.BusMarkerInfo;
import com.dralaza.ourschoolbus.presentation.model.ChildMarkerInfo;
import com.dralaza.ourschoolbus.presentation.model.IMarkerInfo;
import com.dralaza.ourschoolbus.presentation.model.SchoolInfoMarker;
import com.dralaza.ourschoolbus.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Set on the map as its info-window adapter; since getInfoWindow returns null, the map asks
 * getInfoContents for the view and draws it inside its default window frame.
 */
public class BusInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {
    private final static String TAG = BusInfoWindowAdapter.class.getSimpleName();

    private Activity context;
    /**
     * Bus found by the last bus-marker lookup; kept across calls and read by getRouteId.
     */
    private BusModel busModel;
    /**
     * Info of the marker last passed to getInfoContents that had an entry; getTypeMarker reads it.
     */
    private IMarkerInfo markerInfo;
    /**
     * The caller's map object itself is held, so entries the caller adds after construction are
     * found by later lookups.
     */
    private HashMap<Marker, IMarkerInfo> markerInfoHashMap;
    private HashMap<Marker, ArrayList<ChildModel>> childInfoMap;

    private Marker currentMarker;
    /**
     * One view is returned for every marker, so each branch of getInfoContents must set the
     * visibility of every row, or rows from the previous marker stay shown.
     */
    private View viewContent;
    /**
     * The photo last applied to avatarView, whose URI is its tag; null when that fetch failed.
     */
    private Bitmap loadedPinBitmap;

    private SimpleDraweeView avatarView;
    private TextView nameTextView;
    private TextView busPlateTextView;
    private TextView childrenTextView;
    private TextView driverPhoneTextView;
    private LinearLayout showRoute;

    public BusInfoWindowAdapter(Activity context, HashMap<Marker, IMarkerInfo> markerInfoHashMap) {
        this.context = context;
        this.markerInfoHashMap = markerInfoHashMap;

        // Inflated with a null parent because the map, not a view tree, takes the returned view.
        viewContent = LayoutInflater.from(context)
                .inflate(R.layout.view_bus_popup, null);

        avatarView = (SimpleDraweeView) viewContent.findViewById(R.id.view_popup_image);
        nameTextView = (TextView) viewContent.findViewById(R.id.view_popup_title);
        busPlateTextView = (TextView) viewContent.findViewById(R.id.view_bus_popup_bus_plate);
        childrenTextView = (TextView) viewContent.findViewById(R.id.view_bus_popup_childrens_text);
        driverPhoneTextView = (TextView) viewContent.findViewById(R.id.view_bus_popup_driver_phone);
        showRoute = (LinearLayout) viewContent.findViewById(R.id.show_route_layout);
    }

    @Override
    public View getInfoWindow(Marker marker) {
        // Null keeps the map's default frame and makes it call getInfoContents for the inner view.
        return null;
    }

    @Override
    public View getInfoContents(Marker marker) {

        currentMarker = marker;

        // Returning null here makes the map fall back to its default contents for the marker.
        if (markerInfoHashMap == null) {
            return null;
        }

        markerInfo = markerInfoHashMap.get(marker);
        if (markerInfo == null){
            return null;
        }

        switch (markerInfo.getInfoType()){
            case InfoTypeSchool:
                // A local resource URI built from the drawable id shows the school picture at
                // once, before any remote photo arrives.
                Uri placeHolderUri = new Uri.Builder()
                        .scheme(UriUtil.LOCAL_RESOURCE_SCHEME)
                        .path(String.valueOf(R.drawable.placeholder_school))
                        .build();

                avatarView.setImageURI(placeHolderUri);

                SchoolInfoMarker schoolInfoMarker = (SchoolInfoMarker) markerInfo;

                busPlateTextView.setVisibility(View.GONE);
                childrenTextView.setVisibility(View.GONE);
                driverPhoneTextView.setVisibility(View.GONE);
                nameTextView.setText(schoolInfoMarker.getSchoolName());

                nameTextView.setVisibility(schoolInfoMarker.getSchoolName()!=null ? View.VISIBLE : View.GONE);
                // The hierarchy placeholder is what the drawee falls back to while its image is
                // empty or still loading.
                avatarView.getHierarchy().setPlaceholderImage(R.drawable.default_child_avatar, ScalingUtils.ScaleType.FIT_CENTER);
                showRoute.setVisibility(View.GONE);

                // Only a school with an image id starts a fetch; the "small" size is passed when
                // building the photo URI.
                if (schoolInfoMarker.getSchoolImage() != null) {
                    uploadPinImage(marker, NetworkUtils.getPhotoById(context, schoolInfoMarker.getSchoolImage(), "small"), avatarView, R.drawable.default_child_avatar);
                }
                break;
            case InfoTypeBus:
                Uri placeHolderBusAvatar = new Uri.Builder()
                        .scheme(UriUtil.LOCAL_RESOURCE_SCHEME)
                        .path(String.valueOf(R.drawable.default_driver_avatar))
                        .build();

                avatarView.setImageURI(placeHolderBusAvatar);

                BusMarkerInfo busMarkerInfo = (BusMarkerInfo) markerInfo;

                DriverModel driverModel = null;
                // The bus is queried only for a defined bus id, and the driver only when a bus
                // with a defined id was found.
                if (busMarkerInfo.getBusId() != BusModel.BUS_UNDEFINED_ID) {
                    busModel = (new BusRepository()).querySingle(new BusByidSqlSpecification(
                            busMarkerInfo.getBusId()
                    ));

                    if (busModel != null && busModel.getId() != BusModel.BUS_UNDEFINED_ID) {
                        driverModel = (new DriverRepository())
                                .querySingle(new DriverByIdSpecification(busModel.getDriverId()));
                    }
                }

                // Plate, driver name and phone stay null when a lookup found nothing; a driver id
                // of -1 also counts as not found.
                String allBusPlate = busModel != null && busModel.getId() != BusModel.BUS_UNDEFINED_ID ?
                        busModel.getNumber()
                        : null;

                String driverName = (driverModel != null && driverModel.getId() != -1) ?
                        driverModel.getName()
                        : null;

                String driverPhone = (driverModel != null && driverModel.getId() != -1) ?
                        driverModel.getPhone()
                        : null;

                String imageId;

                // Parents see the driver's photo, other users their own
                if("parent".equals(new DataManager(context).getUserRole()))
                    imageId = driverModel != null ?
                    driverModel.getImageId()
                    : null;
                else
                    imageId = (new UserRepository()).querySingle(null).getImageId();


                busPlateTextView.setText(context.getString(R.string.bus_number_text, allBusPlate));

                childrenTextView.setText(busMarkerInfo.getChildrenNames());

                busPlateTextView.setVisibility(View.VISIBLE);
                childrenTextView.setVisibility(View.VISIBLE);
                // The phone row shows only when a phone was found, and the name row below only
                // when a driver name was found.
                driverPhoneTextView.setVisibility(driverPhone != null ? View.VISIBLE : View.GONE);
                showRoute.setVisibility(View.VISIBLE);


                nameTextView.setVisibility(driverName != null ? View.VISIBLE : View.GONE);

                if (driverName != null) {
                    nameTextView.setText(driverName);
                }

                if (driverPhone != null) {
                    // The phone is shown with the text of the phone_code_971 string resource
                    // placed in front of it.
                    String phone = context.getString(R.string.phone_code_971) + driverPhone;
                    driverPhoneTextView.setText(phone);
                }

                avatarView.getHierarchy().setPlaceholderImage(R.drawable.default_driver_avatar, ScalingUtils.ScaleType.FIT_CENTER);

                // With no image id the driver placeholder set just above stays in place.
                if (imageId != null) {
                    uploadPinImage(marker, NetworkUtils.getPhotoById(context, imageId, "small"), avatarView, R.drawable.default_driver_avatar);
                }
                break;
            case InfoTypeChild:
                Uri placeHolderChildUri = new Uri.Builder()
                        .scheme(UriUtil.LOCAL_RESOURCE_SCHEME)
                        .path(String.valueOf(R.drawable.default_child_avatar))
                        .build();

                avatarView.setImageURI(placeHolderChildUri);

                ChildMarkerInfo childMarkerInfo = (ChildMarkerInfo) markerInfo;
                ArrayList<ChildModel> childModels = childMarkerInfo.getChildModels();
                // A child marker with no children gets no custom contents.
                if (childModels == null || childModels.isEmpty()) return null;

                // Several children at one spot are listed in a dialog instead of the info window
                if (childModels.size() > 1){
                    StudentInHouseListAdapter studentInHouseListAdapter = new StudentInHouseListAdapter(context);
                    studentInHouseListAdapter.update(childModels);

                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    // Tapping a list item does nothing; setCancelable(false) means back or an
                    // outside tap will not close the dialog, only the CLOSE button.
                    builder.setAdapter(studentInHouseListAdapter, (dialog, which) -> {
                    })
                            .setCancelable(false)
                            .setNegativeButton("CLOSE", (dialog, id) -> dialog.cancel());

                    AlertDialog alert = builder.create();
                    alert.show();
                    // Null leaves the map to show its default contents for this marker while the
                    // dialog is up.
                    return null;
                }

                // Exactly one child is left here, and that child fills the window.
                ChildModel childModel = childModels.get(0);

                nameTextView.setText(childModel.getName());
                nameTextView.setVisibility(childModel.getName()!=null ? View.VISIBLE : View.GONE);

                busPlateTextView.setVisibility(View.GONE);
                childrenTextView.setVisibility(View.GONE);
                driverPhoneTextView.setVisibility(View.GONE);
                showRoute.setVisibility(View.GONE);

                avatarView.getHierarchy().setPlaceholderImage(R.drawable.default_child_avatar, ScalingUtils.ScaleType.FIT_CENTER);

                if (childModel.getImageId() != null) {
                    uploadPinImage(marker, NetworkUtils.getPhotoById(context, childModel.getImageId(), "small"), avatarView, R.drawable.default_child_avatar);
                }
                break;
            default:
                // Any other info type leaves the rows as the previous marker set them and still
                // returns the shared view.
                Log.e(TAG, "getInfoContents: ----- 11111111111111111111111111111111111111" );
                break;
        }

        return viewContent;
    }

    /**
     * Needs getInfoContents to have found an entry first, since markerInfo starts null.
     */
    public IMarkerInfo.InfoType getTypeMarker(){
        return markerInfo.getInfoType();
    }

    /**
     * Route of the bus from the last bus-marker lookup; needs such a lookup to have found a bus.
     */
    public int getRouteId() {
        return busModel.getRouteId();
    }

    // Loads the image into the view and re-shows the info window so the map redraws it
    private void uploadPinImage(Marker marker, Uri uri, SimpleDraweeView pinImage, int defImageRes) {
        // The tag holds the URI of the image already applied or already failed. Without this
        // check, the showInfoWindow call after a load would rebuild the contents and start the
        // same fetch again, over and over. The rebuild has just set the placeholder, so the
        // loaded photo is applied again.
        if (pinImage.getTag() != null && pinImage.getTag().equals(uri)
                ){
            if (loadedPinBitmap != null) {
                pinImage.setImageBitmap(loadedPinBitmap);
            }
            return;
        }

        // A null URI starts no fetch and the placeholder stays.
        if (uri != null) {
            // Bound to the calling thread's looper; getInfoContents runs on the main thread, so
            // posted work can touch views.
            Handler handler = new Handler();
            // Permits a full network fetch, decoded down to about 70 by 70 pixels, with
            // progressive frames off so the subscriber gets the finished bitmap.
            ImageRequest imageRequest = ImageRequestBuilder
                    .newBuilderWithSource(uri)
                    .setAutoRotateEnabled(true)
                    .setLocalThumbnailPreviewsEnabled(true)
                    .setLowestPermittedRequestLevel(ImageRequest.RequestLevel.FULL_FETCH)
                    .setProgressiveRenderingEnabled(false)
                    .setResizeOptions(new ResizeOptions(70, 70))
                    .build();

            ImagePipeline imagePipeline = Fresco.getImagePipeline();
            // The adapter is passed as the request's caller context.
            DataSource<CloseableReference<CloseableImage>> dataSource = imagePipeline.fetchDecodedImage(imageRequest, this);

            // CallerThreadExecutor runs these callbacks on the pipeline thread that delivers the
            // result, which is why view changes go through the handler.
            dataSource.subscribe(new BaseBitmapDataSubscriber() {
                                     @Override
                                     protected void onNewResultImpl(Bitmap bitmap) {
                                         if (bitmap != null && !bitmap.isRecycled()) {
                                             // The pipeline releases its bitmap when this callback
                                             // returns, so a copy is kept for later use.
                                             Bitmap pinBitmap = bitmap.copy(bitmap.getConfig(), false);
                                             // After 200 ms the photo is applied only if this
                                             // marker's window is still open; otherwise the copy
                                             // is dropped and no tag is set, so the next opening
                                             // fetches again.
                                             handler.postDelayed(() -> {
                                                 if (marker != null && marker.isInfoWindowShown()){
                                                     pinImage.setTag(uri);
                                                     loadedPinBitmap = pinBitmap;
                                                     pinImage.setImageBitmap(pinBitmap);
                                                     // Re-showing makes the map call getInfoContents
                                                     // again and redraw the window, which the map renders
                                                     // once rather than updating live.
                                                     marker.showInfoWindow();
                                                 }

                                             }, 200);
                                         }
                                     }

                                     @Override
                                     protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                                         handler.postDelayed(() -> {
                                             if (marker != null && marker.isInfoWindowShown()){
                                                 // The failed URI is kept as the tag, so the re-show
                                                 // below does not start the same fetch again.
                                                 pinImage.setTag(uri);
                                                 // A null bitmap tells the tag check in
                                                 // uploadPinImage not to re-apply a photo for this
                                                 // failed URI.
                                                 loadedPinBitmap = null;
                                                 Uri placeHolderAvatarUri = new Uri.Builder()
                                                         .scheme(UriUtil.LOCAL_RESOURCE_SCHEME)
                                                         .path(String.valueOf(defImageRes))
                                                         .build();
                                                 // The bitmap is cleared first so the placeholder
                                                 // resource URI replaces it.
                                                 pinImage.setImageBitmap(null);
                                                 pinImage.setImageURI(placeHolderAvatarUri);
                                                 marker.showInfoWindow();
                                             }
                                         }, 200);
                                     }
                                 },
                    CallerThreadExecutor.getInstance());
        }
    }
}
