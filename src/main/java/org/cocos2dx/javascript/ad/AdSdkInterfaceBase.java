/*
 * Each show, preload and banner-timing call builds a parameter-type array and an argument array
 * and hands them to ReflectionCallUtil.call, which invokes a public static method on the helper
 * class named in ClassesName, or BannerClassName for banner timing. Return values are dropped, so
 * a missing helper or a failure inside it only shows in the log.
 */
package org.cocos2dx.javascript.ad;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.widget.LinearLayout;

import com.example.littleGame.BaseActivity;

import org.cocos2dx.javascript.utils.ReflectionCallUtil;

import wendu.dsbridge.CompletionHandler;

/**
 * Base of the ad network adapters: each call goes by reflection to the static helper class named
 * in ClassesName (banner timing: BannerClassName). These defaults pass no scene name.
 */
public class AdSdkInterfaceBase {
    /**
     * Full class names read on every call; nothing in this class fills them, so they must hold
     * names before any call.
     */
    public String BannerClassName;
    public String ClassesName;
    protected Application mApplication;

    public void initSdk(Application application) {
        // Only stored here; the base sends no init call to a helper.
        mApplication = application;
    }

    public Object call(String cls, String method, Class[] types, Object[] args) {
        // Returns the helper's return value, or null when the class or method is missing or the
        // call throws.
        return ReflectionCallUtil.call(cls, method, types, args);
    }

    public String getSceneName(Activity activity) {
        if (activity instanceof BaseActivity) {
            return ((BaseActivity) activity).getSceneName();
        }
        return "";
    }

    public void showSplashAd(Activity activity) {
        call(ClassesName, "showSplashAd", new Class[] {Activity.class}, new Object[] {activity});
    }

    public void showBannerAds(Activity activity, LinearLayout containerLayout, View.OnClickListener listener, int adSize) {
        // int.class, not Integer.class, so the lookup matches a helper parameter of type int;
        // adSize is boxed in the array and unboxed by invoke.
        call(ClassesName, "showBannerAds",
                new Class[] {Activity.class, LinearLayout.class, View.OnClickListener.class, int.class},
                new Object[] {activity, containerLayout, listener, adSize});
    }

    public void showNativeNotificationAd(Activity activity) {
        call(ClassesName, "showNativeNotificationAd", new Class[] {Activity.class}, new Object[] {activity});
    }

    public void showInterstitialAd(Activity activity) {
        call(ClassesName, "showInterstitialAd", new Class[] {Activity.class}, new Object[] {activity});
    }

    public void showRewardVideoAd(Activity activity, CompletionHandler<String> listener) {
        call(ClassesName, "showRewardVideoAd",
                new Class[] {Activity.class, CompletionHandler.class},
                new Object[] {activity, listener});
    }

    public void preLoad(Activity activity) {
        call(ClassesName, "preLoadAds", new Class[] {Activity.class}, new Object[] {activity});
    }

    public void createNaviteAd(Activity activity, String AD_ID, int adsize, int numads) {
        call(ClassesName, "createNaviteAd",
                new Class[] {Activity.class, String.class, int.class, int.class},
                new Object[] {activity, AD_ID, adsize, numads});
    }

    public void setBannerAgainShowTime(int ms) {
        call(BannerClassName, "setAgainShowTime", new Class[] {int.class}, new Object[] {ms});
    }
}
