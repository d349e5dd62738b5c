/*
 * Hosts the React Native component "MyApp". onCreate shows the splash screen and initializes
 * SoLoader before super.onCreate. DispatchDelegate then picks the JS bundle according to the
 * useAssets extra sent by MainActivity.
 */
package com.lanvolix.duxing;

import android.os.Bundle;

import com.facebook.react.ReactActivity;
import com.facebook.react.ReactActivityDelegate;
import com.facebook.soloader.SoLoader;

import org.devio.rn.splashscreen.SplashScreen;

public class RNDynamicActivity extends ReactActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        SplashScreen.show(this);  // 这里展示启动页
        SoLoader.init(this, false);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected ReactActivityDelegate createReactActivityDelegate() {
        return new DispatchDelegate(this, getMainComponentName());
    }

    @Override
    protected void onPause() {
        // Passing 0, 0 suppresses the transition animation when leaving this screen.
        this.overridePendingTransition(0, 0);
        super.onPause();
    }

    @Override
    protected String getMainComponentName() {
        return "MyApp";
    }
}
