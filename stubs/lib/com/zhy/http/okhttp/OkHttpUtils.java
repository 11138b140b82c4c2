// Stand-in for the okhttputils library (com.zhy.http.okhttp), an outside library that no registry serves.
package com.zhy.http.okhttp;

import com.zhy.http.okhttp.builder.PostStringBuilder;

import okhttp3.OkHttpClient;

public class OkHttpUtils {
    private static OkHttpClient sClient;

    public static synchronized OkHttpClient getOkHttpClient() {
        if (sClient == null) {
            sClient = new OkHttpClient();
        }
        return sClient;
    }

    public static PostStringBuilder postString() {
        return new PostStringBuilder();
    }
}
