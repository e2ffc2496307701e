/*
 * Shared compile-time constants grouped by use: preference keys, dialog tags, request codes,
 * intent-extra keys, socket event names, role and size strings, and default values. Interface
 * fields are implicitly public static final, so the data classes import them statically.
 * SharedPreferencesManager reads and writes its entries under these keys, and both data classes
 * fall back to DEFAULT_BUS_ARRIVING_DISTANCE when no distance is set.
 */
package com.dralaza.ourschoolbus.constants;

@SuppressWarnings("ALL")
public interface Constants {

    float GROUP_RADIUS = 50f;

    String DRIVER_PHONE_KEY = "driverPhone";
    String MESSAGE_KEY = "driverMessage";

    /**
     * SharedPreferencesManager stores these three map toggles as booleans that read back as false
     * when absent. Changing a key string orphans any value already saved under the old one.
     */
    String FOLLOW_MODE_KEY = "fallow_mode_key";
    String SATELLITE_MODE_KEY = "satellite_mode_key";
    String TRAFFIC_MODE_KEY = "traffic_mode_key";

    //shared preferences keys
    String NOTIFY_KEY = "notify_key";
    /**
     * Holds an int, because SharedPreferencesManager truncates the double it is given before
     * saving it under this key.
     */
    String DISTANCE_KEY = "distance_key";

    /**
     * Both driver keys store int ids, which read back as -1 when nothing has been saved.
     */
    String DRIVER_ROUTE_ID_KEY = "route_id_key";
    String DRIVER_BUS_ID_KEY = "bus_id_key";

    /**
     * Used as the fallback in two places: SharedPreferencesManager returns it when the key is
     * missing, and DataManager returns it when the stored value is 0.
     */
    int DEFAULT_BUS_ARRIVING_DISTANCE = 500; //m

    //  user signUp
    String NAME_ERROR = "name";
    String NATID_ERROR = "national_id";
    String PHONE_ERROR = "phone_number";
    String EMAIL_ERROR = "email";
    String UUID_ERROR = "uuid";

    //user roles
    String USER_ROLE_PARENT = "parent";
    String USER_ROLE_DRIVER = "driver";

    //Information dialog types.
    String PENDING_KEY = "pending";
    String REJECTED_KEY = "rejected";

    // Dialogs tags
    String TAG_CLEAR_DATE_DIALOG = "clear_dialog";
    String TAG_CONFIRMATION_DIALOG = "confirmation_dialog";
    String TAG_INFO_DIALOG = "info_dialog";
    String TAG_PROGRESS_DIALOG = "progress_dialog";
    String TAG_DATEPICKER_DIALOG = "datepicker_dialog";
    String TAG_CHANGE_AVATAR_DIALOG = "change_avatar_dialog";
    String TAG_VERSION_DIALOG = "version_dialog";
    String TAG_GCM = "gcm";

    // Requests codes
    int REGISTRATION_FORM_CODE = 354;
    int UPLOAD_PHOTO_CODE = 548;
    int ROUTE_REQUEST_CODE = 511;
    int SEARCH_ADDRESS_REQUEST_CODE = 601;
    int SCAN_BEACON_REQUEST_CODE = 701;
    int UNDEFINED_LOCATION_VALUE = -1;
    int UNDEFINED_GPS_VALUE = -200;

    // Intent extras
    String ROUTE_ID_EXTRA_KEY = "route_id_extra_key";
    String BUS_EXTRA_KEY = "bus_extra_key";
    String SEARCH_ADDRESS_EXTRA_KEY = "search_address_extra_key";

    // Driver status
    String API_SELECT_ROUTE_PARAM = "selected";
    String API_CANCEL_ROUTE_PARAM = "completed";

    //Socket events names
    String STUDENT_UPDATE_EVENT = "STUDENT_UPDATE";
    String STUDENT_APPROVED_EVENT = "STUDENT_APPROVED";
    String STUDENT_REJECTED_EVENT = "STUDENT_REJECTED";
    String BUS_UPDATE_EVENT = "BUS_UPDATE";
    String BUS_DELETE_EVENT = "BUS_DELETE";
    String BUS_BIND_EVENT = "BUS_BIND";
    String BUS_UNBIND_EVENT = "BUS_UNBIND";
    String ROUTE_UPDATE_EVENT = "ROUTE_UPDATE";
    String ROUTE_DELETE_EVENT = "ROUTE_DELETE";
    String PROFILE_UPDATE_EVENT = "PROFILE_UPDATE";
    String PROFILE_DELETED_EVENT = "PROFILE_DELETED";
    String SOCKET_RECONNECT_EVENT = "SOCKET_RECONNECT";
    String LOGOUT_EVENT = "LOGOUT";

    // Stop point markerTag for finding marker after get click action for current marker.
    String PARENT_STOP_POINT_MARKER_TAG = "parent_stop_point_marker_tag";

    String IMAGE_SIZE_L = "large";
    String IMAGE_SIZE_M = "medium";
    String IMAGE_SIZE_S = "small";

    /**
     * Seven entries, so valid indices run from 0 to 6.
     */
    String[] COLORS_OF_ROUTES = {
            "#9900BFFF",
            "#99ff0000",
            "#99ffa500",
            "#99ffff00",
            "#99008000",
            "#990000ff",
            "#99ee82ee"
    };

    String SCHOOL_TYPE = "school";
    String CHILD_TYPE = "child";

    /**
     * Both bounds are kept as strings, so they must be parsed before any numeric comparison.
     */
    String MINIMUM_BEACON_VALUE = "0";
    String MAXIMUM_BEACON_VALUE = "65535";

    String STUDENT_NAME_KEY = "student_name";
    String STUDENT_CODE_KEY = "student_code";

    /**
     * SharedPreferencesManager writes both keys: the version code as an int that reads back as -1,
     * and the flag as a boolean that reads back as false.
     */
    String RECENT_APP_VERSION_ON_WEB = "APP_VERSION_ON_WEB";
    String SHOW_UPDATES_NOTIFICATION = "SHOW_UPDATES_NOTIFICATION";

    // status errors
    String MINOR_ERROR = "minor";
    String MAJOR_ERROR = "major";
}
