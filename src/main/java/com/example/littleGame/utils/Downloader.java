/*
 * Downloads a URL to a file on a new thread with one shared OkHttpClient, and can unpack a zip in
 * place. The result goes back through a dsbridge handler.
 */
package com.example.littleGame.utils;

import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import wendu.dsbridge.CompletionHandler;

public class Downloader {
    private static final String TAG = "Downloader";
    private static final OkHttpClient mClient = new OkHttpClient();

    /**
     * 后台线程下载 url 到 path;isUnzip 时解压到去掉 ".zip" 的目录并删除 zip。
     * 成功 complete(path),失败 complete(null)。
     */
    public static void addLoadTask(final String path, final String url, final CompletionHandler<String> handler, final boolean isUnzip) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(url)) {
                    // An empty URL fails at once, before any file is touched.
                    handler.complete(null);
                    return;
                }
                File file = new File(path);
                try {
                    Request request = new Request.Builder().url(url).build();
                    try (Response response = mClient.newCall(request).execute()) {
                        // On a failed status no file is written, so a file already at path is left
                        // as it was.
                        if (!response.isSuccessful() || response.body() == null) {
                            Log.e(TAG, "download failed: " + url + " code " + response.code());
                            handler.complete(null);
                            return;
                        }
                        // Creates missing parent folders, so the path can point into a new
                        // directory.
                        if (file.getParentFile() != null)
                            file.getParentFile().mkdirs();
                        try (InputStream is = response.body().byteStream();
                             OutputStream os = new FileOutputStream(file)) {
                            FileInner.copy(is, os);
                        }
                    }
                    if (isUnzip) {
                        // Example: cache/game.zip unpacks into cache/game, and the zip is then
                        // deleted.
                        String dest = path.endsWith(".zip") ? path.substring(0, path.length() - 4) : path;
                        FileInner.unzip(path, dest);
                        file.delete();
                    }
                } catch (IOException | IllegalArgumentException e) {
                    Log.e(TAG, "download error: " + url, e);
                    file.delete(); // 不留下半截文件,免得被当成缓存
                    handler.complete(null);
                    return;
                }
                // Runs on the worker thread, not the main thread. The handler gets path as given,
                // not the unpacked folder.
                handler.complete(path);
            }
        }).start();
    }
}
