/*
 * Lists the React packages to link, only the splash screen package, in a new mutable ArrayList on
 * each call so that callers can append their own packages.
 */
package com.lanvolix.duxing;

import android.app.Application;

import com.facebook.react.ReactPackage;

import org.devio.rn.splashscreen.SplashScreenReactPackage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 链接的原生模块包，即React Native autolinking生成的PackageList
 */
public class PackageList {
    public PackageList(Application application) {
    }

    public ArrayList<ReactPackage> getPackages() {
        return new ArrayList<>(Arrays.<ReactPackage>asList(
                new SplashScreenReactPackage()
        ));
    }
}
