/*
 * Exercises the data layer directly: the DataManager and PersistenceData singletons,
 * GoToOtherGameManager, HttpUtils, Downloader and GameInstaller, against the mock server and the
 * "littleGame" preferences. Got records every answer, whether from HTTP callbacks or bridge
 * completion handlers, in one list. Tests wait on the list's size and then check each entry by
 * position. Only dataCallsThroughTheApp launches the main screen, to see what its start-up
 * requests store. Many checks read the same value both through DataManager and through its
 * persisted form, because DataManager works on data that PersistenceData stores.
 */
package com.example.littleGame;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;

import com.example.littleGame.game.GameInstaller;
import com.example.littleGame.model.DataManager;
import com.example.littleGame.model.GameRunningInfo;
import com.example.littleGame.model.PersistenceData;
import com.example.littleGame.utils.Downloader;
import com.example.littleGame.utils.GoToOtherGameManager;
import com.example.littleGame.utils.HttpResponseCall;
import com.example.littleGame.utils.HttpUtils;
import com.yywl.Bunnytown.R;

import org.cocos2dx.javascript.service.SDKConfig;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import wendu.dsbridge.CompletionHandler;
import wendu.dsbridge.DWebView;

public class DataTest extends AppTest {
    private Context app;
    private DataManager dm;
    private PersistenceData pd;

    @Before
    public void singletons() {
        // Looked up before each test, so the fields refer to the instances the app code uses.
        app = RuntimeEnvironment.getApplication();
        dm = DataManager.getInstance();
        pd = PersistenceData.getInstance();
    }

    /**
     * complete(String) maps null to the string "null", so a null result still adds exactly one
     * comparable entry. complete() and setProgressData record nothing, so progress never changes
     * the count that tests wait on.
     */
    static class Got implements HttpResponseCall, CompletionHandler<String> {
        final List<Object> got = new ArrayList<>();
        public void onResponse(Object o) { got.add(o); }
        public void onError(Exception e) { got.add(e); }
        public void complete(String s) { got.add(s == null ? "null" : s); }
        public void complete() { }
        public void setProgressData(String s) { }
    }

    @Test
    public void gameDataCalls() throws Exception {
        Got got = new Got();
        GoToOtherGameManager gm = GoToOtherGameManager.getInstance();
        // Posts game_name to get_yy_game. The returned entry is then kept in the in-memory
        // navigate list and in PersistenceData.
        gm.getGameData("star_catch", got);
        waitFor(() -> got.got.size() == 1);
        assertTrue(server.posted("/erge_api.php?act=get_yy_game").get(0).contains("\"game_name\":\"star_catch\""));
        assertEquals(1, dm._getNavigateList().size());
        assertEquals("接星星", dm.getGameName("star_catch"));
        assertEquals(server.url("/games/star_catch.zip"), dm.getGameUrl("star_catch"));
        assertEquals("1", dm.getNavigateType("star_catch"));
        assertTrue(pd.getNavigateList().contains("\"id\":\"star_catch\""));

        // An unknown game reaches the callback as an Exception rather than a response.
        gm.getGameData("no_game", got);
        waitFor(() -> got.got.size() == 2);
        assertTrue(got.got.get(1) instanceof Exception);
        // A plain post hands the raw body string to onResponse.
        HttpUtils.post("/erge_api.php?act=add_log", "{}", got);
        waitFor(() -> got.got.size() == 3);
        assertEquals("{\"errcode\":0}", got.got.get(2));
        // The failed lookup left the navigate list as it was, with one entry, star_catch.
        assertEquals("star_catch", dm._getNavigateList().get(0).get("id"));
        assertEquals(1, dm.getGameList().size());

        // a refused or incomplete game list reaches the caller as an error
        MockWebServer refusing = new MockWebServer();
        // Enqueued bodies answer requests in order, so each of the two calls below gets one of
        // them.
        refusing.enqueue(new MockResponse().setBody("{\"errcode\":1}"));
        refusing.enqueue(new MockResponse().setBody("{\"errcode\":0}"));
        refusing.start(InetAddress.getByName("127.0.0.1"), 0);
        // Points api.host at this server for the following allYYGamedata calls.
        System.setProperty("api.host", "http://127.0.0.1:" + refusing.getPort());
        HttpUtils.allYYGamedata(got);
        HttpUtils.allYYGamedata(got);
        waitFor(() -> got.got.size() == 5);
        assertTrue(got.got.get(3) instanceof Exception && got.got.get(4) instanceof Exception);
        refusing.shutdown();

        // The next-game info is three strings; after clearing, each is empty, so their
        // concatenation is "".
        gm.setNextGameInfo("carrot_farm", "level2", "{}");
        assertEquals("carrot_farm" + "level2" + "{}", gm.getNextGameName() + gm.getNextGameScene() + gm.getNextGameExtra());
        gm.clearNextGameInfo();
        assertEquals("", gm.getNextGameName() + gm.getNextGameScene() + gm.getNextGameExtra());

        File dir = new File(app.getFilesDir(), "games/bunny_hop");
        dir.mkdirs();
        // Given the entry html path, main.js from the assets is written into the same directory,
        // byte for byte.
        GameInstaller.InjectionJSFile(app, dir + "/index.html");
        try (InputStream in = app.getAssets().open("main.js")) {
            assertArrayEquals(in.readAllBytes(), Files.readAllBytes(new File(dir, "main.js").toPath()));
        }
    }

    @Test
    public void dataCallsThroughTheApp() throws Exception {
        agreed();
        MainGameActivity main = launchMain();
        // Start-up fetches the game list; the test waits until all six games are in.
        waitFor(() -> dm.getGameList().size() == 6);
        assertEquals(6, dm._getNavigateList().size());
        assertEquals("h5", dm.getNavigateType("h5_memory"));
        assertEquals("记忆翻牌", dm.getGameName("h5_memory"));
        // dc_in from login is 1 both in the config cache and in the persisted dynamic config.
        assertEquals(1, dm.getServerAdConfigCache(DataManager.DC_IN));
        assertEquals(1, (int) pd.getDynamicConfig().get(DataManager.DC_IN));
        assertEquals(server.url("/erge.apk"), dm.getErgeDownloadUrl());
        assertEquals("com.yywl.erge", dm.getErgePackageName());

        // The user key log is posted with device_token "Deprecated", and the one-shot push token
        // is empty.
        waitFor(() -> server.posted("/api.php?act=add_userkey_log").stream().anyMatch(b -> b.contains("\"device_token\":\"Deprecated\"")));
        assertEquals("", dm.getPushTokenOnce());

        DWebView web = main.findViewById(R.id.webview);
        android.webkit.WebView view = (android.webkit.WebView) web.getView();
        // 0x9999 is what an offset reads before anything was written for it.
        assertEquals(0x9999, dm.getNativeAdXOffset("banner"));
        for (String json : new String[]{"{\"banner_ad_nx\":12,\"banner_ad_ny\":34}", "{\"banner_ad_nx\":5}"})
            assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "dsbridge://write?" + URLEncoder.encode(json, "UTF-8")));
        assertEquals(5, dm.getNativeAdXOffset("banner"));
        assertEquals(34, dm.getNativeAdYOffset("banner"));
        assertEquals(0x9999, dm.getNativeAdYOffset("inter"));

        // The stored token is returned by getPushToken, yet getPushTokenOnce still yields "".
        dm.savePushToken("tok");
        assertEquals("", dm.getPushTokenOnce());
        assertEquals("tok", dm.getPushToken());

        // DUMP logs one YYWLCFG line per declared field of SDKConfig, formatted "NAME : value".
        SDKConfig.DUMP();
        List<ShadowLog.LogItem> dump = ShadowLog.getLogsForTag("YYWLCFG");
        assertEquals(SDKConfig.class.getDeclaredFields().length, dump.size());
        assertTrue(dump.stream().anyMatch(l -> l.msg.equals("CHANNEL_ : " + SDKConfig.CHANNEL_)));
    }

    @Test
    public void serverConfigFallbacks() throws Exception {
        // With nothing cached, DC_BANNER reads 2 and DC_IN reads 0.
        assertEquals(2, dm.getServerAdConfigCache(DataManager.DC_BANNER));
        assertEquals(0, dm.getServerAdConfigCache(DataManager.DC_IN));
        // A cached dc_banner of 5 is read back, and DC_IN stays 0.
        pd.cacheDynamicConfig(new JSONObject("{\"dc_banner\":5}"));
        assertEquals(5, dm.getServerAdConfigCache(DataManager.DC_BANNER));
        assertEquals(0, dm.getServerAdConfigCache(DataManager.DC_IN));
        // Login data with a dynamic_cfg replaces the earlier cache. dc_in 3 is read and persisted,
        // while dc_banner falls back to 2 and is no longer stored.
        dm.setLoginData("{\"data\":{\"is_show\":false,\"cfg\":{\"dynamic_cfg\":{\"dc_in\":3}}}}");
        assertEquals(3, dm.getServerAdConfigCache(DataManager.DC_IN));
        assertEquals(2, dm.getServerAdConfigCache(DataManager.DC_BANNER));
        assertEquals(3, (int) pd.getDynamicConfig().get(DataManager.DC_IN));
        assertFalse(pd.getDynamicConfig().containsKey(DataManager.DC_BANNER));
        // is_show true with no cfg makes DC_IN read 0 again.
        dm.setLoginData("{\"data\":{\"is_show\":true}}");
        assertEquals(0, dm.getServerAdConfigCache(DataManager.DC_IN));
    }

    @Test
    public void randomNavigateListSplit() {
        List<Map<String, String>> list = new ArrayList<>();
        // Seven entries; only no_type lacks a type key.
        for (String id : "bunny_hop carrot_farm h5_puzzle star_catch color_draw h5_memory no_type".split(" "))
            list.add(new HashMap<>(id.equals("no_type") ? Map.of("id", id) : Map.of("id", id, "type", "1")));
        dm.setNavigateList(list);
        // The pick is random, so it is repeated to see that the counts hold every time.
        for (int i = 0; i < 20; i++) {
            // Asking for 5, excluding carrot_farm, gives 4 entries, 2 of them not free, and never
            // the excluded id or the untyped entry. Asking for 3 gives 3 entries with 1 not free.
            List<Map<String, String>> offered = dm.getRandomNavigateList(5, "carrot_farm");
            assertEquals(4, offered.size());
            assertEquals(2, offered.stream().filter(m -> !pd.checkIsGameFree(m.get("id"))).count());
            assertTrue(offered.stream().noneMatch(m -> m.get("id").equals("carrot_farm") || m.get("id").equals("no_type")));
            offered = dm.getRandomNavigateList(3, "star_catch");
            assertEquals(3, offered.size());
            assertEquals(1, offered.stream().filter(m -> !pd.checkIsGameFree(m.get("id"))).count());
        }
        // Asking for 8, more than the list holds, returns the whole list as set, excluded and
        // untyped entries included.
        assertEquals(list, dm.getRandomNavigateList(8, "carrot_farm"));
        // none of these entries has a download URL
        assertEquals(List.of(), dm.leanQuietDownloadOkList(List.of(server.url("/games/bunny_hop.zip"))));
    }

    @Test
    public void runningTimeAcrossDays() {
        // updateRuntimeCache keeps seconds in memory, and saveGameRunningTime adds them to today's
        // stored total. Two updates of 120 with three saves store 240, so a save with nothing new
        // adds nothing.
        dm.initGameRunningInfos();
        dm.updateRuntimeCache("g", 120);
        dm.saveGameRunningTime("g");
        dm.saveGameRunningTime("g");
        dm.updateRuntimeCache("g", 120);
        dm.saveGameRunningTime("g");
        GameRunningInfo info = pd.getGameRunningInfos().get(0);
        assertEquals(240, info.getRuntime());
        // Dete is the day number: epoch milliseconds divided by 86400000.
        assertEquals(System.currentTimeMillis() / 86400000L, info.getDete());
        dm.updateRuntimeCache("g", 60);
        // 240 stored plus 60 running makes 300, which is no longer free.
        assertFalse(dm.isFreeGameTime("g"));
        // Moving the stored day back by one makes the entry stale. The next save starts today's
        // total at 0, so the runtime is 120, the day moves forward by one, and 120 seconds is free
        // again.
        info.setDete(info.getDete() - 1);
        pd.saveGameRunningInfos(List.of(info));
        dm.initGameRunningInfos();
        dm.updateRuntimeCache("g", 120);
        dm.saveGameRunningTime("g");
        assertEquals(120, pd.getGameRunningInfos().get(0).getRuntime());
        assertEquals(info.getDete() + 1, pd.getGameRunningInfos().get(0).getDete());
        assertTrue(dm.isFreeGameTime("g"));
    }

    @Test
    public void persistenceRules() {
        SharedPreferences sp = app.getSharedPreferences("littleGame", 0);
        // With no saved time, showing is allowed; right after saving it is not. At 47 hours ago it
        // is still refused and at 49 hours it is allowed, so the cutoff lies between the two.
        assertTrue(pd.isAllowAgainShowUserAgreement());
        pd.saveRequestPermissionsTime();
        assertFalse(pd.isAllowAgainShowUserAgreement());
        sp.edit().putLong("request_permissions_time", System.currentTimeMillis() - 47 * 3600000L).commit();
        assertFalse(pd.isAllowAgainShowUserAgreement());
        sp.edit().putLong("request_permissions_time", System.currentTimeMillis() - 49 * 3600000L).commit();
        assertTrue(pd.isAllowAgainShowUserAgreement());

        assertTrue(dm._getNavigateList().isEmpty());
        // A navigate list stored as a JSON string is parsed when DataManager reads it.
        pd.setNavigateList("[{\"id\":\"h5_puzzle\",\"name\":\"拼图乐园\",\"type\":\"h5\"}]");
        assertEquals("h5", dm._getNavigateList().get(0).get("type"));
        assertEquals("拼图乐园", dm.getGameName("h5_puzzle"));

        assertFalse(pd.isGameCollect("bunny_hop"));
        // Each call flips the collected state of one id and returns the new state: true when
        // added, false when removed. Other ids are unaffected.
        assertTrue(pd.CollectGameOrDisCollect("bunny_hop"));
        assertTrue(pd.isGameCollect("bunny_hop"));
        assertFalse(pd.isGameCollect("carrot_farm"));
        assertFalse(pd.CollectGameOrDisCollect("bunny_hop"));
        assertFalse(pd.isGameCollect("bunny_hop"));
    }

    @Test
    public void downloadFailureLeavesNoFile() {
        File icon = new File(app.getFilesDir(), "jzs/x.png");
        // Three failing URLs: an icon path the mock server does not serve, port 9 on localhost,
        // and an empty string. Each completes with null, recorded as "null", and leaves no file at
        // the target.
        for (String url : new String[]{server.url("/icons/none.png"), "http://127.0.0.1:9/x.png", ""}) {
            Got got = new Got();
            Downloader.addLoadTask(icon.getPath(), url, got, false);
            waitFor(() -> !got.got.isEmpty());
            assertEquals("null", got.got.get(0));
            assertFalse(icon.exists());
        }
    }
}
