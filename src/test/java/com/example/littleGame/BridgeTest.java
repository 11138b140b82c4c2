/*
 * Drives the main game screen's JavaScript bridge from the test side, calling namespaced methods
 * such as "ad.*" and "ls.*" the way the page would and checking both the answers and their side
 * effects. A sync call wraps its argument with a callback stub named cb1 and gets back a JSON
 * string holding a code and, usually, data. An async call answers only {"code":0} at once; later
 * it evaluates a script that calls window["cb1"], which callback() waits for and parses. Every
 * test starts with open(), which fills the main and web fields that all the other helpers read.
 * Results are checked through the "littleGame" preferences, Robolectric shadows for the clipboard,
 * media scanner, log, connectivity and started activities, and files.
 */
package com.example.littleGame;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.webkit.WebSettings;
import android.widget.LinearLayout;

import com.example.littleGame.game.GameUtil;
import com.example.littleGame.model.DataManager;
import com.example.littleGame.utils.UUtils;
import com.yywl.Bunnytown.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.File;
import java.nio.file.Files;

import wendu.dsbridge.DWebView;

public class BridgeTest extends AppTest {
    /**
     * Set by open(). Until it runs, this and web are null, so every helper below needs open() to
     * have been called first.
     */
    private MainGameActivity main;
    private DWebView web;

    /**
     * agreed() must run before launchMain(). The device-info test later removes user_agreement to
     * get the other case.
     */
    private void open() {
        agreed();
        main = launchMain();
        web = main.findViewById(R.id.webview);
    }

    private String call(String method, String data) {
        // Builds the page-side bridge argument. For data {} the string is
        // {"data":{},"_dscbstub":"cb1"}. The stub name is what async methods call back, and
        // callback() looks for exactly cb1.
        return callFromPage(web, method, "{\"data\":" + data + ",\"_dscbstub\":\"cb1\"}");
    }

    /** The data of a successful sync answer. */
    private Object data(String method, String data) throws Exception {
        // Fails unless code is 0. A JSON null data, as ls.getItem returns for a missing key,
        // becomes Java null rather than JSONObject.NULL, so assertNull works on it.
        JSONObject r = new JSONObject(call(method, data));
        assertEquals(0, r.getInt("code"));
        return r.isNull("data") ? null : r.get("data");
    }

    private JSONObject json(String method, String data) throws Exception {
        // Only for methods whose data is itself a JSON string, such as ad.getSystemInfo. The cast
        // throws if data is a boolean or number.
        return new JSONObject((String) data(method, data));
    }

    private String lastJs() {
        // idle() runs first so pending work, including any evaluated script, has happened before
        // the shadow's last script is read.
        idle();
        String js = shadowOf((android.webkit.WebView) web.getView()).getLastEvaluatedJavascript();
        // Returns "" instead of null so callers can use startsWith and contains before any script
        // has run.
        return js == null ? "" : js;
    }

    /** The value an async method hands to the page's callback stub cb1. */
    private Object callback() throws Exception {
        // Waits until the latest script is the call to cb1. It then cuts out the argument between
        // "](" and ");delete" and parses it as a one-element JSON array, so a quoted JSON string
        // comes back unescaped. For example, try{window["cb1"]("{\"model\":\"X\"}");delete… yields
        // the Java String {"model":"X"}.
        waitFor(() -> lastJs().startsWith("try{window[\"cb1\"]("));
        String js = lastJs();
        return new JSONArray("[" + js.substring(js.indexOf("](") + 2, js.indexOf(");delete")) + "]").get(0);
    }

    private static long logs(String tag, String msg) {
        // Counts only messages equal to msg, so a test can assert that an ad call happened exactly
        // once and not more.
        return ShadowLog.getLogsForTag(tag).stream().filter(l -> l.msg.equals(msg)).count();
    }

    private static void setPref(String key) {
        // commit() writes synchronously, so the very next bridge call already sees the flag.
        RuntimeEnvironment.getApplication().getSharedPreferences("littleGame", 0).edit().putBoolean(key, true).commit();
    }

    @Test
    public void adVipAndEducationVip() throws Exception {
        open();
        assertEquals(false, data("ad.getIsVip", "{}"));
        assertEquals(false, data("ad.getEducationVip", "{}"));
        setPref("is_vip");
        assertEquals(true, data("ad.getIsVip", "{}"));
        // The two flags are independent: setting is_vip leaves the education flag false.
        assertEquals(false, data("ad.getEducationVip", "{}"));
        setPref("is_education_vip");
        assertEquals(true, data("ad.getEducationVip", "{}"));
    }

    @Test
    public void adSystemDeviceInfoAndUserId() throws Exception {
        open();
        JSONObject sys = json("ad.getSystemInfo", "{}");
        DisplayMetrics dm = main.getResources().getDisplayMetrics();
        assertEquals("android", sys.get("platform"));
        assertEquals(dm.widthPixels, sys.getInt("screenWidth"));
        assertEquals(dm.heightPixels, sys.getInt("screenHeight"));
        // With isHasOpenId "1" the answer carries an openid, and it equals ad.getUserId. With "0"
        // the key is absent.
        JSONObject info = json("ad.get_android_info", "{\"isHasOpenId\":\"1\"}");
        assertEquals(Build.MODEL, info.get("model"));
        assertEquals(info.get("openid"), data("ad.getUserId", "{}"));
        assertFalse(json("ad.get_android_info", "{\"isHasOpenId\":\"0\"}").has("openid"));

        // This method is async. The direct answer is only {"code":0}, and the device JSON arrives
        // through cb1.
        assertEquals("{\"code\":0}", call("ad.get_android_info_more", "{}"));
        JSONObject device = new JSONObject((String) callback());
        assertEquals(Build.MODEL, device.get("model"));
        assertEquals(WebSettings.getDefaultUserAgent(main), device.get("ua"));
        // opt yields null for an absent key, so this also matches when ANDROID_ID is unset.
        assertEquals(Settings.Secure.getString(main.getContentResolver(), Settings.Secure.ANDROID_ID), device.opt("androidid"));
        // before consent: the same JSON object, with the temp open id
        RuntimeEnvironment.getApplication().getSharedPreferences("littleGame", 0).edit().remove("user_agreement").commit();
        assertEquals("{\"code\":0}", call("ad.get_android_info_more", "{}"));
        device = new JSONObject((String) callback());
        assertEquals(Build.MODEL, device.get("model"));
        // Without the agreement flag, androidid carries the temp open id instead of ANDROID_ID.
        assertEquals(UUtils.getAndroidTempOpenId(main), device.get("androidid"));
    }

    @Test
    public void adClipboardAlbumAndUserLog() throws Exception {
        open();
        // The answer's data is ignored; the effect is checked on the system clipboard instead.
        data("ad.setPtimatyClip", "{\"content\":\"兔子跳跳\"}");
        ClipboardManager cm = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("兔子跳跳", cm.getPrimaryClip().getItemAt(0).getText().toString());

        File pic = new File(main.getFilesDir(), "shot.png");
        Files.write(pic.toPath(), new byte[]{1, 2, 3});
        // A readable source answers 1. The copy given to the media scanner keeps the file name,
        // lives at another path and holds the same three bytes.
        assertEquals(1, data("ad.saveAlbum", "{\"path\":\"" + pic + "\"}"));
        String saved = ShadowMediaScannerConnection.getSavedPaths().iterator().next();
        assertTrue(saved.endsWith("/shot.png") && !saved.equals(pic.getPath()));
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(new File(saved).toPath()));
        // A missing source answers 0 with code 0, not an error code.
        assertEquals(0, data("ad.saveAlbum", "{\"path\":\"/no/such.png\"}"));

        // The key is spelled evnet_id as the bridge reads it. The DataStatistics line checked
        // below is "gameover" followed by the content string.
        data("ad.add_userlog_erge", "{\"content\":\"{\\\"level\\\":3}\",\"evnet_id\":\"e1\",\"event_label\":\"game over\"}");
        assertEquals(1, logs("DataStatistics", "gameover {\"level\":3}"));
        // Without evnet_id the answer is {"code":-1} with no data key. That differs from unknown
        // methods, whose answers carry data null.
        assertEquals("{\"code\":-1}", call("ad.add_userlog_erge", "{\"content\":\"{}\",\"event_label\":\"x\"}"));
    }

    @Test
    public void adGameInfoAndMiniGameList() throws Exception {
        open();
        JSONObject game = json("ad.getGameInfo", "{}");
        // Both come back as strings, not numbers.
        assertEquals("%YYWL_APP_ID%", game.get("id"));
        assertEquals("730", game.get("aid"));

        // The added game entry is a JSON object serialised to a string, then quoted again, so
        // data.data reaches the bridge as a string value and not as a nested object.
        String added = "{\"id\":\"new_game\",\"name\":\"新游戏\",\"version\":\"2\",\"imgurl\":\"" + server.url("/icons/bunny_hop.png") + "\"}";
        data("ad.setMinigameList", "{\"data\":" + JSONObject.quote(added) + "}");
        assertEquals("新游戏", DataManager.getInstance().getGameName("new_game"));
        assertEquals("2", DataManager.getInstance().getVersion("new_game"));
        // The icon is fetched in the background into jzs/<id>.png. Waiting for more than 8 bytes,
        // rather than for the file to exist, ensures the first byte can be read as the PNG
        // signature's 0x89.
        File icon = new File(main.getFilesDir(), "jzs/new_game.png");
        waitFor(() -> icon.length() > 8);
        assertEquals((byte) 0x89, Files.readAllBytes(icon.toPath())[0]);
    }

    @Test
    public void adPayResultBannerAndAds() throws Exception {
        open();
        // The status is forwarded to the page as a script naming method onPayComplete with data
        // [true].
        data("ad.notifyPayResult", "{\"status\":true}");
        String js = lastJs();
        assertTrue(js, js.contains("\"method\":\"onPayComplete\"") && js.contains("\"data\":[true]"));

        LinearLayout banner = main.findViewById(R.id.bannerLayout);
        assertEquals(0, banner.getChildCount());
        data("ad.showBannerWithPosType", "{\"dc_yy_banner_pos\":2}");
        // Lets queued work run before the banner's children are counted.
        idle();
        assertEquals(1, banner.getChildCount());
        // The ad helper logs its arguments, here position 2 and the game id.
        assertEquals(1, logs("VivoAdHelper", "showBannerAds[2, %YYWL_APP_ID%]"));

        String interstitial = "showInterstitialAd[%YYWL_APP_ID%]";
        data("ad.showInterstitial", "{}");
        // Before GameUtil.needShowInterstitialAd() the call logs nothing. After it, two calls log
        // only once, so one grant allows only one show.
        assertEquals(0, logs("VivoAdHelper", interstitial));
        GameUtil.needShowInterstitialAd();
        data("ad.showInterstitial", "{}");
        data("ad.showInterstitial", "{}");
        assertEquals(1, logs("VivoAdHelper", interstitial));

        data("ad.showNativeNotificationAd", "{}");
        setPref("is_vip");
        data("ad.showNativeNotificationAd", "{}");
        // Two calls, one before and one after is_vip is set, log once: the VIP call shows nothing.
        assertEquals(1, logs("VivoAdHelper", "showNativeNotificationAd[%YYWL_APP_ID%]"));
    }

    @Test
    public void adApkDownloadAndNetworkState() throws Exception {
        open();
        assertEquals(true, data("ad.isNetworkAvailable", "{}"));
        // With no active network info, the check reports false.
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals(false, data("ad.isNetworkAvailable", "{}"));

        // The callback gives the saved path, which is the URL's file name under the external files
        // directory.
        call("ad.downLoadApk", "{\"url\":\"" + server.url("/erge.apk") + "\"}");
        File apk = new File((String) callback());
        assertEquals(new File(main.getExternalFilesDir(null), "erge.apk"), apk);
        assertArrayEquals(new byte[]{'P', 'K', 3, 4, 0, 0}, Files.readAllBytes(apk.toPath()));
        // After the download, an ACTION_VIEW intent with the APK mime type is started for that
        // same file.
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent install = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(apk.getPath(), install.getData().getPath());
    }

    @Test
    public void lsKeptPerGameAcrossRestart() throws Exception {
        open();
        // A number stored here is read back as the string "7".
        data("ls.setItem", "{\"key\":\"level\",\"value\":7}");
        data("ls.setItem", "{\"key\":\"tmp\",\"value\":\"x\"}");
        assertEquals("x", data("ls.getItem", "{\"key\":\"tmp\"}"));
        data("ls.removeItem", "{\"key\":\"tmp\"}");
        // Finishing the screen and opening a new one shows that stored keys outlive the activity,
        // while the removed key stays gone.
        main.finish();
        open();
        assertEquals("7", data("ls.getItem", "{\"key\":\"level\"}"));
        assertNull(data("ls.getItem", "{\"key\":\"tmp\"}"));

        // A MiniGameLandscape for bunny_hop keeps its own store: level is null there even though
        // the main screen set it.
        Intent start = new Intent(main, MiniGameLandscape.class).putExtra("gameid", "bunny_hop").putExtra("userid", "u1");
        DWebView gameWeb = Robolectric.buildActivity(MiniGameLandscape.class, start).setup().get().findViewById(R.id.webview);
        String level = "{\"data\":{\"key\":\"level\"}}";
        assertEquals("{\"code\":0,\"data\":null}", callFromPage(gameWeb, "ls.getItem", level));
        callFromPage(gameWeb, "ls.setItem", "{\"data\":{\"key\":\"level\",\"value\":\"1\"}}");
        // ls.clear on the main screen removes only the main screen's keys; the mini game's level
        // is still "1".
        data("ls.clear", "{}");
        assertNull(data("ls.getItem", "{\"key\":\"level\"}"));
        assertEquals("{\"code\":0,\"data\":\"1\"}", callFromPage(gameWeb, "ls.getItem", level));
    }

    @Test
    public void bridgeDispatch() throws Exception {
        open();
        // Known methods answer code 0. An unknown method, an unknown namespace, or a name with no
        // namespace answers -1 with data null. openMiniGamePlatform is reached without a
        // namespace.
        assertEquals("{\"code\":0,\"data\":\"1.1.6\"}", call("ad.getApkVersion", "{}"));
        assertEquals("{\"code\":0,\"data\":null}", call("ad.createNaviteAd", "{}"));
        assertEquals("{\"code\":-1,\"data\":null}", call("ad.noSuchMethod", "{}"));
        assertEquals("{\"code\":-1,\"data\":null}", call("ad.update", "{}"));
        assertEquals("{\"code\":-1,\"data\":null}", call("none.getIsVip", "{}"));
        assertEquals("{\"code\":-1,\"data\":null}", call("getIsVip", "{}"));
        assertEquals("{\"code\":-1}", call("ad.setPtimatyClip", "{}"));
        assertEquals("{\"code\":0,\"data\":null}", call("openMiniGamePlatform", "{}"));

        // First async call, with cb1: its callback script is remembered as answered.
        assertEquals("{\"code\":0}", call("ad.get_android_info_more", "{}"));
        assertEquals(Build.MODEL, new JSONObject((String) callback()).get("model"));
        String answered = lastJs();
        // Without _dscbstub, the call still answers {"code":0} but sends no callback, so the last
        // script is unchanged.
        assertEquals("{\"code\":0}", callFromPage(web, "ad.get_android_info_more", "{\"data\":{}}"));
        assertEquals(answered, lastJs());
    }
}
