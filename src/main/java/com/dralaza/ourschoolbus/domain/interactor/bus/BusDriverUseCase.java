/*
 * Loads one bus by id and then its assigned driver, and emits them together as a Pair of BusModel
 * and DriverModel. The first request's reply is handled inside flatMap. A second request for the
 * driver is chained only when the mapped bus carries a positive driver id. Null, empty or non-200
 * replies do not error the stream. They substitute undefined instances instead, so the subscriber
 * still gets a pair. The bus model is kept whenever only the driver lookup fails.
 */
package com.dralaza.ourschoolbus.domain.interactor.bus;

import android.content.Context;
import android.util.Pair;

import com.fernandocejas.frodo.annotation.RxLogObservable;
import com.google.gson.Gson;
import com.dralaza.ourschoolbus.data.DataManager;
import com.dralaza.ourschoolbus.data.network.API;
import com.dralaza.ourschoolbus.data.network.model.ApiDriverModel;
import com.dralaza.ourschoolbus.domain.interactor.UseCase;
import com.dralaza.ourschoolbus.domain.mapper.BusMapper;
import com.dralaza.ourschoolbus.domain.mapper.DriverMapper;
import com.dralaza.ourschoolbus.domain.model.BusModel;
import com.dralaza.ourschoolbus.domain.model.DriverModel;
import com.dralaza.ourschoolbus.models.APIBusModel;
import com.dralaza.ourschoolbus.models.APIErrorResponseModel;

import java.io.IOException;

import retrofit2.Response;

import rx.Observable;
import rx.functions.Func1;

/**
 * Use case that combines two API calls, bus then driver, into one emitted pair.
 */
public class BusDriverUseCase extends UseCase {
  /**
   * Sent as a string path value, e.g. 12 becomes "12".
   */
  private int busId;
  private DataManager dataManager;

  public BusDriverUseCase(Context context, int busId) {
    this.busId = busId;
    // Supplies the auth token that is read for both the bus and the driver request.
    dataManager = new DataManager(context);
  }

  @Override
  protected Observable buildUseCaseObservable() {
    return busDriverObserver();
  }
  @RxLogObservable
  public Observable<Pair<BusModel, DriverModel>> busDriverObserver() {

    // The bus request's token is read when the observable is built; the driver request's token is
    // read later, when the bus reply arrives.
    return API.getInstance().getBusById(String.valueOf(busId), dataManager.getAuthToken()).flatMap(new Func1<Response<APIBusModel>, Observable<Pair<BusModel, DriverModel>>>() {
      @Override
      public Observable<Pair<BusModel, DriverModel>> call(Response<APIBusModel> response) {
        // Starts as null; every branch below assigns it or returns before it is emitted.
        Pair<BusModel, DriverModel> pair = null;
        if (response != null) {
          if (response.code() == 200) {
            APIBusModel apiBusModel = response.body();
            if (apiBusModel != null) {
              BusModel busModel = BusMapper.busConvertedFromApiModel(apiBusModel);

              // A driver id of 0 or below counts as no driver and skips the second request. For
              // example, driver id 7 requests "7", while 0 emits the bus with an undefined driver
              // right away.
              return (busModel.getDriverId() > 0 ? API.getInstance().getDriverById(String.valueOf(busModel.getDriverId()), dataManager.getAuthToken()).map(new Func1<Response<ApiDriverModel>, Pair<BusModel, DriverModel>>() {
                @Override
                public Pair<BusModel, DriverModel> call(Response<ApiDriverModel> httpResult) {
                  // A null driver response or a 200 reply with no body keeps the loaded bus with an
                  // undefined driver.
                  Pair<BusModel, DriverModel> pair = new Pair<BusModel, DriverModel>(busModel, DriverModel.undefinedInstance());
                  if (httpResult != null) {
                    if (httpResult.code() == 200) {
                      ApiDriverModel apiDriverModel = httpResult.body();
                      if (apiDriverModel != null) {
                        // The mapper gets the driver id from the bus model together with the API
                        // body.
                        pair = new Pair<BusModel, DriverModel>(busModel, DriverMapper.driverConvertedFromApiModel(busModel.getDriverId(), apiDriverModel));
                      }
                    } else {
                      // On a non-200 driver reply the error body is parsed with Gson. Whatever
                      // happens during parsing, the result is still the loaded bus with an
                      // undefined driver.
                      try {
                        Gson gson = new Gson();
                        APIErrorResponseModel errorResponse = gson.fromJson(httpResult.errorBody().string(), APIErrorResponseModel.class);
                        errorResponse.toString();
                        pair = new Pair<BusModel, DriverModel>(busModel, DriverModel.undefinedInstance());
                      } catch (IOException e) {
                        e.printStackTrace();
                        pair = new Pair<BusModel, DriverModel>(busModel, DriverModel.undefinedInstance());
                      } catch (Throwable e) {
                        pair = new Pair<BusModel, DriverModel>(busModel, DriverModel.undefinedInstance());
                      }
                    }

                  }
                  return pair;
                }
              }) : Observable.just(new Pair<BusModel, DriverModel>(busModel, DriverModel.undefinedInstance())));
            }
            // Reached on a 200 reply with no body, so both sides of the pair are undefined.
            return Observable.just(new Pair<BusModel, DriverModel>(BusModel.undefinedInstance(), DriverModel.undefinedInstance()));
          } else {
            // On a non-200 bus reply the error body is parsed. Every outcome, including a thrown
            // exception, yields undefined bus and driver.
            try {
              Gson gson = new Gson();
              APIErrorResponseModel errorResponse = gson.fromJson(response.errorBody().string(), APIErrorResponseModel.class);
              errorResponse.toString();
              pair = new Pair<BusModel, DriverModel>(BusModel.undefinedInstance(), DriverModel.undefinedInstance());
            } catch (IOException e) {
              e.printStackTrace();
              pair = new Pair<BusModel, DriverModel>(BusModel.undefinedInstance(), DriverModel.undefinedInstance());
            } catch (Throwable e) {
              pair = new Pair<BusModel, DriverModel>(BusModel.undefinedInstance(), DriverModel.undefinedInstance());
              // Returns early, with the same pair that falling through would emit.
              return Observable.just(pair);
            }
          }
        } else {
          // A null bus response also yields an undefined pair.
          pair = new Pair<BusModel, DriverModel>(BusModel.undefinedInstance(), DriverModel.undefinedInstance());
        }
        return Observable.just(pair);
      }
    });
  }
}
