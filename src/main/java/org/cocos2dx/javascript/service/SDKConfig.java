/*
 * Holds the app's configuration as public static final constants: ad unit ids, app ids and keys
 * for each ad and platform module, and the app id, version and channel tags. DUMP logs every
 * declared field. The ad classes import these statically. VivoAd sends the VIVOAD_ ids, APP_ID and
 * APP_VERSION to its helper, and XiaomiAd sends the XIAOMI_ ids. Each field is a String or boolean
 * set from a literal, which makes it a compile-time constant that javac copies into every class
 * reading it. A changed value therefore takes effect only once those classes are recompiled too.
 */
package org.cocos2dx.javascript.service;

import android.util.Log;

import java.lang.reflect.Field;

/**
 * All members are static and nothing here creates an instance. DUMP reads the fields back through
 * reflection rather than by name, so a field added here appears in its output with no further
 * change.
 */
public class SDKConfig {
    // vivo 的支付id
    public static final String VIVO_PAY_APPID =     "%VIVO_APP_ID%";
    public static final String VIVO_PAY_CPID =      "%CP_ID%";
    // XIAOMI 的支付id
    public static final String MI_PAY_APPID =       "%MI_APP_ID%";
    public static final String MI_PAY_APPKEY =      "%MI_APP_KEY%";
    public static final String TD_APP_ID =          "YOUR_TD_APP_ID";

    // is  test pay
    public static final boolean IS_TEST_PAY =   false;
    public static final String LOGIN_KEY =      "YOUR_LOGIN_KEY";
    //oppo
    public static final String OPPO_GAME_APP_KEY = "%OPPO_GAME_APP_KEY%";
    public static final String OPPO_GAME_APP_SECRET ="%OPPO_GAME_APP_SECRET%";


    // admoudle use id
    public final static String USE_ADMOUDLE =           "%AD_MOUDLE%";

    //广点通
    public static final String GDT_APP_SECRET_KEY =     "%GDT_APP_SECRET_KEY%";
    public static final String GDT_USER_ACTION_SET_ID = "%GDT_USER_ACTION_SET_ID%";

    //oppo
    public static final String OPPO_AD_APPID =          "%OppoAD_appid%";
    //oppo激励视频
    public static final String OPPO_AD_REWARD =         "%AD_videoad_id%";
    //oppo横屏激励视频
    public static final String OPPO_AD_REWARD_LAND =    "%AD_videoad_id_land%";
    //oppo插屏广告
    public static final String OPPO_AD_INTERSTITIAL =   "%AD_interstitial_id%";
    //oppo横幅广告
    public static final String OPPO_AD_BANNER =         "%AD_bannerad_id%";
    //oppo闪屏
    public static final String OPPO_AD_SPLASH =         "%AD_splashad_id%";
    //oppo横屏闪屏
    public static final String OPPO_AD_SPLASH_LAND =    "%AD_splashad_land_id%";
    //oppo原生
    public static final String OPPO_AD_LEFT =           "%OPPO_AD_LEFT%";
    public static final String OPPO_AD_RIGHT =          "%OPPO_AD_RIGHT%";

    //vivo聚屏
    //聚合广告appkey
    public static final String VIVOAD_APPID =           "%VIVOAD_APPID%";
    /**
     * The declaration order here does not matter to the ad helper. VivoAd.initSdk passes these ids
     * to initArgs in its own order: video, interstitial, banner, splash, native, native banner,
     * then the three _LAND ids. Reordering these lines changes nothing, but reordering that call
     * does.
     */
    public static final String VIVOAD_SPLASH =          "%VIVOAD_SPLASH%";
    public static final String VIVOAD_VIDEO =           "%VIVOAD_VIDEO%";
    public static final String VIVOAD_INTERSTITIAL =    "%VIVOAD_INTERSTITIAL%";
    /**
     * VIVOAD_APPID above is not part of the initArgs list. It goes to the helper's initSdk
     * together with the open id.
     */
    public static final String VIVOAD_BANNER =          "%VIVOAD_BANNER%";

    public static final String VIVOAD_NATIVE =          "%VIVOAD_NATIVE%";
    /**
     * This id has no XIAOMI_ counterpart, which is why XiaomiAd.initSdk sends eight ids where
     * VivoAd sends nine.
     */
    public static final String VIVOAD_NATIVE_BANNER =   "%VIVOAD_NATIVE_BANNER%";
    public static final String VIVOAD_INTERSTITIAL_LAND="%VIVOAD_INTERSTITIAL_LAND%";
    public static final String VIVOAD_VIDEO_LAND =      "%VIVOAD_VIDEO_LAND%";
    public static final String VIVOAD_SPLASH_LAND =     "%VIVOAD_SPLASH_LAND%";


    //xiaomi
    //game appid
    public static final String XIAOMI_GAME_APPID =   "%XIAOMI_GAME_APPID%";
    /**
     * Used together with XIAOMI_GAME_APPID for the initSdk of the class named by
     * ReflectionCallUtil.XIAOMI_GAME. That call is separate from the one that receives
     * XIAOMI_APPID.
     */
    public static final String XIAOMI_GAME_APPKEY =  "%XIAOMI_GAME_APPKEY%";
    //xiaomi aid
    public static final String XIAOMI_APPID =        "%XIAOMI_APPID%";
    /**
     * XIAOMI_INTERSTITIAL through XIAOMI_SPLASH_LAND are the eight ids XiaomiAd hands to its
     * helper's initArgs, again in the order of that call rather than this one.
     */
    public final static String XIAOMI_INTERSTITIAL=  "%XIAOMI_INTERSTITIAL%";
    public final static String XIAOMI_VIDEO =        "%XIAOMI_VIDEO%";
    public final static String XIAOMI_BANNER =       "%XIAOMI_BANNER%";
    public final static String XIAOMI_SPLASH =       "%XIAOMI_SPLASH%";
    public final static String XIAOMI_NATIVE =       "%XIAOMI_NATIVE%";
    public final static String XIAOMI_INTERSTITIAL_LAND =       "%XIAOMI_INTERSTITIAL_LAND%";
    public final static String XIAOMI_VIDEO_LAND =        "%XIAOMI_VIDEO_LAND%";
    public final static String XIAOMI_SPLASH_LAND =       "%XIAOMI_SPLASH_LAND%";


    public static final String YYWL_APP_ID =        "%YYWL_APP_ID%";

    public static final String GAMEANALYTICS_KEY =      "%GAMEANALYTICS_KEY%";
    public static final String GAMEANALYTICS_SECRET =   "%GAMEANALYTICS_SECRET%";

    public static final String SCREEN_ORIENTATION =      "%SCREEN_ORIENTATION%";

    /**
     * APP_ID and APP_VERSION become the app_id and version entries of the JSON that VivoAd sends
     * to initExtraArgs. That JSON is built only when DataManager reports an Android login.
     */
    public static final String APP_ID =         "730";
    public static final String APP_VERSION =    "1.1.6"; //版本号
    /**
     * CHANNEL_, KS_APP_CHANNEL_ and TT_CHANNEL_ hold the same text but are separate constants, so
     * editing one leaves the others as they are.
     */
    public static final String CHANNEL_ =       "ty"; //渠道 标识符


    // adscope
    public final static String ADSCOPE_APPID =              "%ADSCOPE_APPID%";
    public final static String ADSCOPE_INTERSTITIAL =      "%ADSCOPE_INTERSTITIAL%";
    public final static String ADSCOPE_VIDEO =              "%ADSCOPE_VIDEO%";
    public final static String ADSCOPE_BANNER =             "%ADSCOPE_BANNER%";
    public final static String ADSCOPE_SPLASH =             "%ADSCOPE_SPLASH%";
    public final static String ADSCOPE_NATIVE =             "%ADSCOPE_NATIVE%";
    public final static String ADSCOPE_NATIVE_BANNER =      "%ADSCOPE_NATIVE_BANNER%";
    public final static String ADSCOPE_INTERSTITIAL_LAND =  "%ADSCOPE_INTERSTITIAL_LAND%";
    public final static String ADSCOPE_VIDEO_LAND =         "%ADSCOPE_VIDEO_LAND%";
    public final static String ADSCOPE_SPLASH_LAND =        "%ADSCOPE_SPLASH_LAND%";
    public final static String ADSCOPE_NOTIFICATION =       "%ADSCOPE_NOTIFICATION%";

    // gromore
    public final static String GROMORE_AD_APPID =           "%GROMORE_AD_APPID%";
    public final static String GROMORE_AD_SPLASH =          "%GROMORE_AD_SPLASH%";
    public final static String GROMORE_AD_VIDEO =           "%GROMORE_AD_VIDEO%";
    public final static String GROMORE_AD_INTERSTITIAL =    "%GROMORE_AD_INTERSTITIAL%";
    public final static String GROMORE_AD_BANNER =          "%GROMORE_AD_BANNER%";
    public final static String GROMORE_AD_NATIVE =          "%GROMORE_AD_NATIVE%";
    public final static String GROMORE_AD_INTERSTITIAL_LAND = "%GROMORE_AD_INTERSTITIAL_LAND%";
    public final static String GROMORE_AD_VIDEO_LAND =         "%GROMORE_AD_VIDEO_LAND%";
    public final static String GROMORE_AD_SPLASH_LAND =        "%GROMORE_AD_SPLASH_LAND%";

    // kuaishou
    // ks cps
    public static final String KS_APP_ID_ =     "";  //联运用户配置
    public static final String KS_APP_NAME_ =   "%KS_APP_NAME%";  //游戏名称
    public static final String KS_APP_CHANNEL_ ="ty";

    //ad of toutiao sdk
    public static final String TT_SPREAD_ID_ = ""; //推广id
    public static final String TT_CHANNEL_ = "ty";   //标示id

    // um of share
    public static final String SHARE_APPID_QQ_ =         "";
    public static final String SHARE_APPKEY_QQ_ =        "";
    public static final String SHARE_APPID_WECHAT_ =     "YOUR_WECHAT_APPID";
    public static final String SHARE_APPSECRET_WECHAT_ = "YOUR_WECHAT_APPSECRET";

    // um of statistic
    public static final String UM_KEY_ = "YOUR_UM_KEY";
    public static final String UM_SECRET_ = "YOUR_UM_SECRET";

    // xiaomi push

    public static final String PUSH_XIAOMI_ID_ = "YOUR_PUSH_XIAOMI_ID";
    public static final String PUSH_XIAOMI_KEY_ = "YOUR_PUSH_XIAOMI_KEY";
    // oppo push

    public static final String PUSH_OPPO_KEY_ = "YOUR_PUSH_OPPO_KEY";
    public static final String PUSH_OPPO_SECRET_ = "YOUR_PUSH_OPPO_SECRET";

    public static final String CONTACT =  "%CONTACT%";  // 联系方式
    public static final String PROTOCOL_PRIVATET = "%PROTOCOL_PRIVATET%"; // 隐私协议
    public static final String PROTOCOL_SERVICE = "%PROTOCOL_SERVICE%";  // 用户协议
    //tencent account of ty
    public static final String QQAPPID = "";
    public static final String AT_APPID =           "YOUR_AT_APPID";
    public static final String AT_APPKEY =          "YOUR_AT_APPKEY";

    public static final String AT_SPLASH =          "b61767722e118b";
    public static final String AT_VIDEO =           "b6176772653e90";
    public static final String AT_INTERSTITIAL =    "b6176772555b8a";
    public static final String AT_BANNER =          "b61767723216ef";
    //信息流
    public static final String AT_NATIVE_LEFT =     "";
    public static final String AT_NATIVE_RIGHT =    "b61767726c101a";

    public static final String AT_CUSTOM =    "b617677244cd61";

    public static final String AT_INTERSTITIAL_LAND = "b61767724c6456";
    public static final String AT_VIDEO_LAND =      "b617677250c960";
    public static final String AT_NBANNER = "";

    public static void DUMP() {
        // getDeclaredFields returns only the fields declared in this class, in no order the API
        // guarantees. The order of the log lines may therefore vary.
        Field[] fields = SDKConfig.class.getDeclaredFields();
        for (Field field : fields) {
            // Starts as null so that a field whose read fails is still logged, as its name
            // followed by null.
            Object valueField = null;
            try {
                // For a static field, Field.get ignores its argument, so passing the Class object
                // works. Public fields are readable without setAccessible.
                valueField = field.get(SDKConfig.class);
            } catch (IllegalAccessException e) {
                // A failure is only printed, and the loop carries on with the remaining fields.
                e.printStackTrace();
            }
            // One debug line per field under the tag YYWLCFG, in the form name : value.
            // Concatenation renders the boolean IS_TEST_PAY as false and a failed read as null.
            Log.d("YYWLCFG", field.getName() + " : " + valueField);
        }
    }
}
