/*
 * Turns a socket LocationHistory into a list with one BusLocationModel per bus that has locations.
 * For each bus, its socket locations are mapped to domain models and added to one shared
 * BusLocationRepository. That repository is then queried with a limit of 1 through a
 * LocationForBusSpecification for the bus id. The collected list is emitted once as a single-item
 * Observable.
 */
package com.dralaza.ourschoolbus.domain.interactor.bus;

import com.dralaza.ourschoolbus.data.repository.BusLocationRepository;
import com.dralaza.ourschoolbus.data.repository.specification.impl.LocationForBusSpecification;
import com.dralaza.ourschoolbus.domain.interactor.UseCase;
import com.dralaza.ourschoolbus.domain.mapper.BusMapper;
import com.dralaza.ourschoolbus.domain.model.BusLocationModel;
import com.dralaza.ourschoolbus.sockets.BusLocation;
import com.dralaza.ourschoolbus.sockets.Location;
import com.dralaza.ourschoolbus.sockets.models.LocationHistory;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;

public class BusHistoryUseCase extends UseCase {
  private LocationHistory history;

  public BusHistoryUseCase(LocationHistory history) {
    this.history = history;
  }

  @Override
  protected Observable<List<BusLocationModel>> buildUseCaseObservable() {
    List<BusLocationModel> busLastLocations = new ArrayList<>();
    BusLocationRepository busLocationRepository = new BusLocationRepository();
    busLocationRepository.remove(null);

    // A null history or a null bus-location list emits an empty list.
    if (history != null && history.getBusLocations() != null) {
      List<BusLocation> busLocationList = history.getBusLocations();
      for (BusLocation busLocation : busLocationList) {
        List<Location> locationList = busLocation.getLocations();
        // Buses with no locations are skipped, so the result can be shorter than the number of
        // buses.
        if (!locationList.isEmpty()) {
          List<BusLocationModel> domainLocationsList = new ArrayList<>();
          for (Location location : locationList) {
            BusLocationModel busLocationModel = BusMapper.busLocationConvertedFromSocketModel(location);
            domainLocationsList.add(busLocationModel);
          }
          busLocationRepository.addAll(domainLocationsList);
          // Set before every query so that querySingle works with a limit of 1.
          busLocationRepository.queryLimit = 1;
          // The repository keeps the locations added for earlier buses too, so the query must
          // filter by this bus id.
          BusLocationModel lastLocation = busLocationRepository.querySingle(new LocationForBusSpecification(busLocation.getBusId()));
          busLastLocations.add(lastLocation);
        }
      }
      return Observable.just(busLastLocations);
    } else {
      return Observable.just(busLastLocations);
    }
  }
}
