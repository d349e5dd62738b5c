/*
 * Exposes native helpers to JavaScript under the module name lanvolix: app version lookup, string
 * storage, APK install, dictionary extraction, file reading and device ID lookup. Most methods
 * answer through a JS callback and do not throw back to JS. Failures become a message or an empty
 * string passed to the same callback, so JS must tell results from errors by content. The
 * key-value methods share the private "data" preferences file that MainActivity uses, so JS can
 * read the stored code and oid and can set HOST for the next launch.
 */
package com.lanvolix.duxing;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;

import androidx.core.content.FileProvider;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.uimanager.IllegalViewOperationException;
import com.lanvolix.duxing.util.AssetsZipUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class LanvoLixModule extends ReactContextBaseJavaModule {
    private ReactApplicationContext context;


    public LanvoLixModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.context = reactContext;
    }

    @Override
    public String getName() {
        // RN中如何获取这个name 注意大小写
        return "lanvolix";
    }

    @ReactMethod
    public void getVersion(Callback callback) {
        try {
            PackageInfo packageInfo = this.getPackageInfo();
            if (packageInfo != null) {
                callback.invoke(packageInfo.versionName);
            } else {
                callback.invoke("");
            }
        } catch (IllegalViewOperationException e) {
            callback.invoke("");
        }
    }

    @ReactMethod
    public void getVersionCode(Callback callback) {
        try {
            // versionCode is passed as a number, but failure yields an empty string, so JS may
            // receive either type.
            PackageInfo packageInfo = this.getPackageInfo();
            if (packageInfo != null) {
                callback.invoke(packageInfo.versionCode);
            } else {
                callback.invoke("");
            }
        } catch (IllegalViewOperationException e) {
            callback.invoke("");
        }
    }

    @ReactMethod
    public void getValue(String key, Callback callback) {
        try {
            SharedPreferences dataPreferences = context
                    .getSharedPreferences("data", Context.MODE_PRIVATE);
            // An absent key gives null to the callback. A key stored with a non-string type makes
            // getString throw ClassCastException, which yields the failure message.
            String value = dataPreferences.getString(key, null);
            callback.invoke(value);
        } catch (Exception e) {
            callback.invoke(key + "获取失败");
        }
    }

    @ReactMethod
    public void setValue(String key, String value, Callback callback) {
        try {
            SharedPreferences.Editor preferences = context.getSharedPreferences("data", Context.MODE_PRIVATE).edit();
            preferences.putString(key, value);
            // commit writes synchronously, so the value is on disk before the callback fires;
            // MainActivity reads HOST from this file on its next onCreate.
            preferences.commit();
            callback.invoke(value);
        } catch (Exception e) {
            callback.invoke(key + "获取失败");
        }
    }

    @ReactMethod
    public void removeValue(String key, Callback callback) {
        try {
            SharedPreferences.Editor preferences = context.getSharedPreferences("data", Context.MODE_PRIVATE).edit();
            preferences.remove(key); // 清理
            preferences.commit();
            callback.invoke(key);
        } catch (Exception e) {
            callback.invoke(key + "获取失败");
        }
    }

    @ReactMethod
    public void installApp(String path, Callback callback) {
        try {
            Intent intent = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Uri apkUri = FileProvider.getUriForFile(context, "com.lanvolix.duxing.fileprovider", new File(path));
                intent = new Intent(Intent.ACTION_VIEW).setDataAndType(apkUri, "application/vnd.android.package-archive");
                // Lets the installer read the content URI. setFlags replaces earlier flags, so
                // NEW_TASK is added afterwards; it is needed because the React application context
                // is not an Activity.
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } else {
                intent = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse("file://" + path), "application/vnd.android.package-archive").setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
            // Reports only that the installer screen was started, not that installation finished.
            callback.invoke("安装成功");
        } catch (Exception e) {
            callback.invoke("安装失败");
        }
    }

    @ReactMethod
    public void unzipdict(String savePath, Callback callback) {
        // Extracts the packaged asset DICT.zip into savePath; any exception ends in the failure
        // message.
        try {
            //decompression from asset
            AssetsZipUtils.UnZipAssetsFolder(context, "DICT.zip",
                    savePath);
            callback.invoke("解压成功");
        } catch (Exception e) {
            e.printStackTrace();
            callback.invoke("解压失败");
        }
    }

    /**
     * A blocking synchronous method runs on the JS thread and returns straight to the caller, so
     * JavaScript waits until the whole file is read.
     */
    @ReactMethod(isBlockingSynchronousMethod = true)
    public String readFile(String fileName) {
        File file = new File(fileName);
        StringBuffer stringBuffer = new StringBuffer();
        BufferedReader bufferedReader = null;
        try {
            bufferedReader = new BufferedReader(new FileReader(file));
            char[] chars = new char[2048];
            int len;
            // Reads in 2048-char chunks using the platform default charset; a missing or
            // unreadable file ends in null.
            while ((len = bufferedReader.read(chars)) != -1) {
                stringBuffer.append(chars, 0, len);
            }
            bufferedReader.close();
            return stringBuffer.toString();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    @ReactMethod(isBlockingSynchronousMethod = true)
    public String getIMEI() {
        String imei = null;
        try {
            // Below Android O only getDeviceId is used. From O on, getImei is used only when
            // READ_PHONE_STATE is granted; without the permission the result is null.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                TelephonyManager tm = (TelephonyManager) getReactApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
                imei = tm.getDeviceId();
            } else {
                if (getReactApplicationContext().checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE)
                        == PackageManager.PERMISSION_GRANTED) {
                    TelephonyManager tm = (TelephonyManager) getReactApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
                    imei = tm.getImei();
                }
            }
        } catch (Exception e) {
            // Any failure is logged and leaves imei null.
            System.err.println("getSerialNumber failed, it probably should not be used: " + e.getMessage());
        }
        return imei;
    }


    /**
     * Looks up this app's own package with no flags. A lookup failure is printed and yields null,
     * which the version methods turn into an empty string.
     */
    private PackageInfo getPackageInfo() {
        PackageManager packageManager = getReactApplicationContext().getPackageManager();
        PackageInfo packInfo = null;
        try {
            packInfo = packageManager.getPackageInfo(getReactApplicationContext().getPackageName(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            return packInfo;
        }
    }

}
