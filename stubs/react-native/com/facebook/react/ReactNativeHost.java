// Stand-in for React Native (react-android can't run here): only what this app and react-native-splash-screen call; it runs no JS.
package com.facebook.react;

import android.app.Application;

import java.util.List;

public abstract class ReactNativeHost {
    private final Application mApplication;
    private ReactInstanceManager mReactInstanceManager;

    protected ReactNativeHost(Application application) {
        mApplication = application;
    }

    public abstract boolean getUseDeveloperSupport();

    protected abstract List<ReactPackage> getPackages();

    protected abstract String getJSMainModuleName();

    /** The bundle file to load, or null for the one in the APK's assets. */
    protected abstract String getJSBundleFile();

    public ReactInstanceManager getReactInstanceManager() {
        if (mReactInstanceManager == null) {
            // getUseDeveloperSupport and getJSMainModuleName are ignored here; React Native uses
            // them to load from the packager in developer mode.
            String bundle = getJSBundleFile();
            mReactInstanceManager = new ReactInstanceManager(mApplication,
                    bundle != null ? bundle : "assets://index.android.bundle", getPackages());
        }
        return mReactInstanceManager;
    }
}
