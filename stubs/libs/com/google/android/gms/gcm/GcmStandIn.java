// Stand-in for Google's push service (a host service, not rebuildable): delivers a message to the app that registered a token.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.google.android.gms.iid.InstanceID;

import java.util.List;
import java.util.Map;

public final class GcmStandIn {

    private GcmStandIn() {
    }

    /**
     * Sends data, as the push service would, to the app's GcmListenerService subclass (the service
     * whose intent filter takes com.google.android.c2dm.intent.RECEIVE), if token is one the app
     * registered through InstanceID. Answers whether it was delivered.
     */
    public static boolean deliver(Context context, String token, Map<String, String> data) {
        String from = null;
        for (Map.Entry<String, ?> entry : context.getSharedPreferences(InstanceID.STORE, Context.MODE_PRIVATE).getAll().entrySet()) {
            if (token != null && token.equals(entry.getValue())) {
                from = entry.getKey().substring(0, entry.getKey().lastIndexOf('|'));
            }
        }
        Intent intent = new Intent(GcmListenerService.ACTION_RECEIVE).setPackage(context.getPackageName());
        List<ResolveInfo> services = context.getPackageManager().queryIntentServices(intent, 0);
        if (from == null || services.isEmpty()) {
            return false;
        }
        intent.setClassName(context.getPackageName(), services.get(0).serviceInfo.name);
        intent.putExtra("from", from);
        for (Map.Entry<String, String> entry : data.entrySet()) {
            intent.putExtra(entry.getKey(), entry.getValue());
        }
        return context.startService(intent) != null;
    }
}
