/*
 * Fetches a route by id with a given auth token and maps it into a RouteModel. On a 200 reply, the
 * body, the route id and the fixed label "start" go to RouteModelMapper. A null response or a
 * non-200 reply emits RouteModel.undefinedInstance() instead of an error. The route id is also
 * used as the string path value.
 */
package com.dralaza.ourschoolbus.domain.interactor.routes;

import com.google.gson.Gson;
import com.dralaza.ourschoolbus.data.network.API;
import com.dralaza.ourschoolbus.domain.interactor.UseCase;
import com.dralaza.ourschoolbus.domain.mapper.RouteModelMapper;
import com.dralaza.ourschoolbus.domain.model.RouteModel;
import com.dralaza.ourschoolbus.models.APIErrorResponseModel;
import com.dralaza.ourschoolbus.models.APIGoogleRouteModel;

import java.io.IOException;

import rx.Observable;

public class GetRouteByIdUseCase extends UseCase{
  private String authToken;
  private int routeId;

  public GetRouteByIdUseCase(String authToken, int routeId) {
    this.authToken = authToken;
    this.routeId = routeId;
  }

  @Override
  protected Observable buildUseCaseObservable() {
    return routeObserver();
  }
  public Observable<RouteModel> routeObserver() {

   return API.getInstance().getRouteById(String.valueOf(routeId), authToken).map(response -> {
      RouteModel routeModel = null;
      if (response != null ) {
        if (response.code() == 200) {
          APIGoogleRouteModel apiGoogleRouteModel = response.body();
          // The route id is passed in from this use case, not read from the body, along with the
          // fixed label "start".
          routeModel = new RouteModelMapper().routeFromApiModel(routeId, apiGoogleRouteModel, "start");
        } else {
          // On a non-200 reply the error body is parsed with Gson. An IOException or any other
          // throwable still yields the undefined route.
          try {
            Gson gson = new Gson();
            APIErrorResponseModel errorResponse = gson.fromJson(response.errorBody().string(), APIErrorResponseModel.class);
            errorResponse.toString();
            routeModel = RouteModel.undefinedInstance();
          } catch (IOException e) {
            e.printStackTrace();
            routeModel = RouteModel.undefinedInstance();
          } catch (Throwable e) {
            routeModel = RouteModel.undefinedInstance();
            // Returns early with the same value that falling through would return.
            return routeModel;
          }
        }

      } else {
        // A null response also maps to the undefined route.
        routeModel = RouteModel.undefinedInstance();
      }
      return routeModel;
    });
  }
}
