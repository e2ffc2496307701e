/*
 * Declares the Retrofit contract for the school bus backend, covering login and password recovery,
 * profiles, students, buses, routes, schools, parent settings and beacon reports. Each call
 * returns an RxJava Observable of the full Response, so non-2xx replies arrive as ordinary
 * emissions carrying a status code; only transport or body-conversion failures reach onError. Most
 * calls authenticate with an api_token query parameter. Sign-up, school search and version lookup
 * use an api_key instead, and login and the password-recovery calls send neither. All paths begin
 * with a slash, so Retrofit resolves them from the host root of the base URL and drops any path
 * the base URL has.
 */
package com.dralaza.ourschoolbus.data.network.retrofit;

import com.google.gson.JsonObject;
import com.dralaza.ourschoolbus.data.network.model.ApiDriverModel;
import com.dralaza.ourschoolbus.data.network.model.ApiRouteBusModel;
import com.dralaza.ourschoolbus.data.network.model.ApiRouteStatusChangeModel;
import com.dralaza.ourschoolbus.data.network.model.VersionResponse;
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
import com.dralaza.ourschoolbus.models.ApiSentBeaconsModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Response;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

public interface ISchoolBusAPI
{
    /**
     * Sends no token or key, only the phone and password form fields in a URL-encoded body.
     */
    @Headers("Accept: application/json")
    @POST("/api/v1/authenticate")
    @FormUrlEncoded
    Observable<Response<APILoginModel>> login(@Field("phone") String phone, @Field("password") String password);

    /**
     * Because this is a GET with the token as a query parameter, the token appears in the request
     * URL itself.
     */
    @GET("/api/v1/logout")
    @Headers("Accept: application/json")
    Observable<Response<APILogoutModel>> logout(@Query("api_token") String token);

    @Headers("Accept: application/json")
    @GET("/api/v1/profile")
    Observable<Response<APIUserModel>> user(@Query("api_token") String token);


    @Headers("Accept: application/json")
    @POST("/api/v1/student/code")
    @FormUrlEncoded
    Observable<Response<APIStudentModel>> addStudent(@Query("api_token") String token, @Field("code") String code);

    /**
     * Retrofit percent-encodes path values, so an id such as "a/b" is sent as a%2Fb and stays one
     * segment. A null id makes Retrofit throw before any request is sent.
     */
    @Headers("Accept: application/json")
    @GET("/api/v1/student/{id}")
    Observable<Response<APIStudentModel>> getStudent(@Path("id") String studentId, @Query("api_token") String token);

    @Headers("Accept: application/json")
    @GET("/api/v1/parent/routes-buses")
    Observable<Response<List<ApiRouteBusModel>>> getParentRoutesBuses(@Query("api_token") String token);

    /**
     * Registers the device token on the profile. The reply body is bound to Object, so no typed
     * model comes back.
     */
    @Headers("Accept: application/json")
    @PUT("/api/v1/profile/device")
    @FormUrlEncoded
    Observable<Response<Object>> setGCMToken(@Query("api_token") String token, @Field("device_token") String gcmToken, @Field("device_service") String device);

    @PUT("/api/v1/student/{id}")
    @FormUrlEncoded
    Observable<Response<APIStudentModel>> updateStudent(@Path("id") String studentId, @Query("api_token") String token,
                                                        @Field("name") String name,
                                                        @Field("national_id") String nationalId,
                                                        @Field("email") String email,
                                                        @Field("phone_code") String phoneCode,
                                                        @Field("phone_number") String phoneNumber,
                                                        @Field("address") String address,
                                                        @Field("lat") String lat,
                                                        @Field("lng") String lng,
                                                        @Field("uuid") String uuid,
                                                        @Field("major") String major,
                                                        @Field("minor") String minor,
                                                        @Field("from_exclude_date") String fromExcludeDate,
                                                        @Field("to_exclude_date") String toExcludeDate);

    /**
     * With Object as the body type, the status code is the main result a caller can rely on.
     */
    @Headers("Accept: application/json")
    @DELETE("/api/v1/student/{id}")
    Observable<Response<Object>> deleteStudent(@Path("id") String studentId, @Query("api_token") String token);

    /**
     * A POST with no fields, so Retrofit sends an empty request body and the path id and token are
     * the whole input.
     */
    @Headers("Accept: application/json")
    @POST("/api/v1/student/{id}/clear-exclude-date")
    Observable<Response<APIStudentModel>> clearExcludeDate(@Path("id") String studentId, @Query("api_token") String token);

    @Headers("Accept: application/json")
    @GET("/api/v1/bus/{id}")
    Observable<Response<APIBusModel>> getBusById(@Path("id") String busId, @Query("api_token") String token);

    /**
     * This call and getRouteJsonString share one URL. This one converts the body into a typed
     * route model, while the next returns the raw Gson JsonObject for callers that read the JSON
     * directly.
     */
    @Headers("Accept: application/json")
    @GET("/api/v1/route/{id}/json")
    Observable<Response<APIGoogleRouteModel>> getRouteById(@Path("id") String routeId, @Query("api_token") String token);

    @Headers("Accept: application/json")
    @GET("/api/v1/route/{id}/json")
    Observable<Response<JsonObject>> getRouteJsonString(@Path("id") String routeId, @Query("api_token") String token);

    @Headers("Accept: application/json")
    @GET("/api/v1/bus/{id}/routes")
    Observable<Response<ArrayList<APIRouteListModel>>> getRouteByBus(@Path("id") String busId, @Query("api_token") String token);

    /**
     * Each PartMap entry becomes a part named by its map key. The picture part carries its own
     * name and headers, which is why its annotation has no name. No Accept header is declared
     * here.
     */
    @Multipart
    @POST("/api/v1/student")
    Observable<Response<APIRegisterStudentModel>> registerStudent(@Query("api_token") String token, @PartMap Map<String, RequestBody> body, @Part MultipartBody.Part studentPicture);

    @Headers("Accept: application/json")
    @POST("/api/v1/student/{id}/link")
    Observable<Response<APIRegisterStudentModel>> linkingStudent(@Path("id") String studentId, @Query("api_token") String token);

    @Headers("Accept: application/json")
    @DELETE("/api/v1/student/requested/{id}")
    Observable<Response<Object>> deleteRequestedStudent(@Path("id") String studentId, @Query("api_token") String token);

    @Headers("Accept: application/json")
    @GET("/api/v1/student")
    Observable<Response<ArrayList<APIStudentModel>>> getAllStudents(@Query("api_token") String token);

    @Headers("Accept: application/json")
    @GET("/api/v1/driver/buses")
    Observable<Response<ArrayList<APIBusModel>>> getAllBuses(@Query("api_token") String token);

    /**
     * Writes to the same profile resource that user() reads, using PUT with a form body. Null
     * arguments are left out of the body.
     */
    @Headers("Accept: application/json")
    @PUT("/api/v1/profile")
    @FormUrlEncoded
    Observable<Response<APIUserModel>> userUpdate(@Query("api_token") String token, @Field("name") String driverName,
                                                  @Field("email") String driverEmail,
                                                  @Field("phone_code") String phoneCode,
                                                  @Field("phone_number") String phoneNumber);

    @Headers("Accept: application/json")
    @GET("/api/v1/driver/{id}")
    Observable<Response<ApiDriverModel>> getDriverById(@Path("id") String driverId, @Query("api_token") String token);

    /**
     * This call and setDriverPhoto each send a single MultipartBody.Part, whose part name, file
     * name and content type are set by the caller when it builds the part.
     */
    @Multipart
    @Headers("Accept: application/json")
    @POST("/api/v1/student/{id}/photo")
    Observable<Response<APIImageModel>> setStudentPhoto(@Path("id") String studentId, @Query("api_token") String token, @Part MultipartBody.Part photo);

    @Headers("Accept: application/json")
    @DELETE("/api/v1/image/{id}")
    Observable<Response<APIBusModel>> deletePhoto(@Path("id") String imageId, @Query("api_token") String token);

    @Headers("Accept: application/json")
    @Multipart
    @POST("/api/v1/profile/photo")
    Observable<Response<APIImageModel>> setDriverPhoto(@Query("api_token") String token, @Part MultipartBody.Part photo);

    /**
     * Both ids fill path segments, so each is percent-encoded and neither may be null.
     */
    @Headers("Accept: application/json")
    @FormUrlEncoded
    @POST("/api/v1/driver/parent/{parentId}/student/{studentId}/push")
    Observable<Response<Object>> sendPushToParents(@Path("parentId") String parentId, @Path("studentId") String studentId, @Query("api_token") String token, @Field("") String body);

    @GET("/api/v1/school")
    @Headers("Accept: application/json")
    Observable<Response<List<APISchoolModel>>> getSchools(@Query("api_token") String token);

    @GET("/api/v1/school/{id}")
    @Headers("Accept: application/json")
    Observable<Response<APISchoolModel>> getSchool(@Path("id") String schoolId, @Query("api_token") String token);

    /**
     * Uses the app api_key rather than a user token. The list field repeats once per element, so
     * ids "3" and "7" are sent as school_ids%5B%5D=3&school_ids%5B%5D=7. An empty list sends no
     * school_ids pair at all.
     */
    @FormUrlEncoded
    @Headers("Accept: application/json")
    @POST("/api/v1/sign-up")
    Observable<Response<APIParentRegisterModel>> submitRegistrationRequest(@Query("api_key") String apiKey,
                                                                            @Field("name") String name,
                                                                            @Field("email") String email,
                                                                            @Field("phone_code") String phoneCode,
                                                                            @Field("phone_number") String phoneNumber,
                                                                            @Field("password") String password,
                                                                            @Field("password_retype") String passwordRetype,
                                                                            @Field("school_ids[]") ArrayList<String> schoolsIds);


    /**
     * The term is a path segment, so Retrofit percent-encodes it. A term of "st mary" is requested
     * as /api/v1/school/list/st%20mary, and a slash inside the term is encoded rather than adding
     * a segment.
     */
    @GET("/api/v1/school/list/{term}")
    @Headers("Accept: application/json")
    Observable<Response<List<APISearchSchoolModel>>> searchSchool(@Path("term") String term, @Query("api_key") String apiKey);

    @GET("/api/v1/parent/settings")
    @Headers("Accept: application/json")
    Observable<Response<ApiParentSettingsModel>> getParentSettings(@Query("api_token") String token);

    /**
     * Both ints are turned into strings for the form, so distance 500 and isNotify 1 are sent as
     * distance=500&is_notify=1.
     */
    @FormUrlEncoded
    @PUT("/api/v1/parent/settings")
    @Headers("Accept: application/json")
    Observable<Response<ApiParentSettingsModel>> setParentSettings(@Query("api_token") String token,
                                                                   @Field("distance") int distance,
                                                                   @Field("is_notify") int isNotify);

    /**
     * This call and the next two send no token or key. The later two share the phone and code
     * fields, and resetPassword adds the new password and its retype.
     */
    @FormUrlEncoded
    @POST("/api/v1/forgot-password")
    @Headers("Accept: application/json")
    Observable<Response<Object>> forgotPassword(@Field("phone") String phone,
                                                @Field("role") String role);

    @FormUrlEncoded
    @POST("/api/v1/forgot-password/check-code")
    @Headers("Accept: application/json")
    Observable<Response<Object>> checkRecoveryCodeRequest(@Field("phone") String phone,
                                                          @Field("code") String code);

    @FormUrlEncoded
    @POST("/api/v1/reset-password")
    @Headers("Accept: application/json")
    Observable<Response<Object>> resetPassword(@Field("phone") String phone,
                                               @Field("code") String code,
                                               @Field("password") String password,
                                               @Field("retype") String retype);

    /**
     * Posts the QR URL string in the form body and gets back an address model.
     */
    @FormUrlEncoded
    @POST("/api/v1/parent/parse-address")
    @Headers("Accept: application/json")
    Observable<Response<APIParseAddressModel>> parseAddressFromQRCode(@Query("api_token") String token,
                                                                      @Field("qr_url") String qrUrl);

    @FormUrlEncoded
    @POST("/api/v1/change-password")
    @Headers("Accept: application/json")
    Observable<Response<Object>> changeUserPassword(@Query("api_token") String token,
                                                    @Field("old") String oldPassword,
                                                    @Field("new") String newPassword,
                                                    @Field("retype") String retypePassword);

    /**
     * This call and setStudentsInBus post the same single beacons string field to different
     * endpoints. The format of that string is set by the caller. This one returns a student list,
     * the other a beacon-report model.
     */
    @FormUrlEncoded
    @POST("/api/v1/driver/students")
    @Headers("Accept: application/json")
    Observable<Response<ArrayList<APIStudentModel>>> getStudentsInRange(@Query("api_token") String token, @Field("beacons") String beacons);

    @FormUrlEncoded
    @POST("/api/v1/driver/students-in-bus")
    @Headers("Accept: application/json")
    Observable<Response<ApiSentBeaconsModel>> setStudentsInBus(@Query("api_token") String token, @Field("beacons") String beacons);


    @Headers("Accept: application/json")
    @GET("/api/v1/driver/bus-route")
    Observable<Response<APIDriverRouteModel>> getDriverCurrentRoute(@Query("api_token") String token);

    @GET("/api/v1/student/requested")
    @Headers("Accept: application/json")
    Observable<Response<ArrayList<APIStudentModel>>> getRequestedStudents(@Query("api_token") String token);

    /**
     * A PUT with no fields, so Retrofit sends an empty body and the request carries only the path
     * id and the token.
     */
    @Headers("Accept: application/json")
    @PUT("/api/v1/student/requested/{id}")
    Observable<Response<Object>> refreshRequestedStudent(@Path("id") String requestedStudentId, @Query("api_token") String token);

    /**
     * The route id and the status are both path segments, so routeId "12" with status "x" is
     * requested as /api/v1/route/12/status/x, and each value is percent-encoded.
     */
    @Headers("Accept: application/json")
    @POST("/api/v1/route/{id}/status/{status}")
    Observable<Response<ApiRouteStatusChangeModel>> changeRouteStatus(@Path("id") String routeId, @Path("status") String status, @Query("api_token") String token);

    @GET("/api/v1/driver/student/{id}/parents")
    @Headers("Accept: application/json")
    Observable<Response<ArrayList<APIUserModel>>> getParentsOfStudent(@Path("id") String studentId,  @Query("api_token") String token);

    /**
     * Sends no Accept header and authenticates with the api_key. The platform value fills a path
     * segment.
     */
    @GET("/api/v1/version/{platform}")
    Observable<Response<VersionResponse>> getLastAppVersion(@Path("platform") String platform, @Query("api_key") String apiKey);
}
