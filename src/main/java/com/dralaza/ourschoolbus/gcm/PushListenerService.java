/*
 * Turns each incoming push into app reactions in two passes on the main thread. dispatch maps the
 * "event" field to a resync through SynchronizationEventHelper or to an RxBus post. show then
 * raises either a notification or a message dialog. The two run as nested main-looper posts, so
 * show waits for whatever dispatch queued. A push can take both paths, such as a student approval
 * that also carries the student code.
 */
package com.dralaza.ourschoolbus.gcm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.NotificationCompat;

import com.dralaza.ourschoolbus.R;
import com.dralaza.ourschoolbus.constants.Constants;
import com.dralaza.ourschoolbus.presentation.views.activities.LoginActivity_;
import com.dralaza.ourschoolbus.presentation.views.activities.PushDialogActivity_;
import com.dralaza.ourschoolbus.rxbus.RxBus;
import com.dralaza.ourschoolbus.rxbus.events.BaseEvent;
import com.dralaza.ourschoolbus.rxbus.events.StudentApprovedEvent;
import com.dralaza.ourschoolbus.utils.helper.SynchronizationEventHelper;
import com.google.android.gms.gcm.GcmListenerService;

/**
 * Receives the server's pushes: each one's "event" names what to resync (SynchronizationEventHelper)
 * or what to tell the screens; its "message" is shown in a dialog. A push that carries the driver's
 * phone or an approved student's code becomes a notification whose tap opens the app through the
 * login screen with the push's fields, which forwards them to the map screen.
 */
public class PushListenerService extends GcmListenerService {

    /**
     * GcmListenerService calls this off the main thread, so all work is moved to the main looper.
     */
    @Override
    public void onMessageReceived(String from, Bundle data) {
        Context app = getApplicationContext();
        Handler main = new Handler(Looper.getMainLooper());
        // The screens come after what the event posted: a logout's login screen clears the task.
        main.post(() -> {
            dispatch(app, data);
            // Posting again puts show behind every message that dispatch queued while it ran;
            // calling show directly would put the notification or dialog ahead of them.
            main.post(() -> show(app, data));
        });
    }

    private static void dispatch(Context context, Bundle data) {
        // A push without "event" gives null, and switching on a null String throws; String.valueOf
        // turns it into the text "null", so the switch does not throw. An event that matches no
        // case does nothing here.
        switch (String.valueOf(data.getString("event"))) {
            case Constants.STUDENT_UPDATE_EVENT: SynchronizationEventHelper.studentUpdate(context); break;
            case Constants.STUDENT_APPROVED_EVENT:
                // An approval only notifies listening screens through RxBus, and the code and name
                // are null when the push lacks them.
                RxBus.instanceOf().post(new BaseEvent<>(28, new StudentApprovedEvent(
                        data.getString(Constants.STUDENT_CODE_KEY), data.getString(Constants.STUDENT_NAME_KEY))));
                break;
            case Constants.STUDENT_REJECTED_EVENT: SynchronizationEventHelper.studentRejected(context); break;
            case Constants.BUS_UPDATE_EVENT:
            case Constants.BUS_BIND_EVENT:
            case Constants.BUS_UNBIND_EVENT: SynchronizationEventHelper.busUpdate(context); break;
            // bus_id must be a decimal integer string: "12" gives 12, while a missing or
            // non-numeric value makes parseInt throw NumberFormatException on the main thread.
            case Constants.BUS_DELETE_EVENT: SynchronizationEventHelper.busDelete(context, Integer.parseInt(data.getString("bus_id"))); break;
            case Constants.ROUTE_UPDATE_EVENT:
            case Constants.ROUTE_DELETE_EVENT: SynchronizationEventHelper.routeUpdate(context); break;
            case Constants.PROFILE_UPDATE_EVENT: SynchronizationEventHelper.profileUpdate(context); break;
            case Constants.PROFILE_DELETED_EVENT:
            // A deleted profile ends the session in the same way as a logout.
            case Constants.LOGOUT_EVENT: SynchronizationEventHelper.logout(context); break;
            case Constants.SOCKET_RECONNECT_EVENT: SynchronizationEventHelper.reconnectToSocket(); break;
        }
    }

    private static void show(Context context, Bundle data) {
        // The notification path is taken whenever either key is present, even when message is
        // null, in which case the notification has no text. Otherwise a message alone opens the
        // dialog, and a push with neither shows nothing.
        if (data.containsKey(Constants.DRIVER_PHONE_KEY) || data.containsKey(Constants.STUDENT_CODE_KEY)) {
            // FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a service context.
            // putExtras copies every push field into the intent so the login screen can forward
            // them.
            Intent open = LoginActivity_.intent(context).flags(Intent.FLAG_ACTIVITY_NEW_TASK).get().putExtras(data);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
            builder.setSmallIcon(R.drawable.school_bus_logo).setContentTitle(context.getString(R.string.app_name))
                    .setContentText(data.getString("message")).setAutoCancel(true)
                    .setContentIntent(PendingIntent.getActivity(context, 0, open, PendingIntent.FLAG_UPDATE_CURRENT));
            ((NotificationManager) context.getSystemService(NOTIFICATION_SERVICE)).notify(Constants.TAG_GCM, 0, builder.build());
        } else if (data.getString("message") != null) {
            // The dialog receives only the message text; the other push fields are not passed on.
            PushDialogActivity_.intent(context).flags(Intent.FLAG_ACTIVITY_NEW_TASK).message(data.getString("message")).start();
        }
    }
}
