// Stand-in for React Native (react-android can't run here): only what this app and react-native-splash-screen call; it runs no JS.
package com.facebook.react.uimanager;

public class IllegalViewOperationException extends RuntimeException {
}
