package com.dralaza.ourschoolbus.services.location;

import android.content.Context;

import org.androidannotations.api.builder.ServiceIntentBuilder;

public final class MainLocationService_
    extends MainLocationService
{


    /**
     * Intents built here name MainLocationService_ itself, so starting one runs this subclass
     * rather than MainLocationService.
     */
    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    public static class IntentBuilder_
        extends ServiceIntentBuilder<IntentBuilder_>
    {

        public IntentBuilder_(Context context) {
            super(context, MainLocationService_.class);
        }

    }

}
