// Stand-in for the vivo ad SDK helper (com.yywl.libs.vivoad), which no registry serves.
// It only logs its calls; showBannerAds also puts a plain placeholder banner in the container.
package com.yywl.libs.vivoad;

import android.app.Activity;
import android.app.Application;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Arrays;

import wendu.dsbridge.CompletionHandler;

public class VivoAdHelper {
    private static final String TAG = "VivoAdHelper";

    private static void log(String method, Object... args) {
        Log.d(TAG, method + Arrays.toString(args));
    }

    public static void initArgs(String video, String interstitial, String banner, String splash, String nativeId,
                                String nativeBanner, String interstitialLand, String videoLand, String splashLand) {
        log("initArgs", video, interstitial, banner, splash, nativeId, nativeBanner, interstitialLand, videoLand, splashLand);
    }

    public static void initExtraArgs(String json) {
        log("initExtraArgs", json);
    }

    public static void initSdk(Application application, String appId, String openId) {
        log("initSdk", appId, openId);
    }

    public static void showSplashAd(Activity activity, String sceneName) {
        log("showSplashAd", sceneName);
    }

    public static void showBannerAds(final Activity activity, final LinearLayout container,
                                     final View.OnClickListener listener, int adSize, String sceneName) {
        log("showBannerAds", adSize, sceneName);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TextView banner = new TextView(activity);
                banner.setText("广告");
                banner.setTextColor(Color.WHITE);
                banner.setBackgroundColor(0xFF3366CC);
                banner.setGravity(Gravity.CENTER);
                banner.setOnClickListener(listener);
                container.removeAllViews();
                container.addView(banner, new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
        });
    }

    public static void showNativeNotificationAd(Activity activity, String sceneName) {
        log("showNativeNotificationAd", sceneName);
    }

    public static void showInterstitialAd(Activity activity, String sceneName) {
        log("showInterstitialAd", sceneName);
    }

    public static void showRewardVideoAd(Activity activity, CompletionHandler handler, String sceneName) {
        log("showRewardVideoAd", sceneName);
    }

    public static void preLoadAds(Activity activity) {
        log("preLoadAds");
    }

    public static void createNaviteAd(Activity activity, String adId, int adSize, int numAds, String sceneName) {
        log("createNaviteAd", adId, adSize, numAds, sceneName);
    }
}
