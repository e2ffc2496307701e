/*
 * Checks a Retrofit response and, when the server answers with the unauthorized status, ends the
 * signed-in session instead of passing the response on. It posts a bus event, calls remove(null)
 * on six repositories, clears the DataManager and opens the login screen as a fresh task. Any
 * other response is returned unchanged.
 */
package com.dralaza.ourschoolbus.data.network.module;

import android.content.Context;
import android.content.Intent;

import com.dralaza.ourschoolbus.data.DataManager;
import com.dralaza.ourschoolbus.data.network.ApiConstants;
import com.dralaza.ourschoolbus.data.network.module.interfaces.IErrorsControllerModule;
import com.dralaza.ourschoolbus.data.repository.BusLocationRepository;
import com.dralaza.ourschoolbus.data.repository.BusRepository;
import com.dralaza.ourschoolbus.data.repository.DriverRepository;
import com.dralaza.ourschoolbus.data.repository.RouteRepository;
import com.dralaza.ourschoolbus.data.repository.SchoolsRepository;
import com.dralaza.ourschoolbus.data.repository.StudentRepository;
import com.dralaza.ourschoolbus.presentation.views.activities.LoginActivity_;
import com.dralaza.ourschoolbus.rxbus.RxBus;
import com.dralaza.ourschoolbus.rxbus.events.BaseEvent;

import retrofit2.Response;

public class ErrorsControllerModule implements IErrorsControllerModule
{
    /**
     * Used both to build the DataManager and to launch the login screen, so it has to stay usable
     * for as long as this module handles responses.
     */
    private Context context;

    public ErrorsControllerModule(Context context)
    {
        this.context = context;
    }

    @Override
    public Response responseControl(Response response)
    {
        // Unauthorized: wipe local data and send the user back to login
        if (response.code() == ApiConstants.ApiStatuses.STATUS_UNAUTHORIZED)
        {
            RxBus.instanceOf().post(new BaseEvent<>(27));
            new StudentRepository().remove(null);
            new BusRepository().remove(null);
            new DriverRepository().remove(null);
            new BusLocationRepository().remove(null);
            new RouteRepository().remove(null);
            new SchoolsRepository().remove(null);

            new DataManager(context).clearData();
            // NEW_TASK is required when the context may not be an Activity, and CLEAR_TASK drops
            // the existing back stack, so Back cannot return to signed-in screens.
            LoginActivity_.intent(context).flags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_CLEAR_TASK).start();
            // Null tells the caller that the response was consumed here, so callers must check for
            // null before reading a body.
            return null;
        }
        return response;
    }
}
