/*
 * Channel features are reached through public static methods of the helper classes named in the
 * constants, looked up at run time. Each channel wrapper passes its parameter types and arguments
 * to forward, which checks that the helper class exists and then calls call; when it does not, the
 * wrapper's CompletionHandler, if any, is completed at once with a fallback such as "0" or false.
 * The two ad wrappers go through AdSdkInterfaceManager instead.
 */
package org.cocos2dx.javascript.utils;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.example.littleGame.game.GameUtil;

import org.cocos2dx.javascript.ad.AdSdkInterfaceManager;
import org.cocos2dx.javascript.service.SDKConfig;

import java.lang.reflect.InvocationTargetException;

import wendu.dsbridge.CompletionHandler;

/**
 * Calls the channel SDK helpers by reflection, so a build only bundles the channels it uses.
 * A helper this build does not bundle is logged, and a waiting handler gets "0" (false).
 */
public class ReflectionCallUtil {
    private static final String TAG = "ReflectionCallUtil";

    /**
     * Full class names; a misspelt name makes the channel look absent, and its wrappers fall back.
     */
    public static final String XIAOMI_GAME = "com.yywl.xiaomi.game.Helper";
    public static final String HUAWEI = "com.yywl.huawei.Helper";
    public static final String WECHAT = "com.yywl.wechat.Helper";
    public static final String OPPO_GAME = "com.yywl.oppo.game.Helper";
    public static final String SHARE = "com.yywl.share.Helper";
    public static final String ONE_LOGIN = "com.yywl.onelogin.Helper";

    public static Object call(String className, String method, Class[] types, Object[] args) {
        try {
            // Only public static methods are found and invoked (getMethod, null receiver); types
            // must match the declared parameters exactly, such as int.class for int.
            return Class.forName(className).getMethod(method, types).invoke(null, args);
        } catch (ClassNotFoundException | NoSuchMethodException e) {
            // A missing class or method only logs a warning, and null is returned.
            Log.w(TAG, className + "." + method + " not in this build");
        } catch (InvocationTargetException e) {
            // Unwraps the helper's own exception so the log shows what it threw.
            Log.e(TAG, className + "." + method + " failed", e.getCause());
        } catch (Exception e) {
            // Other failures, such as an argument array that does not fit the types, are logged
            // the same way.
            Log.e(TAG, className + "." + method + " failed", e);
        }
        // Null both for a failure and for a helper method that returns void or null, so callers
        // cannot tell them apart.
        return null;
    }

    private static boolean has(String cls) {
        try {
            // forName with one argument also initializes the class, running its static
            // initializers on the first check.
            Class.forName(cls);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    /** Calls the helper when present, else completes the handler (if any) with absentValue. */
    private static <T> void forward(String cls, String method, Class[] types, Object[] args,
                                    CompletionHandler<T> handler, T absentValue) {
        // Only the class is checked here; if the class exists but the method does not, call logs
        // it and the handler is not completed.
        if (has(cls)) {
            call(cls, method, types, args);
        } else {
            Log.w(TAG, cls + "." + method + " not in this build");
            // Wrappers with no handler pass null, so a missing helper then only logs.
            if (handler != null) {
                handler.complete(absentValue);
            }
        }
    }

    // xiaomi
    public static void miLogin(Activity activity, CompletionHandler<String> handler) {
        // Example: in a build without the helper class, handler.complete("0") runs before miLogin
        // returns; with it, the helper gets the same handler to answer itself.
        forward(XIAOMI_GAME, "miLogin", new Class[] {Activity.class, CompletionHandler.class},
                new Object[] {activity, handler}, handler, "0");
    }

    public static void xiaomiPay(Activity activity, String json, CompletionHandler<String> handler) {
        forward(XIAOMI_GAME, "xiaomiPay", new Class[] {Activity.class, String.class, CompletionHandler.class},
                new Object[] {activity, json, handler}, handler, "0");
    }

    public static void MiExit(Activity activity) {
        forward(XIAOMI_GAME, "MiExit", new Class[] {Activity.class}, new Object[] {activity}, null, null);
    }

    // huawei
    public static void huaweiPay(String payjson, String openid, CompletionHandler<String> handler) {
        forward(HUAWEI, "huaweiPay", new Class[] {String.class, String.class, CompletionHandler.class},
                new Object[] {payjson, openid, handler}, handler, "0");
    }

    public static void huaweiLogin(CompletionHandler<String> handler) {
        forward(HUAWEI, "huaweiLogin", new Class[] {CompletionHandler.class}, new Object[] {handler}, handler, "0");
    }

    public static void huaweiAutoLogin(CompletionHandler<String> handler) {
        forward(HUAWEI, "huaweiAutoLogin", new Class[] {CompletionHandler.class}, new Object[] {handler}, handler, "0");
    }

    public static void huaweiLogout(CompletionHandler<String> handler) {
        forward(HUAWEI, "huaweiLogout", new Class[] {CompletionHandler.class}, new Object[] {handler}, handler, "0");
    }

    public static void checkMissOrders(CompletionHandler<String> handler) {
        forward(HUAWEI, "checkMissOrders", new Class[] {CompletionHandler.class}, new Object[] {handler}, handler, "0");
    }

    public static void retCheckPaySign(String order, CompletionHandler<String> handler) {
        forward(HUAWEI, "retCheckPaySign", new Class[] {String.class, CompletionHandler.class},
                new Object[] {order, handler}, handler, "0");
    }

    // one-click login
    public static void oneClickLogin(Activity activity, CompletionHandler<String> handler) {
        forward(ONE_LOGIN, "oneClickLogin", new Class[] {Activity.class, CompletionHandler.class},
                new Object[] {activity, handler}, handler, "0");
    }

    // share sdk: third party auth, share board
    public static void initUM(Context context) {
        // Passes the key and channel from SDKConfig as the helper's two String parameters.
        forward(SHARE, "initUM", new Class[] {Context.class, String.class, String.class},
                new Object[] {context, SDKConfig.UM_KEY_, SDKConfig.CHANNEL_}, null, null);
    }

    public static void getThirdAuth(Activity activity, int type, CompletionHandler<String> handler) {
        forward(SHARE, "getThirdAuth", new Class[] {Activity.class, int.class, CompletionHandler.class},
                new Object[] {activity, type, handler}, handler, "0");
    }

    public static void logout(Activity activity) {
        forward(SHARE, "logout", new Class[] {Activity.class}, new Object[] {activity}, null, null);
    }

    public static void openShareBoard(Activity activity, String title, String content, String iconPath,
                                      CompletionHandler<Boolean> handler) {
        // The handler takes Boolean, so the fallback is false rather than "0".
        forward(SHARE, "openShareBoard",
                new Class[] {Activity.class, String.class, String.class, String.class, CompletionHandler.class},
                new Object[] {activity, title, content, iconPath, handler}, handler, false);
    }

    // wechat
    public static void wechatPay(Activity activity, String appId, String userName, String orderInfo) {
        forward(WECHAT, "wechatPay", new Class[] {Activity.class, String.class, String.class, String.class},
                new Object[] {activity, appId, userName, orderInfo}, null, null);
    }

    public static void wechatAppPay(Activity activity, String payJson) {
        // The helper gets no handler; the fallback "0" goes to whatever handler
        // GameUtil.getWechatAppPayHandle returns at this moment, and forward skips it when null.
        forward(WECHAT, "wechatAppPay", new Class[] {Activity.class, String.class},
                new Object[] {activity, payJson}, GameUtil.getWechatAppPayHandle(), "0");
    }

    // oppo
    public static void oppoGameExit(Activity activity) {
        forward(OPPO_GAME, "oppoGameExit", new Class[] {Activity.class}, new Object[] {activity}, null, null);
    }

    // ads
    public static void showBanners(Activity activity, LinearLayout containerLayout, View.OnClickListener listener, int tagId) {
        // tagId is passed on as the adapter's adSize argument.
        AdSdkInterfaceManager.getInstance().showBannerAds(activity, containerLayout, listener, tagId);
    }

    public static void setBannerAgainShowTime(int ms) {
        // Goes to the adapter's banner helper class rather than to a helper named here.
        AdSdkInterfaceManager.getInstance().setBannerAgainShowTime(ms);
    }
}
