// Stand-in for React Native (react-android can't run here): only what this app and react-native-splash-screen call; it runs no JS.
package com.facebook.react;

import android.app.Activity;
import android.os.Bundle;

public abstract class ReactActivity extends Activity {
    private ReactActivityDelegate mDelegate;

    protected abstract ReactActivityDelegate createReactActivityDelegate();

    protected abstract String getMainComponentName();

    public ReactActivityDelegate getReactActivityDelegate() {
        return mDelegate;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The delegate is made here, not in the constructor as in React Native, so
        // getReactActivityDelegate gives null before onCreate.
        mDelegate = createReactActivityDelegate();
        mDelegate.onCreate(savedInstanceState);
    }
}
