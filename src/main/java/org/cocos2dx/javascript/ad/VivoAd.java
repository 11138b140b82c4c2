/*
 * Adapts the base ad interface to a helper class that is named only by a string. Each request goes
 * through call with the helper class name, a method name, a parameter type array and an argument
 * array whose entries line up by position. initSdk must run first. It hands nine ad unit ids to
 * the helper, adds a JSON string of app details only after a login check, and then asks the helper
 * to initialize with the app id and an open id. Each show and create method then appends the scene
 * name from getSceneName as its last argument, while preLoad sends the activity alone.
 */
package org.cocos2dx.javascript.ad;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSON;
import com.example.littleGame.model.DataManager;
import com.example.littleGame.utils.UUtils;

import java.util.HashMap;
import java.util.Map;

import wendu.dsbridge.CompletionHandler;

import static org.cocos2dx.javascript.service.SDKConfig.APP_ID;
import static org.cocos2dx.javascript.service.SDKConfig.APP_VERSION;
import static org.cocos2dx.javascript.service.SDKConfig.VIVOAD_APPID;
import static org.cocos2dx.javascript.service.SDKConfig.VIVOAD_BANNER;
import static org.cocos2dx.javascript.service.SDKConfig.VIVOAD_INTERSTITIAL;
import static org.cocos2dx.javascript.service.SDKConfig.VIVOAD_INTERSTITIAL_LAND;
import static org.cocos2dx.javascript.service.SDKConfig.VIVOAD_NATIVE;
import static org.cocos2dx.javascript.service.SDKConfig.VIVOAD_NATIVE_BANNER;
import static org.cocos2dx.javascript.service.SDKConfig.VIVOAD_SPLASH;
import static org.cocos2dx.javascript.service.SDKConfig.VIVOAD_SPLASH_LAND;
import static org.cocos2dx.javascript.service.SDKConfig.VIVOAD_VIDEO;
import static org.cocos2dx.javascript.service.SDKConfig.VIVOAD_VIDEO_LAND;

public class VivoAd extends AdSdkInterfaceBase {
    /**
     * Only class names as strings are stored, so the helper classes are not referenced at compile
     * time. Every call in this class goes to ClassesName.
     */
    public VivoAd() {
        BannerClassName = "com.yywl.libs.vivoad.BannerAdBuilder";
        ClassesName = "com.yywl.libs.vivoad.VivoAdHelper";
    }

    @Override
    public void initSdk(Application application) {
        // The base setup runs before any helper call below.
        super.initSdk(application);
        // The helper receives these nine ids by position, in this order rather than the
        // declaration order in SDKConfig. The type array and the value array must keep the same
        // length and sequence.
        call(ClassesName, "initArgs",
                new Class[] {String.class,
                        String.class,
                        String.class,
                        String.class,
                        String.class,
                        String.class,
                        String.class,
                        String.class,
                        String.class

                },
                new Object[] {VIVOAD_VIDEO,
                        VIVOAD_INTERSTITIAL,
                        VIVOAD_BANNER,
                        VIVOAD_SPLASH,
                        VIVOAD_NATIVE,
                        VIVOAD_NATIVE_BANNER,
                        VIVOAD_INTERSTITIAL_LAND,
                        VIVOAD_VIDEO_LAND ,
                        VIVOAD_SPLASH_LAND

                });


        // The extra JSON is sent only for an Android login. Otherwise the helper gets no
        // initExtraArgs call at all.
        if (DataManager.getInstance().isAndroidLogin()) {
            Map<String, Object> map = new HashMap<>();
            map.put("app_id", APP_ID);
            map.put("version", APP_VERSION);
            // This is true only when the server config value for DC_OPEN_USERLOG equals 1. A value
            // of 0 or any other number gives false.
            map.put("enabledAnalytics", DataManager.getInstance().getServerAdConfig(DataManager.DC_OPEN_USERLOG)==1);

            // Serialized with fastjson, so the string carries app_id "730", version "1.1.6" and
            // enabledAnalytics as a JSON true or false.
            String jsonPost = JSON.toJSONString(map);

            call(ClassesName, "initExtraArgs",
                    new Class[] {String.class},
                    new Object[] {jsonPost});
        }
        // The open id is derived from the application. It goes to the helper's initSdk with
        // VIVOAD_APPID, after initArgs and any initExtraArgs have been delivered.
        String openID = UUtils.getAndroidTempOpenId(application);

        call(ClassesName, "initSdk",
                new Class[] {Application.class,String.class,  String.class},
                new Object[] {application, VIVOAD_APPID, openID});

    }

    @Override
    public void showSplashAd(Activity activity) {
        String sceneName = getSceneName(activity);

        call(ClassesName, "showSplashAd",
                new Class[] {Activity.class,String.class},
                new Object[] {activity, sceneName});
    }

    @Override
    public void showBannerAds(Activity activity, LinearLayout containerLayout, View.OnClickListener listener, int adSize) {
        String sceneName = getSceneName(activity);

        // adSize is boxed into the Object array while its slot in the type array is int.class. The
        // scene name follows the four caller arguments.
        call(ClassesName, "showBannerAds",
                new Class[] {Activity.class,LinearLayout.class, View.OnClickListener.class, int.class,String.class},
                new Object[] {activity, containerLayout,listener, adSize, sceneName});
    }

    @Override
    public void showNativeNotificationAd(Activity activity) {
        String sceneName = getSceneName(activity);

        call(ClassesName, "showNativeNotificationAd",
                new Class[] {Activity.class,String.class},
                new Object[] {activity, sceneName});
    }

    @Override
    public void showInterstitialAd(Activity activity) {
        String sceneName = getSceneName(activity);

        call(ClassesName, "showInterstitialAd",
                new Class[] {Activity.class,String.class},
                new Object[] {activity, sceneName});
    }

    @Override
    public void showRewardVideoAd(Activity activity, CompletionHandler<String> listener) {
        String sceneName = getSceneName(activity);

        // The CompletionHandler is passed through as given. Since this method returns nothing, any
        // outcome reaches the caller only through that handler.
        call(ClassesName, "showRewardVideoAd",
                new Class[] {Activity.class, CompletionHandler.class,String.class},
                new Object[] {activity, listener,sceneName});
    }

    @Override
    public void preLoad(Activity activity) {
        // The helper method is named preLoadAds, and only the activity is sent. No scene name is
        // added, unlike the show methods.
        call(ClassesName, "preLoadAds",
                new Class[] {Activity.class},
                new Object[] {activity});
    }

    @Override
    public void createNaviteAd(Activity activity, String AD_ID, int adsize, int numads) {
        String sceneName = getSceneName(activity);

        // AD_ID, adsize and numads are passed unchanged, ahead of the scene name.
        call(ClassesName, "createNaviteAd",
                new Class[] {Activity.class,String.class, int.class, int.class, String.class},
                new Object[] {activity, AD_ID, adsize, numads, sceneName});
    }
}
