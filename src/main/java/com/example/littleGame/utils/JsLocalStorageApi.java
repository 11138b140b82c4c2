/*
 * Stores the page's key/value pairs as strings through the bridge. Each game gets its own
 * preferences file, named from its appId, so games do not share values.
 */
package com.example.littleGame.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.webkit.JavascriptInterface;

import com.example.littleGame.BaseActivity;

import org.json.JSONObject;

/**
 * The page's "ls" bridge: Web Storage saved per game in SharedPreferences "ls_<appId>".
 */
public class JsLocalStorageApi {
    private SharedPreferences mPrefs;

    public JsLocalStorageApi(Context ctx) {
        String appId = ctx instanceof BaseActivity ? ((BaseActivity) ctx).appId : "";
        // A context that is not a BaseActivity uses the file named "ls_" alone.
        mPrefs = ctx.getSharedPreferences("ls_" + appId, Context.MODE_PRIVATE);
    }

    @JavascriptInterface
    public void setItem(Object msg) {
        // The bridge passes the argument as a JSONObject. A missing key becomes the empty string
        // through optString.
        JSONObject json = (JSONObject) msg;
        String key = json.optString("key");
        // String.valueOf stores every value as text: the number 5 becomes "5", and a missing value
        // becomes "null".
        String value = String.valueOf(json.opt("value"));
        // apply writes in the background, so a getItem right after still sees the new value in
        // memory.
        mPrefs.edit().putString(key, value).apply();
    }

    @JavascriptInterface
    public String getItem(Object msg) {
        JSONObject json = (JSONObject) msg;
        // Returns null when the key is absent, as Web Storage's getItem does.
        return mPrefs.getString(json.optString("key"), null);
    }

    @JavascriptInterface
    public void removeItem(Object msg) {
        JSONObject json = (JSONObject) msg;
        mPrefs.edit().remove(json.optString("key")).apply();
    }

    @JavascriptInterface
    public void clear(Object msg) {
        // msg is ignored; clear removes every key in this game's file only.
        mPrefs.edit().clear().apply();
    }
}
