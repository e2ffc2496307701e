/*
 * Loads the driver's selected route from the server and caches its bus, school and route in local
 * repositories. Executing the use case runs createSelectedRouteObservable, which requests the
 * selected route and, when the route names a positive bus id and route id, zips two requests. One
 * is the bus-then-school chain from busSchoolObserver, the other is the route JSON request. Both
 * are subscribed on new threads and observed on the Android main thread. Null, empty or non-200
 * responses become pairs of undefined placeholder instances rather than stream errors.
 */
package com.dralaza.ourschoolbus.domain.interactor.routes;

import android.util.Pair;

import com.fernandocejas.frodo.annotation.RxLogObservable;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.dralaza.ourschoolbus.data.network.API;
import com.dralaza.ourschoolbus.data.repository.BusRepository;
import com.dralaza.ourschoolbus.data.repository.RouteRepository;
import com.dralaza.ourschoolbus.data.repository.SchoolsRepository;
import com.dralaza.ourschoolbus.domain.interactor.UseCase;
import com.dralaza.ourschoolbus.domain.mapper.BusMapper;
import com.dralaza.ourschoolbus.domain.mapper.SchoolMapper;
import com.dralaza.ourschoolbus.domain.model.BusModel;
import com.dralaza.ourschoolbus.domain.model.RouteEntity;
import com.dralaza.ourschoolbus.domain.model.SchoolModel;
import com.dralaza.ourschoolbus.models.APIBusModel;
import com.dralaza.ourschoolbus.models.APIDriverRouteModel;
import com.dralaza.ourschoolbus.models.APIErrorResponseModel;
import com.dralaza.ourschoolbus.models.APISchoolModel;

import java.io.IOException;

import retrofit2.Response;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SelectedRouteUseCase extends UseCase {
    /**
     * Set once by the constructor and sent with every request made from
     * createSelectedRouteObservable; busSchoolObserver instead uses the token passed to it.
     */
    private String authToken;

    /**
     * Constructor. Needs Authentication Token.
     */
    public SelectedRouteUseCase(String authToken) {
        this.authToken = authToken;
    }


    @Override
    protected Observable buildUseCaseObservable() {
         // Delegates to createSelectedRouteObservable, so executing this use case emits a bus and
         // route pair.
         return createSelectedRouteObservable();
    }

    /**
     * Fetches the bus and then, if it names a school, that school. The bus id double is sent as
     * the integer id, so 7.0 becomes "7".
     */
    public Observable<Pair<BusModel, SchoolModel>> busSchoolObserver(double busId, String authToken) {
        // The cast truncates rather than rounds, so 7.9 would also be sent as "7".
        Observable<Response<APIBusModel>> busObservable = API.getInstance().getBusById(String.valueOf((int) busId), authToken);

        // flatMap lets the school request start only after the bus response is known, since the
        // school id comes from the bus.
        return busObservable.flatMap(apiBusModelResponse -> {
            if ((apiBusModelResponse != null) && (apiBusModelResponse.code() == 200)) {
                APIBusModel model = apiBusModelResponse.body();
                if (model != null) {
                    BusModel busModel = BusMapper.busConvertedFromApiModel(model);
                    // A school id of zero or below skips the school request and pairs the bus with
                    // an undefined school.
                    if (busModel.getSchoolId() > 0) {

                        // Unlike getBusById, getSchool takes the token first and the id second.
                        Observable<Response<APISchoolModel>> schoolObservable = API.getInstance().getSchool(authToken, String.valueOf(busModel.getSchoolId()));
                        return schoolObservable.map(apiSchoolModelResponse -> {
                            if (apiSchoolModelResponse != null) {
                                if (apiSchoolModelResponse.code() == 200) {
                                    APISchoolModel apiSchoolModel = apiSchoolModelResponse.body();
                                    if (apiSchoolModel != null) {
                                        SchoolModel schoolModel = SchoolMapper.schoolConvertedFromApiModel(apiSchoolModel);
                                        return new Pair<>(busModel, schoolModel);
                                    }
                                } else {
                                    try {
                                        String errorResponse = apiSchoolModelResponse.errorBody().string();
                                        APIErrorResponseModel errorResponseModel = new Gson().fromJson(errorResponse, APIErrorResponseModel.class);
                                        errorResponseModel.toString();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    } catch (Throwable e) {
                                    }
                                    // A failed school lookup still returns the real bus, so bus
                                    // data is not lost when only the school fails.
                                    return new Pair<>(busModel, SchoolModel.undefinedInstance());
                                }
                            }


                            // Reached for a null school response or a 200 with an empty body; this
                            // null pair reaches the zip function in createSelectedRouteObservable,
                            // whose null check turns it into an undefined result.
                            return null;
                        });

                    } else {
                        return Observable.just(new Pair<>(busModel, SchoolModel.undefinedInstance()));
                    }

                } else {
                    // A 200 response with no body yields undefined bus and school, and no school
                    // request is made.
                    return Observable.just(new Pair<>(BusModel.undefinedInstance(), SchoolModel.undefinedInstance()));
                }
            } else {
                // Covers non-200 responses and a null response; for a null response the errorBody
                // call throws, the Throwable catch absorbs it, and the same undefined pair is
                // returned.
                try {
                    String errorResponse = apiBusModelResponse.errorBody().string();
                    APIErrorResponseModel errorResponseModel = new Gson().fromJson(errorResponse, APIErrorResponseModel.class);
                    errorResponseModel.toString();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Throwable e) {
                }

                return Observable.just(new Pair<>(BusModel.undefinedInstance(), SchoolModel.undefinedInstance()));
            }
        });
    }

    /**
     * Fetches the driver's selected route from the server and stores its bus, school and route locally.
     */
    @RxLogObservable
    public Observable<android.support.v4.util.Pair<BusModel, RouteEntity>> createSelectedRouteObservable() {
        // Uses the token stored at construction.
        Observable<Response<APIDriverRouteModel>> driverRouteObservable = API.getInstance().driverSelectedRoute(authToken);

        return driverRouteObservable.flatMap(apiDriverRouteModelResponse -> {
            // A null response or a null body falls through to the undefined pair at the end of
            // this lambda.
            if (apiDriverRouteModelResponse != null) {
                APIDriverRouteModel apiDriverRouteModel = apiDriverRouteModelResponse.body();
                if (apiDriverRouteModel != null) {
                    double busId = apiDriverRouteModel.getBusId();
                    double routeId = apiDriverRouteModel.getRouteId();
                    String status = apiDriverRouteModel.getRouteStatus();
                    String date = apiDriverRouteModel.getRouteStartedDate();
                    // Both ids must be positive, so busId 3 with routeId 0 makes no further
                    // requests and yields the undefined pair.
                    if ((busId > 0) && (routeId > 0)) {
                        // Each source gets its own new thread, so the bus chain and the route
                        // download run concurrently; zip waits for one item from each.
                        Observable<Pair<BusModel, SchoolModel>> busObservableWithSchoolData = busSchoolObserver(busId, authToken)
                                .subscribeOn(Schedulers.newThread())
                                .observeOn(AndroidSchedulers.mainThread());
                        Observable<Response<JsonObject>> routeJsonObservable = API.getInstance().getRouteJsonString(String.valueOf((int) routeId), authToken)
                                .subscribeOn(Schedulers.newThread())
                                .observeOn(AndroidSchedulers.mainThread());

                        // Bus and school are saved before the route response is checked, so they
                        // stay stored even when the route download fails.
                        return Observable.zip(busObservableWithSchoolData, routeJsonObservable, (busSchoolPair, responseJsonRouteFileModel) -> {
                            if (busSchoolPair != null) {
                                BusModel bus = busSchoolPair.first;
                                SchoolModel school = busSchoolPair.second;
                                if (bus != null) {
                                    // Undefined placeholders are never written to the
                                    // repositories.
                                    if (bus.getId() != BusModel.BUS_UNDEFINED_ID) {
                                        BusRepository busRepository = new BusRepository();
                                        busRepository.add(bus);
                                    }
                                }
                                if (school != null) {
                                    if (school.getId() != SchoolModel.SCHOOL_UNDEFINED_ID) {
                                        SchoolsRepository schoolsRepository = new SchoolsRepository();
                                        schoolsRepository.add(school);
                                    }
                                }

                                // Only a 200 response with a JSON body produces a stored route;
                                // anything else returns the undefined pair even if the bus was
                                // saved.
                                if ((responseJsonRouteFileModel != null) && (responseJsonRouteFileModel.code() == 200)) {
                                    JsonObject jsonObject = responseJsonRouteFileModel.body();
                                    if (jsonObject != null) {
                                        // The route JSON is re-serialized to a string and stored
                                        // as the entity's file content.
                                        String file = jsonObject.toString();

                                        // Ids are truncated to int for storage, so routeId 12.0
                                        // becomes 12.
                                        RouteEntity routeEntity = new RouteEntity((int) routeId, file, (int) busId, status, date);
                                        RouteRepository routeRepository = new RouteRepository();
                                        routeRepository.add(routeEntity);
                                        // Returns the bus from the zipped pair, which is the
                                        // undefined bus if the bus lookup failed, alongside the
                                        // saved route.
                                        return new android.support.v4.util.Pair<>(bus, routeEntity);
                                    }
                                }
                            }

                            return new android.support.v4.util.Pair<>(BusModel.undefinedInstance(), RouteEntity.undefinedInstance());
                        });
                    }
                }
            }

            // Reached when the response or its body is null, or when either id is not positive.
            return Observable.just(new android.support.v4.util.Pair<>(BusModel.undefinedInstance(), RouteEntity.undefinedInstance()));
        });
    }

}
