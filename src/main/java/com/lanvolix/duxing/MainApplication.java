/*
 * Application subclass whose onCreate only calls super; initializeFlipper takes a context and an
 * instance manager but has an empty body.
 */
package com.lanvolix.duxing;

import android.app.Application;
import android.content.Context;

import com.facebook.react.ReactInstanceManager;

public class MainApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

    }

    private static void initializeFlipper(
        Context context, ReactInstanceManager reactInstanceManager) {
    }
}
