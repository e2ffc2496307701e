/*
 * Asks the API to start or finish a route and emits the reply body. The body is emitted only on a
 * 200 reply; a null or non-200 reply emits null. The route id, the auth token and the action are
 * fixed at construction.
 */
package com.dralaza.ourschoolbus.domain.interactor.routes;

import com.fernandocejas.frodo.annotation.RxLogObservable;
import com.dralaza.ourschoolbus.data.network.API;
import com.dralaza.ourschoolbus.data.network.model.ApiRouteStatusChangeModel;
import com.dralaza.ourschoolbus.domain.interactor.UseCase;

import rx.Observable;

public class ChangeRouteStatusUseCase extends UseCase {

  private RouteAction action;
  private int routeId;
  private String authToken;

  public ChangeRouteStatusUseCase(String authToken, int routeId, RouteAction action) {
    this.action = action;
    this.routeId = routeId;
    this.authToken = authToken;
  }

  @Override
  protected Observable buildUseCaseObservable() {
    // Only actionStart sends "start"; every other value, null included, sends "finish".
    return action == RouteAction.actionStart ? observableToChangeRouteStatus(routeId, "start", authToken) : observableToChangeRouteStatus(routeId, "finish", authToken);
  }

  @RxLogObservable
  private Observable<ApiRouteStatusChangeModel> observableToChangeRouteStatus(int routeId, String action, String authToken) {
    return API.getInstance()
      .changeRouteStatus(String.valueOf(routeId), action, authToken).map(response -> {
        // Stays null unless the response is present and returned 200.
        ApiRouteStatusChangeModel result = null;
        if (response != null) {
          if (response.code() == 200) {
            result = response.body();
          }
        }
        return result;
      });
  }

  public enum RouteAction {
    actionStart, actionFinish
  }
}
