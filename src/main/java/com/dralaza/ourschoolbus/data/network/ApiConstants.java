/*
 * Gathers the constant values the network layer uses: relative paths for the backend's versioned
 * REST API, the HTTP status codes it names, Google Maps web-service paths and query keys, and
 * route action values. Each path begins with a slash and carries no host. Segments in braces, such
 * as {id}, are placeholders that must be given a value for each request before the path is valid.
 */
package com.dralaza.ourschoolbus.data.network;

public class ApiConstants {

    /**
     * Dialing prefix kept as a string that includes the plus sign.
     */
    public static final String PHONE_CODE = "+971";

    /**
     * All backend paths sit under /api/v1; auth and password paths are at the top level, while
     * profile, student, school, route, bus and driver paths are grouped by resource.
     */
    public static class URLs {
        public static final String AUTH_URL = "/api/v1/authenticate";

        public static final String SIGN_UP_URL = "/api/v1/sign-up";
        public static final String REGISTRATION_PARENT_API_TOKEN = "YOUR_REGISTRATION_PARENT_API_TOKEN";

        public static final String FORGOT_PASSWORD_URL = "/api/v1/forgot-password";
        public static final String CHECK_RECOVERY_CODE_URL = "/api/v1/forgot-password/check-code";
        public static final String RESET_PASSWORD_URL = "/api/v1/reset-password";
        public static final String LOGOUT_URL = "/api/v1/logout";

        public static final String PARSE_ADDRESS_URL = "/api/v1/parent/parse-address";

        public static final String USER_URL = "/api/v1/profile";
        public static final String USER_DEVICE_URL = "/api/v1/profile/device";
        public static final String DRIVER_PHOTO_URL = "/api/v1/profile/photo";
        public static final String CHANGE_USER_PASSWORD_URL = "/api/v1/change-password";

        public static final String STUDENT_URL = "/api/v1/student";
        public static final String ADD_STUDENT_URL = "/api/v1/student/code";
        public static final String STUDENT_LIST_URL = "/api/v1/student/requested";
        /**
         * The plain STUDENT_URL has no placeholder, while this and the paths below need a student
         * id filled in.
         */
        public static final String STUDENT_ID_URL = "/api/v1/student/{id}";
        public static final String STUDENT_DELETE_URL = "/api/v1/student/requested/{id}";
        public static final String STUDENT_PHOTO_URL = "/api/v1/student/{id}/photo";
        public static final String STUDENT_CLEAR_EXCLUDE_URL = "/api/v1/student/{id}/clear-exclude-date";

        public static final String STUDENT_LINK_URL = "/api/v1/student/{id}/link";
        public static final String STUDENT_CHECK_LINK_URL = "/api/v1/student/check-link";
        public static final String PARENT_SETTINGS_URL = "/api/v1/parent/settings";

        public static final String SCHOOLS_JSON_URL = "/api/v1/school";
        public static final String SCHOOL_JSON_URL = "/api/v1/school/{id}";
        /**
         * {term} is free text placed in a path segment, so text containing a slash or other
         * reserved characters must be URL-encoded before it is substituted.
         */
        public static final String SEARCH_SCHOOL_URL = "/api/v1/school/list/{term}";

        public static final String PARENT_ROUTES_BUSES = "/api/v1/parent/routes-buses";
        public static final String ROUTE_JSON_URL = "/api/v1/route/{id}/json";
        /**
         * Two placeholders must both be filled, for example route id 5 and status start giving
         * /api/v1/route/5/status/start.
         */
        public static final String ROUTE_STATUS_CHANGE_URL = "/api/v1/route/{id}/status/{status}";
        public static final String BUSES_URL = "/api/v1/driver/buses";
        public static final String BUS_ID_URL = "/api/v1/bus/{id}";
        public static final String BUS_ROUTES_URL = "/api/v1/bus/{id}/routes";
        public static final String DRIVER_CURRENT_ROUTE_URL = "/api/v1/driver/bus-route";
        public static final String DRIVER_STUDENTS_IN_BUS_URL = "/api/v1/driver/students-in-bus";

        public static final String DRIVER_ID_URL = "/api/v1/driver/{id}";
        public static final String DRIVER_STUDENTS_URL = "/api/v1/driver/students";
        public static final String DRIVER_STUDENT_ID_URL = "/api/v1/driver/student/{id}/parents";
        /**
         * Needs both a parent id and a student id, and they appear in that order in the path.
         */
        public static final String DRIVER_PUSH_PARENT_URL = "/api/v1/driver/parent/{parentId}/student/{studentId}/push";

        public static final String IMAGE_PHOTO_ID_URL = "/api/v1/image/{id}";

        /**
         * The version lookup is keyed by a {platform} path segment.
         */
        public static final String APP_VERSION = "/api/v1/version/{platform}";
    }

    /**
     * Only two codes are named: 200 for success and 401 for a request the server rejects as
     * unauthenticated.
     */
    public static class ApiStatuses {
        public static final int STATUS_OK = 200;
        public static final int STATUS_UNAUTHORIZED = 401;
    }

    /**
     * Paths on the Google Maps web services host; address is the query key for forward geocoding
     * and latlng the key for reverse geocoding.
     */
    public static class GoogleMapApi {
        public static final String AUTOCOMPLETE_URL = "/maps/api/place/autocomplete/json";
        public static final String PLACE_DETAILS_URL = "/maps/api/place/details/json";
        public static final String PAGE_GEOCODE = "/maps/api/geocode/json";
        public static final String FIELD_ADDRESS = "address";
        public static final String FIELD_LAT_LNG = "latlng";
    }

    /**
     * Fixed route values kept here so callers share one spelling.
     */
    public static class Parameters {
        public static final String ROUTE_START = "start";
        public static final String ROUTE_FINISH = "finish";
    }
}
