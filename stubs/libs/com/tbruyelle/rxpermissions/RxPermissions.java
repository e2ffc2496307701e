// Stand-in for RxPermissions (com.tbruyelle.rxpermissions, RxJava 1 line): asks the system through a headless fragment.
package com.tbruyelle.rxpermissions;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;

import rx.Observable;
import rx.Subscriber;

public class RxPermissions {

    private static final String FRAGMENT_TAG = "RxPermissionsStandIn";
    private static final int REQUEST_CODE = 42;

    private final Context context;

    private RxPermissions(Context context) {
        this.context = context;
    }

    /** From an Activity the user is asked; from any other context the current state answers. */
    public static RxPermissions getInstance(Context context) {
        // A new object on each call, holding the given context itself; the library's getInstance
        // keeps a single instance for the whole app.
        return new RxPermissions(context);
    }

    /** Emits true once every permission is granted, false otherwise, then completes. */
    public Observable<Boolean> request(final String... permissions) {
        return Observable.create(subscriber -> {
            // A context that is not an Activity gets the current state without a prompt, whereas
            // the library asks from any context through its own activity.
            if (isGranted(context, permissions) || !(context instanceof Activity)) {
                deliver(subscriber, isGranted(context, permissions));
            } else if (context instanceof FragmentActivity) {
                SupportRequest fragment = new SupportRequest();
                fragment.permissions = permissions;
                fragment.subscriber = subscriber;
                ((FragmentActivity) context).getSupportFragmentManager().beginTransaction()
                        .add(fragment, FRAGMENT_TAG).commitAllowingStateLoss();
            } else {
                FrameworkRequest fragment = new FrameworkRequest();
                fragment.permissions = permissions;
                fragment.subscriber = subscriber;
                ((Activity) context).getFragmentManager().beginTransaction()
                        .add(fragment, FRAGMENT_TAG).commitAllowingStateLoss();
            }
        });
    }

    static boolean isGranted(Context context, String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    static boolean allGranted(int[] grantResults) {
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return grantResults.length > 0;
    }

    static void deliver(Subscriber<? super Boolean> subscriber, boolean granted) {
        if (subscriber != null && !subscriber.isUnsubscribed()) {
            subscriber.onNext(granted);
            subscriber.onCompleted();
        }
    }

    /** Headless support fragment: asks once it is attached, answers and removes itself. */
    public static class SupportRequest extends android.support.v4.app.Fragment {
        String[] permissions;
        Subscriber<? super Boolean> subscriber;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (permissions == null) {
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            } else {
                requestPermissions(permissions, REQUEST_CODE);
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] names, int[] grantResults) {
            deliver(subscriber, allGranted(grantResults));
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }

    /** The same for a plain Activity, through the framework's fragments. */
    public static class FrameworkRequest extends android.app.Fragment {
        String[] permissions;
        Subscriber<? super Boolean> subscriber;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (permissions == null) {
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            } else {
                requestPermissions(permissions, REQUEST_CODE);
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] names, int[] grantResults) {
            deliver(subscriber, allGranted(grantResults));
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
