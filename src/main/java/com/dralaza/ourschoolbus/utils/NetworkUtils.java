/*
 * Reports whether an active network is connected and builds authenticated image URLs, with
 * getPhotoById reading the stored auth token through a new DataManager on each call.
 */
package com.dralaza.ourschoolbus.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.dralaza.ourschoolbus.data.DataManager;

public class NetworkUtils
{
    public static boolean isOnline(Context context) {
        ConnectivityManager cm =
                (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo netInfo = cm.getActiveNetworkInfo();

        // A null active network counts as offline.
        return (netInfo != null && netInfo.isConnected());
    }

    public static Uri getPhotoById(Context context, String fileId, String size) {
        DataManager dataManager =  new DataManager(context);
        String apiToken = dataManager.getAuthToken();
        // The host comes from the ourschoolbus.image_host system property or its default, and the
        // token is sent as the api_token query parameter.
        return Uri.parse(System.getProperty("ourschoolbus.image_host", "https://transit-app.example") + "/api/v1/image/" + fileId + "/" + size + "?api_token=" + apiToken);
    }
}
