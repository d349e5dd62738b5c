/*
 * Supplies the React Native host for RNDynamicActivity and decides where the JavaScript bundle is
 * loaded from. onCreate copies the useAssets intent extra into a field before the base delegate
 * builds its host. The lazily created host then serves a downloaded bundle under the app's files
 * directory only when that file exists and useAssets is false. Otherwise getJSBundleFile returns
 * null and the host falls back to the bundle packaged in the APK.
 */
package com.lanvolix.duxing;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.facebook.react.ReactActivityDelegate;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;

import java.io.File;
import java.util.List;

public class DispatchDelegate extends ReactActivityDelegate {
    private Activity activity;
    private String bundleName;
    private boolean useAssets;
    private ReactNativeHost reactNativeHost;

    public DispatchDelegate(Activity context, String mainComponentName) {
        super(context, mainComponentName);
        this.activity = context;
        this.bundleName = mainComponentName;
    }

    public void setUseAssets(boolean useAssets) {
        this.useAssets = useAssets;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate because the base class creates the React instance there, and
        // that reads useAssets through getJSBundleFile. A missing extra counts as true, and this
        // also overrides any value given earlier to setUseAssets.
        useAssets = activity.getIntent().getBooleanExtra("useAssets", true);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected ReactNativeHost getReactNativeHost() {
        // Cached so that every call returns the same host and its single instance manager.
        if(reactNativeHost != null) {
            return reactNativeHost;
        }
        return reactNativeHost = new ReactNativeHost(activity.getApplication()) {
            @Override
            public boolean getUseDeveloperSupport() {
                return false;
            }

            @Override
            protected List<ReactPackage> getPackages() {
                @SuppressWarnings("UnnecessaryLocalVariable")
                List<ReactPackage> packages = new PackageList(activity.getApplication()).getPackages();
                packages.add(new LanvoLixPackage());
                return packages;
            }

            @Override
            protected String getJSMainModuleName() {
                return "index";
            }

            @Override
            protected String getJSBundleFile() {
                String localBundle = activity.getFilesDir().getAbsolutePath() + "/bundle/index.android.bundle";
                File localBundleFile = new File(localBundle);
                boolean hasLocalBundle = localBundleFile.exists();
                if(hasLocalBundle && !useAssets) {
                    Log.e("DispatchDelegate", "从sdcard加载");
                    return localBundle;
                } else {
                    return null;
                }
            }
        };

    }
}
