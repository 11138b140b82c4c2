/*
 * Connects the base ad interface to a helper class named by a string, and overrides only initSdk
 * and showSplashAd. Every other ad call is inherited unchanged from AdSdkInterfaceBase. initSdk
 * first passes eight ad unit ids to the helper. It then initializes a separate game class, named
 * by ReflectionCallUtil.XIAOMI_GAME, with its own app id and key. Only after that does it
 * initialize the helper with XIAOMI_APPID.
 */
package org.cocos2dx.javascript.ad;

import android.app.Activity;
import android.app.Application;

import org.cocos2dx.javascript.utils.ReflectionCallUtil;

import static org.cocos2dx.javascript.service.SDKConfig.XIAOMI_APPID;
import static org.cocos2dx.javascript.service.SDKConfig.XIAOMI_BANNER;
import static org.cocos2dx.javascript.service.SDKConfig.XIAOMI_GAME_APPID;
import static org.cocos2dx.javascript.service.SDKConfig.XIAOMI_GAME_APPKEY;
import static org.cocos2dx.javascript.service.SDKConfig.XIAOMI_INTERSTITIAL;
import static org.cocos2dx.javascript.service.SDKConfig.XIAOMI_INTERSTITIAL_LAND;
import static org.cocos2dx.javascript.service.SDKConfig.XIAOMI_NATIVE;
import static org.cocos2dx.javascript.service.SDKConfig.XIAOMI_SPLASH;
import static org.cocos2dx.javascript.service.SDKConfig.XIAOMI_SPLASH_LAND;
import static org.cocos2dx.javascript.service.SDKConfig.XIAOMI_VIDEO;
import static org.cocos2dx.javascript.service.SDKConfig.XIAOMI_VIDEO_LAND;

public class XiaomiAd extends AdSdkInterfaceBase{
    public XiaomiAd() {
        BannerClassName = "com.yywl.libs.xiaomiad.BannerAdBuilder";
        ClassesName = "com.yywl.libs.xiaomiad.XiaomiAdHelper";
    }

    @Override
    public void initSdk(Application application) {
        super.initSdk(application);
        // There are eight ids here, one fewer than VivoAd sends, because there is no native banner
        // slot. The two arrays must stay equal in length and matching in order.
        call(ClassesName, "initArgs",
                new Class[] {String.class,
                        String.class,
                        String.class,
                        String.class,
                        String.class,
                        String.class,
                        String.class,
                        String.class

                },
                new Object[] {XIAOMI_VIDEO,
                        XIAOMI_INTERSTITIAL,
                        XIAOMI_BANNER,
                        XIAOMI_SPLASH,
                        XIAOMI_NATIVE,

                        XIAOMI_INTERSTITIAL_LAND,
                        XIAOMI_VIDEO_LAND ,
                        XIAOMI_SPLASH_LAND

                });
        //game
        Class[] cs = {Application.class, String.class, String.class};
        // The game class gets the Application plus the game app id and key, matched by position to
        // the types in cs.
        Object[] os = {application, XIAOMI_GAME_APPID, XIAOMI_GAME_APPKEY};
        call(ReflectionCallUtil.XIAOMI_GAME, "initSdk", cs, os);

        // This runs last, after the ad ids and the game class have been set up.
        call(ClassesName, "initSdk",
                new Class[] {Application.class,String.class},
                new Object[] {application, XIAOMI_APPID});

    }

    @Override
    public void showSplashAd(Activity activity) {
        // Unlike VivoAd.showSplashAd, no scene name is appended, and only the activity is passed.
        call(ClassesName, "showSplashAd",
                new Class[] {Activity.class},
                new Object[] {activity});
    }
}
