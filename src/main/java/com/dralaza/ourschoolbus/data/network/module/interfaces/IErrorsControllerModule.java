/*
 * Contract for checking a Retrofit response, which returns either the response or null.
 */
package com.dralaza.ourschoolbus.data.network.module.interfaces;

import retrofit2.Response;

public interface IErrorsControllerModule
{
    Response responseControl(Response response);
}
