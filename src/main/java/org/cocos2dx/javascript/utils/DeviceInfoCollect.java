/*
 * Gathers the Android ID, the default WebView user agent and the device model into a DeviceInfo
 * and hands it to a callback, and logs the outcome of permission requests.
 */
package org.cocos2dx.javascript.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.webkit.WebSettings;

import org.cocos2dx.javascript.model.DeviceInfo;

public class DeviceInfoCollect {
    private static final String TAG = "DeviceInfoCollect";

    public interface DeviceInfoCallback {
        void onResult(DeviceInfo deviceInfo);
    }

    public static void getDeviceInfo(Context context, DeviceInfoCallback callback) {
        DeviceInfo info = new DeviceInfo();
        info.setAndroidid(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
        info.setUa(getUA(context));
        info.setModel(Build.MODEL);
        // Called synchronously, on the caller's thread, before getDeviceInfo returns.
        callback.onResult(info);
    }

    public static String getUA(Context context) {
        return WebSettings.getDefaultUserAgent(context);
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Bounded by both arrays, so unequal lengths or empty arrays log fewer lines instead of
        // throwing.
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            Log.d(TAG, "requestCode " + requestCode + " " + permissions[i] + " : "
                    + (grantResults[i] == PackageManager.PERMISSION_GRANTED ? "granted" : "denied"));
        }
    }
}
