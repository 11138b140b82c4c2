/*
 * Both overloads ignore the context and write the event, followed by its label or map, to the
 * debug log under one tag.
 */
package com.example.littleGame.service;

import android.content.Context;
import android.util.Log;

import java.util.Map;

// 统计上报:本构建不带统计 SDK,事件只写日志。
public class DataStatistics {
    private static final String TAG = "DataStatistics";

    public static void onPushData(Context context, String event, String label) {
        Log.d(TAG, event + " " + label);
    }

    public static void onPushData(Context context, String event, Map data) {
        Log.d(TAG, event + " " + data);
    }
}
