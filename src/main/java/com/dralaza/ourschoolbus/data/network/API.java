/*
 * Wraps three Retrofit interfaces behind one singleton so that screens get observables that are
 * already scheduled. The Application's init builds the instance once; getInstance returns it
 * afterwards and returns null before that. Backend calls go through backend(), which adds io/main
 * scheduling and then the ErrorsControllerModule check. Traccar and Google calls go through
 * schedule() only, so they skip that check. Because the interfaces return Observable<Response<T>>,
 * an HTTP error status arrives through onNext as a Response whose isSuccessful() is false. Only a
 * failed connection or an unreadable body reaches onError.
 */
package com.dralaza.ourschoolbus.data.network;

import android.content.Context;

import com.google.gson.JsonObject;
import com.dralaza.ourschoolbus.BuildConfig;
import com.dralaza.ourschoolbus.constants.Constants;
import com.dralaza.ourschoolbus.data.network.model.APIGoogleGeocodeModel;
import com.dralaza.ourschoolbus.data.network.model.ApiDriverModel;
import com.dralaza.ourschoolbus.data.network.model.ApiRouteBusModel;
import com.dralaza.ourschoolbus.data.network.model.ApiRouteStatusChangeModel;
import com.dralaza.ourschoolbus.data.network.model.GoogleAutocompleteResponseModel;
import com.dralaza.ourschoolbus.data.network.model.PlaceDetailsModel;
import com.dralaza.ourschoolbus.data.network.model.VersionResponse;
import com.dralaza.ourschoolbus.data.network.module.ErrorsControllerModule;
import com.dralaza.ourschoolbus.data.network.retrofit.IGoogleMapAPI;
import com.dralaza.ourschoolbus.data.network.retrofit.ISchoolBusAPI;
import com.dralaza.ourschoolbus.models.APIBusModel;
import com.dralaza.ourschoolbus.models.APIDriverRouteModel;
import com.dralaza.ourschoolbus.models.APIGoogleRouteModel;
import com.dralaza.ourschoolbus.models.APIImageModel;
import com.dralaza.ourschoolbus.models.APILoginModel;
import com.dralaza.ourschoolbus.models.APILogoutModel;
import com.dralaza.ourschoolbus.models.APIParentRegisterModel;
import com.dralaza.ourschoolbus.models.APIParseAddressModel;
import com.dralaza.ourschoolbus.models.APIRegisterStudentModel;
import com.dralaza.ourschoolbus.models.APIRouteListModel;
import com.dralaza.ourschoolbus.models.APISchoolModel;
import com.dralaza.ourschoolbus.models.APISearchSchoolModel;
import com.dralaza.ourschoolbus.models.APIStudentModel;
import com.dralaza.ourschoolbus.models.APIUserModel;
import com.dralaza.ourschoolbus.models.ApiParentSettingsModel;
import com.dralaza.ourschoolbus.models.ApiSelectRouteModel;
import com.dralaza.ourschoolbus.models.ApiSentBeaconsModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Url;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The app's single entry to the network: the backend (BuildConfig.HOST), Google's web APIs
 * (BuildConfig.GOOGLE_API_HOST) and the Traccar receiver (BuildConfig.TRACCAR_API_HOST).
 * Every observable works on the io scheduler and delivers on the main thread. Every backend
 * response passes through ErrorsControllerModule, so a 401 arrives as a null response.
 */
public class API {

    /**
     * PLATFORM and API_KEY are sent only with getLastAppVersion, the one backend call here that
     * takes no user token.
     */
    private static final String PLATFORM = "android";
    private static final String API_KEY = "YOUR_API_KEY";
    /**
     * Sent as the device-service argument when a push token is registered through setGCMToken.
     */
    private static final String DEVICE_SERVICE = "android";

    /**
     * Null until init runs, so every getInstance caller depends on the Application having called
     * init first; a second init replaces the instance.
     */
    private static API instance;

    private final ISchoolBusAPI schoolBusAPI;
    private final IGoogleMapAPI googleMapAPI;
    private final IExtraAPI extraAPI;
    private final ErrorsControllerModule errorsControllerModule;

    /**
     * Calls the façade needs besides ISchoolBusAPI and IGoogleMapAPI: the student check-link, the
     * driver's choice of a route (answered as ApiSelectRouteModel) and the Traccar OsmAnd report,
     * whose full URL is given per call.
     */
    interface IExtraAPI {
        @Headers("Accept: application/json")
        @POST(ApiConstants.URLs.ROUTE_STATUS_CHANGE_URL)
        Observable<Response<ApiSelectRouteModel>> selectRoute(@Path("id") String routeId, @Path("status") String status, @Query("api_token") String token);

        @Headers("Accept: application/json")
        @FormUrlEncoded
        @POST(ApiConstants.URLs.STUDENT_CHECK_LINK_URL)
        Observable<Response<APIRegisterStudentModel>> checkLinkingStudent(@Query("api_token") String token, @Field("national_id") String nationalId);

        @GET
        Observable<Response<Void>> sentLocationToTraccar(@Url String url, @Query("id") String deviceId, @Query("timestamp") long time,
                                                         @Query("lat") double lat, @Query("lon") double lon, @Query("speed") float speed,
                                                         @Query("bearing") float bearing, @Query("altitude") double altitude);
    }

    private API(Context context) {
        // One Retrofit, and so one HTTP client, serves both backend interfaces, and relative URLs
        // in both resolve against BuildConfig.HOST. The Google interface gets its own Retrofit
        // because its base URL differs.
        Retrofit backend = retrofit(BuildConfig.HOST);
        schoolBusAPI = backend.create(ISchoolBusAPI.class);
        extraAPI = backend.create(IExtraAPI.class);
        googleMapAPI = retrofit(BuildConfig.GOOGLE_API_HOST).create(IGoogleMapAPI.class);
        // Receives the application context from init, so the module holds no screen.
        errorsControllerModule = new ErrorsControllerModule(context);
    }

    /**
     * Called once by the Application class, before any getInstance().
     */
    public static void init(Context context) {
        // The application context outlives every screen, so the singleton can keep it without
        // holding an Activity.
        instance = new API(context.getApplicationContext());
    }

    public static API getInstance() {
        return instance;
    }

    private static Retrofit retrofit(String baseUrl) {
        // A build without an explicit client creates its own OkHttp client. The Gson converter
        // maps response bodies to the model classes. The RxJava adapter lets interface methods
        // return Observable; the request starts only on subscription and runs again for each
        // subscriber.
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();
    }

    private static <T> Observable<T> schedule(Observable<T> observable) {
        // subscribeOn moves the HTTP call to the io pool, and observeOn moves every later operator
        // and the subscriber's callbacks to the main thread.
        return observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * The 401 check runs on the main thread, since it may open the login screen.
     */
    @SuppressWarnings("unchecked")
    private <T> Observable<Response<T>> backend(Observable<Response<T>> observable) {
        // The map is applied after schedule, so it runs behind observeOn on the main thread;
        // placing it before schedule would run the check on an io thread. The unchecked cast gives
        // the checked result back its Response<T> type.
        return schedule(observable).map(response -> (Response<T>) errorsControllerModule.responseControl(response));
    }

    public Observable<Response<APILoginModel>> login(String phone, String password) {
        return backend(schoolBusAPI.login(phone, password));
    }

    public Observable<Response<APILogoutModel>> logout(String token) {
        return backend(schoolBusAPI.logout(token));
    }

    public Observable<Response<APIParentRegisterModel>> submitRegistrationRequest(String apiKey, String name, String email, String phoneCode,
                                                                                   String phoneNumber, String password, String passwordRetype,
                                                                                   ArrayList<String> schoolIds) {
        // Registration is keyed by apiKey instead of a user token, and the school id list goes to
        // the interface as given.
        return backend(schoolBusAPI.submitRegistrationRequest(apiKey, name, email, phoneCode, phoneNumber, password, passwordRetype, schoolIds));
    }

    public Observable<Response<Object>> forgotPassword(String phone, String role) {
        return backend(schoolBusAPI.forgotPassword(phone, role));
    }

    public Observable<Response<Object>> checkRecoveryCodeRequest(String phone, String code) {
        return backend(schoolBusAPI.checkRecoveryCodeRequest(phone, code));
    }

    public Observable<Response<Object>> resetPassword(String phone, String code, String password, String retype) {
        return backend(schoolBusAPI.resetPassword(phone, code, password, retype));
    }

    public Observable<Response<Object>> changeUserPassword(String token, String oldPassword, String newPassword, String retypePassword) {
        return backend(schoolBusAPI.changeUserPassword(token, oldPassword, newPassword, retypePassword));
    }

    public Observable<Response<APIUserModel>> getUser(String token) {
        return backend(schoolBusAPI.user(token));
    }

    public Observable<Response<APIUserModel>> userUpdate(String token, String name, String email, String phoneCode, String phoneNumber) {
        return backend(schoolBusAPI.userUpdate(token, name, email, phoneCode, phoneNumber));
    }

    public Observable<Response<APIImageModel>> setDriverPhoto(String token, MultipartBody.Part photo) {
        return backend(schoolBusAPI.setDriverPhoto(token, photo));
    }

    /**
     * The reply body is not read, so it is handed on untyped.
     */
    @SuppressWarnings("unchecked")
    public Observable<Response<Object>> deletePhoto(String imageId, String token) {
        // A Response<X> cannot be cast straight to Response<Object>, so the cast goes through the
        // raw Response. Generics are erased, so the same object passes through unchanged.
        return backend(schoolBusAPI.deletePhoto(imageId, token)).map(response -> (Response<Object>) (Response) response);
    }

    /**
     * Raw, as the caller casts the response itself.
     */
    public Observable setGCMToken(String token, String gcmToken) {
        // Returning the raw type leaves the response type to whatever the interface declares.
        // DEVICE_SERVICE is added as the third argument.
        return backend(schoolBusAPI.setGCMToken(token, gcmToken, DEVICE_SERVICE));
    }

    public Observable<Response<VersionResponse>> getLastAppVersion() {
        // Sends only the fixed PLATFORM and API_KEY, so no user token is needed.
        return backend(schoolBusAPI.getLastAppVersion(PLATFORM, API_KEY));
    }

    public Observable<Response<APIStudentModel>> addStudent(String token, String code) {
        return backend(schoolBusAPI.addStudent(token, code));
    }

    public Observable<Response<ArrayList<APIStudentModel>>> getAllStudents(String token) {
        return backend(schoolBusAPI.getAllStudents(token));
    }

    public Observable<Response<APIStudentModel>> updateStudent(String studentId, String token, String name, String nationalId, String email,
                                                               String phoneCode, String phoneNumber, String address, String lat, String lng,
                                                               String uuid, String major, String minor, String fromExcludeDate,
                                                               String toExcludeDate) {
        // All fifteen arguments are Strings passed by position, numbers and dates included. The
        // order here must therefore match the interface exactly, because a swap still compiles and
        // sends the wrong field.
        return backend(schoolBusAPI.updateStudent(studentId, token, name, nationalId, email, phoneCode, phoneNumber, address, lat, lng,
                uuid, major, minor, fromExcludeDate, toExcludeDate));
    }

    public Observable<Response<Object>> deleteStudent(String token, String studentId) {
        // This method takes (token, studentId) but the interface takes (studentId, token), and the
        // swap here keeps them right, since both are Strings. linkingStudent,
        // refreshRequestedStudent, deleteRequestedStudent, getSchool and getParentsOfStudent
        // reorder their arguments the same way.
        return backend(schoolBusAPI.deleteStudent(studentId, token));
    }

    public Observable<Response<APIStudentModel>> clearExcludeDate(String studentId, String token) {
        return backend(schoolBusAPI.clearExcludeDate(studentId, token));
    }

    public Observable<Response<APIImageModel>> setStudentPhoto(String studentId, String token, MultipartBody.Part photo) {
        return backend(schoolBusAPI.setStudentPhoto(studentId, token, photo));
    }

    public Observable<Response<APIRegisterStudentModel>> registerStudent(String token, Map<String, RequestBody> parts, MultipartBody.Part photo) {
        return backend(schoolBusAPI.registerStudent(token, parts, photo));
    }

    public Observable<Response<APIRegisterStudentModel>> checkLinkingStudent(String token, String nationalId) {
        // Goes through IExtraAPI rather than ISchoolBusAPI but still through backend(), so it gets
        // the same error check as the other backend calls.
        return backend(extraAPI.checkLinkingStudent(token, nationalId));
    }

    public Observable<Response<APIRegisterStudentModel>> linkingStudent(String token, String studentId) {
        return backend(schoolBusAPI.linkingStudent(studentId, token));
    }

    public Observable<Response<ArrayList<APIStudentModel>>> getRequestedStudents(String token) {
        return backend(schoolBusAPI.getRequestedStudents(token));
    }

    public Observable<Response<Object>> refreshRequestedStudent(String token, String studentId) {
        return backend(schoolBusAPI.refreshRequestedStudent(studentId, token));
    }

    public Observable<Response<Object>> deleteRequestedStudent(String token, String studentId) {
        return backend(schoolBusAPI.deleteRequestedStudent(studentId, token));
    }

    public Observable<Response<APIParseAddressModel>> parseAddressFromQRCode(String token, String qrUrl) {
        return backend(schoolBusAPI.parseAddressFromQRCode(token, qrUrl));
    }

    public Observable<Response<ApiParentSettingsModel>> getParentSettings(String token) {
        return backend(schoolBusAPI.getParentSettings(token));
    }

    public Observable<Response<ApiParentSettingsModel>> setParentSettings(String token, int distance, int isNotify) {
        return backend(schoolBusAPI.setParentSettings(token, distance, isNotify));
    }

    public Observable<Response<List<ApiRouteBusModel>>> getParentRoutesBuses(String token) {
        return backend(schoolBusAPI.getParentRoutesBuses(token));
    }

    public Observable<Response<List<APISchoolModel>>> getSchools(String token) {
        return backend(schoolBusAPI.getSchools(token));
    }

    public Observable<Response<APISchoolModel>> getSchool(String token, String schoolId) {
        return backend(schoolBusAPI.getSchool(schoolId, token));
    }

    public Observable<Response<List<APISearchSchoolModel>>> searchSchool(String term, String apiKey) {
        // Takes an apiKey rather than a user token, like submitRegistrationRequest.
        return backend(schoolBusAPI.searchSchool(term, apiKey));
    }

    public Observable<Response<APIBusModel>> getBusById(String busId, String token) {
        return backend(schoolBusAPI.getBusById(busId, token));
    }

    public Observable<Response<ApiDriverModel>> getDriverById(String driverId, String token) {
        return backend(schoolBusAPI.getDriverById(driverId, token));
    }

    public Observable<Response<APIGoogleRouteModel>> getRouteById(String routeId, String token) {
        return backend(schoolBusAPI.getRouteById(routeId, token));
    }

    public Observable<Response<JsonObject>> getRouteJsonString(String routeId, String token) {
        // Returns the route as a Gson JsonObject and leaves the tree unmapped, instead of parsing
        // it into APIGoogleRouteModel.
        return backend(schoolBusAPI.getRouteJsonString(routeId, token));
    }

    public Observable<Response<APIDriverRouteModel>> driverSelectedRoute(String token) {
        // The façade name differs from the interface's: this calls getDriverCurrentRoute.
        return backend(schoolBusAPI.getDriverCurrentRoute(token));
    }

    public Observable<Response<ApiRouteStatusChangeModel>> changeRouteStatus(String routeId, String status, String token) {
        return backend(schoolBusAPI.changeRouteStatus(routeId, status, token));
    }

    /**
     * Makes the route, and its bus, the driver's selection.
     */
    public Observable<Response<ApiSelectRouteModel>> selectRoute(String routeId, String token) {
        // Only the route id comes from the caller; the {status} segment is always
        // Constants.API_SELECT_ROUTE_PARAM.
        return backend(extraAPI.selectRoute(routeId, Constants.API_SELECT_ROUTE_PARAM, token));
    }

    public Observable<Response<ArrayList<APIBusModel>>> getAllBuses(String token) {
        return backend(schoolBusAPI.getAllBuses(token));
    }

    public Observable<Response<ArrayList<APIRouteListModel>>> getRouteByBus(String busId, String token) {
        return backend(schoolBusAPI.getRouteByBus(busId, token));
    }

    public Observable<Response<ArrayList<APIUserModel>>> getParentsOfStudent(String token, String studentId) {
        return backend(schoolBusAPI.getParentsOfStudent(studentId, token));
    }

    /**
     * The push carries no fields; the null body field leaves the form empty.
     */
    public Observable<Response<Object>> sendPushToParents(String parentId, String studentId, String token) {
        return backend(schoolBusAPI.sendPushToParents(parentId, studentId, token, null));
    }

    public Observable<Response<ApiSentBeaconsModel>> setStudentsInBus(String token, String beaconsJson) {
        // beaconsJson is a JSON string the caller has already built, and it is sent as it stands.
        return backend(schoolBusAPI.setStudentsInBus(token, beaconsJson));
    }

    /**
     * One GPS fix in Traccar's OsmAnd protocol: time in epoch milliseconds, speed as the phone gives
     * it (m/s), bearing in degrees, altitude in meters.
     */
    public Observable<Response<Void>> sentLocationToTraccar(String deviceId, long time, double lat, double lon, float speed,
                                                           float bearing, double altitude) {
        // Uses schedule() instead of backend(), so no 401 check runs on this reply.
        // TRACCAR_API_HOST is the whole target URL and the fix fields become query parameters in
        // declaration order. For example, deviceId "7", time 1000, lat 1.5 and lon 2.5 give
        // id=7&timestamp=1000&lat=1.5&lon=2.5, followed by speed, bearing and altitude.
        return schedule(extraAPI.sentLocationToTraccar(BuildConfig.TRACCAR_API_HOST, deviceId, time, lat, lon, speed, bearing, altitude));
    }

    public Observable<Response<APIGoogleGeocodeModel>> getGeoCode(String latLng) {
        // Google replies go through schedule() alone, so they skip the ErrorsControllerModule
        // check and every status arrives unchanged in the Response.
        return schedule(googleMapAPI.getGeoCode(latLng));
    }

    public Observable<Response<GoogleAutocompleteResponseModel>> getSuggestedAddresses(String input, String key, String language) {
        // The caller supplies the Google key and the reply language on each call.
        return schedule(googleMapAPI.getSuggestedAddresses(input, key, language));
    }

    public Observable<Response<PlaceDetailsModel>> getPlaceDetails(String placeId, String key) {
        return schedule(googleMapAPI.getPlaceDetails(placeId, key));
    }
}
