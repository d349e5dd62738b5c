// Stand-in for React Native (react-android can't run here): only what this app and react-native-splash-screen call; it runs no JS.
package com.facebook.react;

import android.app.Activity;
import android.os.Bundle;

public abstract class ReactActivityDelegate {
    private final Activity mActivity;
    private final String mMainComponentName;

    public ReactActivityDelegate(Activity activity, String mainComponentName) {
        mActivity = activity;
        mMainComponentName = mainComponentName;
    }

    protected void onCreate(Bundle savedInstanceState) {
        // This only logs through the manager; React Native instead creates a root view and runs
        // the JS.
        getReactInstanceManager().startApplication(mMainComponentName, mActivity);
    }

    protected abstract ReactNativeHost getReactNativeHost();

    public ReactInstanceManager getReactInstanceManager() {
        return getReactNativeHost().getReactInstanceManager();
    }
}
