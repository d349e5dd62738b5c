// Stand-in for React Native (react-android can't run here): only what this app and react-native-splash-screen call; it runs no JS.
package com.facebook.react;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import com.facebook.react.bridge.ReactApplicationContext;

import java.util.List;

public class ReactInstanceManager {
    private final ReactApplicationContext mContext;
    private final String mJSBundle;

    ReactInstanceManager(Application application, String jsBundle, List<ReactPackage> packages) {
        mContext = new ReactApplicationContext(application);
        mJSBundle = jsBundle;
        for (ReactPackage reactPackage : packages) {
            mContext.addNativeModules(reactPackage.createNativeModules(mContext));
        }
    }

    /** Where React Native would run the bundle and mount the component: here it logs what it was given. */
    void startApplication(String mainComponentName, Activity activity) {
        mContext.setCurrentActivity(activity);
        Log.i("ReactNative", "running " + mainComponentName + " from " + mJSBundle
                + " with modules " + mContext.getNativeModuleNames());
    }

    /**
     * The context exists from the start here, while React Native's getCurrentReactContext gives
     * null until the bundle has loaded.
     */
    public ReactApplicationContext getCurrentReactContext() {
        return mContext;
    }
}
