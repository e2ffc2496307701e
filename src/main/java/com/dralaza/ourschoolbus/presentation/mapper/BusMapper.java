package com.dralaza.ourschoolbus.presentation.mapper;

import com.dralaza.ourschoolbus.domain.model.BusModel;
import com.dralaza.ourschoolbus.models.APIBusModel;
import com.dralaza.ourschoolbus.presentation.model.Bus;

/**
 * Static conversions between the domain, presentation and API bus models.
 */
public class BusMapper {

    /**
     * Convert {@link BusModel} to {@link Bus}
     *
     * @param  busModel {@link BusModel} input object
     *
     * @return {@link Bus} obtained object
     */
    public static Bus convertFromDomainModel( BusModel busModel ){

        Bus outBus = null;

        // A null domain model or one with the undefined id yields null, not an empty Bus.
        if ( busModel != null && busModel.getId() != BusModel.BUS_UNDEFINED_ID ) {

            outBus = new Bus();

            outBus.setId(busModel.getId());
            outBus.setRouteId( busModel.getRouteId() );
            outBus.setTitle(busModel.getTitle());
            outBus.setNumber(busModel.getNumber());
            outBus.setDriverId(busModel.getDriverId());
            outBus.setSchoolId(busModel.getSchoolId());

        }

        return outBus;

    }

    /**
     * Convert {@link Bus} to {@link BusModel}
     *
     * @param  bus {@link Bus} input object
     *
     * @return {@link BusModel} obtained object, undefined instance if input is null
     */
    public static BusModel convertToDomainModel( Bus bus ) {
        // Unlike the other conversions, this one never returns null; a null Bus maps to the
        // undefined instance.
        BusModel outBusModel;
        if ( bus == null ){
            outBusModel = BusModel.undefinedInstance();
        }else{
            outBusModel = new BusModel();
            outBusModel.setId( bus.getId() );
            outBusModel.setTitle( bus.getTitle() );
            outBusModel.setNumber( bus.getNumber() );
            outBusModel.setRouteId( bus.getRouteId() );
            outBusModel.setSchoolId( bus.getSchoolId() );
            outBusModel.setDriverId( bus.getDriverId() );
        }
        return outBusModel;
    }

    /**
     * Convert {@link APIBusModel} to {@link Bus}
     *
     * @param  apiBusModel {@link APIBusModel} input object
     *
     * @return {@link Bus} obtained object
     */
    public static Bus convertFromApiModel( APIBusModel apiBusModel ) {

        Bus outBus = null;

        // The API gives ids as strings; a null id yields null, and a non-numeric id makes
        // Integer.valueOf throw NumberFormatException.
        if (apiBusModel != null && apiBusModel.getId() != null) {

            outBus = new Bus();

            outBus.setId(Integer.valueOf(apiBusModel.getId()));
            outBus.setTitle(apiBusModel.getBusTitle());
            outBus.setNumber(apiBusModel.getBusNumber());
            // Missing driver, school or route ids all become BUS_UNDEFINED_ID.
            outBus.setDriverId(apiBusModel.getDriverId() == null ? BusModel.BUS_UNDEFINED_ID : Integer.valueOf(apiBusModel.getDriverId()));
            outBus.setSchoolId(apiBusModel.getSchoolId() == null ? BusModel.BUS_UNDEFINED_ID : Integer.valueOf(apiBusModel.getSchoolId()));
            outBus.setRouteId( apiBusModel.getRouteId() == null ? BusModel.BUS_UNDEFINED_ID : Integer.valueOf( apiBusModel.getRouteId() ) );
        }

        return outBus;
    }

}
