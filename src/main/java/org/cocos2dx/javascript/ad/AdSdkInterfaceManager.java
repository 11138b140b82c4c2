/*
 * Lazily created singleton that picks one ad adapter, XiaomiAd when SdkManager reports the xiaomi
 * module and VivoAd otherwise, and passes each init, show and banner-timing call straight to it.
 */
package org.cocos2dx.javascript.ad;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.widget.LinearLayout;

import org.cocos2dx.javascript.service.SdkManager;

/**
 * Holds the ad adapter of the ad module this build uses (SDKConfig.USE_ADMOUDLE).
 */
public class AdSdkInterfaceManager {
    private static AdSdkInterfaceManager mInstance = null;

    private AdSdkInterfaceBase mAdSdk;

    private AdSdkInterfaceManager() {
        // The adapter is picked once, when the singleton is built, and kept for the life of the
        // instance.
        if (SdkManager.getInstance().isXiaomiAd()) {
            mAdSdk = new XiaomiAd();
        } else {
            mAdSdk = new VivoAd();
        }
    }

    public static AdSdkInterfaceManager getInstance() {
        if (null == mInstance) {
            mInstance = new AdSdkInterfaceManager();
        }
        return mInstance;
    }

    /**
     * Stores the application in the adapter; SDKWrapper calls this only once, after the user
     * agreement.
     */
    public void initSdk(Application application) {
        mAdSdk.initSdk(application);
    }

    public void showSplashAd(Activity activity) {
        mAdSdk.showSplashAd(activity);
    }

    public void showBannerAds(Activity activity, LinearLayout containerLayout, View.OnClickListener listener, int adSize) {
        mAdSdk.showBannerAds(activity, containerLayout, listener, adSize);
    }

    public void showInterstitialAd(Activity activity) {
        mAdSdk.showInterstitialAd(activity);
    }

    public void showNativeNotificationAd(Activity activity) {
        mAdSdk.showNativeNotificationAd(activity);
    }

    public void setBannerAgainShowTime(int ms) {
        mAdSdk.setBannerAgainShowTime(ms);
    }
}
