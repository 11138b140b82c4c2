/*
 * Static helpers for the game shell: detecting the WeChat app, posting delayed work to the main
 * thread, copying text, building device-info JSON, keeping a persisted random id, saving an image
 * to a pictures folder and checking connectivity. Both device-info builders share putDeviceModel,
 * and get_android_info records the chosen id in the static _openid; the random id lives in
 * PersistenceData, which must be initialized before getAndroidTempOpenId runs.
 */
package com.example.littleGame.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.example.littleGame.model.PersistenceData;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class UUtils {
    private static final String TAG = "UUtils";

    public static String _openid = "";

    public static boolean checkWechatIsInstall(Context context) {
        try {
            // The lookup succeeds only when the package is installed; a missing package throws
            // NameNotFoundException and gives false.
            context.getPackageManager().getPackageInfo("com.tencent.mm", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void scheduleOnce(Runnable runnable, long ms) {
        // A new Handler on the main looper, so the runnable runs on the UI thread after ms
        // milliseconds, whichever thread calls this.
        new Handler(Looper.getMainLooper()).postDelayed(runnable, ms);
    }

    public static void setPtimatyClip(Context context, String text) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setPrimaryClip(ClipData.newPlainText("text", text));
    }

    // 一层的 JSON 对象(只有一个 "}"):HttpUtils.androidLogin 按文本改写它
    public static String get_android_info(Context context, int isHasOpenId) {
        // Insertion order fixes the key order in the JSON: openid when present, then model, brand,
        // sdk.
        Map<String, Object> info = new LinkedHashMap<>();
        // With isHasOpenId 0 the JSON has no openid and _openid keeps its old value.
        if (isHasOpenId != 0) {
            String openid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            // Falls back to the stored random id when the system returns no Android ID.
            if (TextUtils.isEmpty(openid))
                openid = getAndroidTempOpenId(context);
            _openid = openid;
            info.put("openid", openid);
        }
        putDeviceModel(info);
        return JSON.toJSONString(info);
    }

    public static String get_android_info(Context context) {
        return get_android_info(context, 1);
    }

    // 未同意协议时用:临时 id,不读设备 id
    public static String get_android_info_temp(Context context) {
        // Same shape as get_android_info, but the openid is always the stored random id and
        // _openid is left untouched.
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("openid", getAndroidTempOpenId(context));
        putDeviceModel(info);
        return JSON.toJSONString(info);
    }

    private static void putDeviceModel(Map<String, Object> info) {
        info.put("model", Build.MODEL);
        info.put("brand", Build.BRAND);
        info.put("sdk", Build.VERSION.SDK_INT);
    }

    // 随机 id,生成一次后保存
    public static String getAndroidTempOpenId(Context context) {
        // Created on first use and saved, so later calls get the same id while the stored value
        // remains.
        String id = PersistenceData.getInstance().getTempOpenId();
        if (TextUtils.isEmpty(id)) {
            id = UUID.randomUUID().toString();
            PersistenceData.getInstance().saveTempOpenId(id);
        }
        return id;
    }

    // 把图片复制到公共相册目录并通知媒体库,成功 1 失败 0
    public static int saveAlbum(Context context, String path) {
        File src = new File(path);
        // A missing path or a directory gives 0 before any copy is tried.
        if (!src.isFile())
            return 0;
        File dst = null;
        try {
            dst = copyTo(src, Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));
        } catch (Exception e) {
            Log.w(TAG, "saveAlbum: public Pictures failed, use app Pictures", e);
            // Second try in the app's own external Pictures folder; 0 is returned only when both
            // copies fail.
            try {
                dst = copyTo(src, context.getExternalFilesDir(Environment.DIRECTORY_PICTURES));
            } catch (Exception e2) {
                Log.e(TAG, "saveAlbum: ", e2);
                return 0;
            }
        }
        // dst is set here, since each failing branch has already returned.
        MediaScannerConnection.scanFile(context, new String[]{dst.getAbsolutePath()}, null, null);
        return 1;
    }

    private static File copyTo(File src, File dir) throws IOException {
        if (dir == null)
            throw new IOException("no Pictures folder");
        // The mkdirs result is not checked; a folder that cannot be made surfaces as an exception
        // when the output file is opened.
        dir.mkdirs();
        // Keeps the source file name, so a file of the same name already in the folder is
        // overwritten.
        File dst = new File(dir, src.getName());
        try (InputStream is = new FileInputStream(src); OutputStream os = new FileOutputStream(dst)) {
            FileInner.copy(is, os);
        }
        return dst;
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
