/*
 * Launches MainGameActivity against the mock server and checks what the user sees and what is
 * sent. Covered are the loading flow, the game matrix drawer and grid dialog, the family platform
 * dialog, the daily download tip, double-back exit, splash and banner ads, and show/hide time
 * reports. Timed behaviour is driven with idleFor in whole seconds. started() waits for and
 * consumes the next started intent, and launchWithMatrix waits for the drawer, so tests do not
 * race the start-up requests.
 */
package com.example.littleGame;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.example.littleGame.model.DataManager;
import com.example.littleGame.model.GameInfo;
import com.example.littleGame.ui.FamilyDialog;
import com.example.littleGame.ui.PermissionDialog;
import com.yywl.Bunnytown.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

import wendu.dsbridge.DWebView;

/** The app's classes read the scheduler's clock, so idleFor moves the time the back and report rules see. */
@Config(instrumentedPackages = "com.example.littleGame")
public class MainScreenTest extends AppTest {
    /**
     * Endpoint that receives the show/hide time reports, among other user key logs.
     */
    private static final String LOG = "/api.php?act=add_userkey_log";

    private static boolean adLogged(String call) {
        // Ad helper messages start with the call name followed by its bracketed arguments, hence
        // the prefix match.
        return ShadowLog.getLogsForTag("VivoAdHelper").stream().anyMatch(l -> l.msg.startsWith(call));
    }

    private static Intent started(MainGameActivity main) {
        // Consumes the intent, so successive calls return successive starts.
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        return shadowOf(main).getNextStartedActivity();
    }

    private static MainGameActivity launchWithMatrix() {
        MainGameActivity main = launchMain();
        // Waits for matrix_list to exist before a test touches the drawer or grid.
        waitFor(() -> main.findViewById(R.id.matrix_list) != null);
        return main;
    }

    @Test
    public void startInstallsLogsInLoadsTheGameAndDropsTheLoadingLayer() {
        agreed();
        MainGameActivity main = launchMain();
        // Read right after launch, before the loading layer goes away.
        assertEquals("正在校验文件完整性", ((TextView) main.findViewById(R.id.loading_text)).getText().toString());
        // The game is installed under games/<id>/index.html, and the web view loads that path as a
        // file URL.
        String entry = main.getFilesDir() + "/games/%YYWL_APP_ID%/index.html";
        assertTrue(new File(entry).isFile());
        assertEquals(1, server.posted("/api.php?act=yykj_login_android").size());
        assertEquals(View.VISIBLE, main.findViewById(R.id.btn_game_home).getVisibility());
        DWebView web = main.findViewById(R.id.webview);
        assertEquals("file://" + entry, loadedUrl(web));
        callFromPage(web, "ls.setItem", "{\"data\":{\"key\":\"k\",\"value\":\"v\"}}");
        assertEquals("{\"code\":0,\"data\":\"v\"}", callFromPage(web, "ls.getItem", "{\"data\":{\"key\":\"k\"}}"));
        assertEquals("{\"code\":0,\"data\":false}", callFromPage(web, "ad.getIsVip", "{}"));
        assertEquals("{\"code\":0,\"data\":null}", callFromPage(web, "openMiniGamePlatform", "{}"));
        // The loading layer is still there after one more second and gone after the next.
        idleFor(1);
        assertNotNull(main.findViewById(R.id.loading_layer));
        idleFor(1);
        assertNull(main.findViewById(R.id.loading_layer));
    }

    @Test
    public void matrixFillsDrawerAndGridFreeGameStartsLockedOneOpensMall() {
        agreed();
        MainGameActivity main = launchWithMatrix();
        ViewGroup drawer = main.findViewById(R.id.matrix_list);
        // The drawer holds 5 entries while the grid dialog holds 6.
        assertEquals(5, drawer.getChildCount());
        File icons = new File(main.getFilesDir(), "jzs");
        // Waits for at least five icon files in jzs before the views are read.
        waitFor(() -> icons.list() != null && icons.list().length >= 5);
        Dialog matrix = ShadowDialog.getLatestDialog();
        GridView grid = matrix.findViewById(R.id.juzhen_grid);
        assertEquals(6, grid.getAdapter().getCount());
        int free = 0;
        while (!((GameInfo) grid.getAdapter().getItem(free)).getId().equals("bunny_hop")) free++;
        View cell = grid.getAdapter().getView(free, null, grid);
        assertEquals(View.INVISIBLE, cell.findViewById(R.id.item_lock).getVisibility());
        // Tapping the free game closes the dialog, installs the game and starts MiniGameLandscape
        // with its gameid.
        cell.findViewById(R.id.itme_icon).performClick();
        assertFalse(matrix.isShowing());
        Intent game = started(main);
        assertEquals(MiniGameLandscape.class.getName(), game.getComponent().getClassName());
        assertEquals("bunny_hop", game.getStringExtra("gameid"));
        assertTrue(new File(main.getFilesDir(), "games/bunny_hop/index.html").isFile());

        // Keeps the last drawer entry with a visible lock. Tapping it shows the PermissionDialog,
        // and yes opens StartGameActivity.
        View locked = null;
        for (int i = 0; i < drawer.getChildCount(); i++)
            if (drawer.getChildAt(i).findViewById(R.id.item_lock).getVisibility() == View.VISIBLE) locked = drawer.getChildAt(i);
        locked.performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask instanceof PermissionDialog && ask.isShowing());
        assertEquals("成为会员才可以继续游戏!", ((TextView) ask.findViewById(R.id.tips)).getText().toString());
        ask.findViewById(R.id.yes).performClick();
        assertEquals(StartGameActivity.class.getName(), started(main).getComponent().getClassName());
    }

    @Test
    public void noMatrixWhenOfflineOrSwitchedOff() {
        agreed();
        // With is_show false, the download tip stays hidden and no drawer is built.
        DataManager.getInstance().setLoginData("{\"errcode\":0,\"data\":{\"is_show\":false,\"cfg\":{\"dynamic_cfg\":{}}}}");
        MainGameActivity offline = launchMain();
        assertEquals(View.GONE, offline.findViewById(R.id.dowloadErgeTips).getVisibility());
        // With is_show true, dc_pb_store_and_juzhen set to 1 also suppresses both. day_flag is
        // removed so the once-a-day tip is not held back by an earlier showing.
        DataManager.getInstance().setLoginData("{\"errcode\":0,\"data\":{\"is_show\":true,\"cfg\":{\"dynamic_cfg\":{\"dc_pb_store_and_juzhen\":1}}}}");
        RuntimeEnvironment.getApplication().getSharedPreferences("littleGame", 0).edit().remove("day_flag").commit();
        MainGameActivity off = launchMain();
        assertEquals(View.GONE, off.findViewById(R.id.dowloadErgeTips).getVisibility());
        assertNull(offline.findViewById(R.id.matrix_list));
        assertNull(off.findViewById(R.id.matrix_list));
        assertEquals(View.VISIBLE, off.findViewById(R.id.btn_game_home).getVisibility());
        // Neither launch asked for the full game list.
        assertTrue(server.posted("/erge_api.php?act=get_all_yy_games").isEmpty());
    }

    @Test
    public void homeButtonOpensPlatformDialog() {
        agreed();
        MainGameActivity main = launchWithMatrix();
        ShadowDialog.getLatestDialog().dismiss();
        // Three rounds, each reopening the dialog. "no" closes it with nothing started; tapping
        // the first item installs and starts that game; "yes" opens the market page.
        for (int tap : new int[]{R.id.no, R.id.item_container, R.id.yes}) {
            main.findViewById(R.id.btn_game_home).performClick();
            Dialog family = ShadowDialog.getLatestDialog();
            assertTrue(family instanceof FamilyDialog && family.isShowing());
            ViewGroup items = family.findViewById(R.id.item_container);
            assertEquals(5, items.getChildCount());
            (tap == R.id.item_container ? items.getChildAt(0) : family.findViewById(tap)).performClick();
            assertFalse(family.isShowing());
            if (tap == R.id.no) assertNull(shadowOf(main).peekNextStartedActivity());
            if (tap != R.id.item_container) continue;
            Intent game = started(main);
            assertEquals(MiniGameLandscape.class.getName(), game.getComponent().getClassName());
            assertTrue(new File(main.getFilesDir(), "games/" + game.getStringExtra("gameid") + "/index.html").isFile());
        }
        // The market intent from the "yes" round is still unread after the loop, so it is taken
        // here.
        Intent market = started(main);
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=com.yywl.erge", market.getDataString());
    }

    @Test
    public void downloadTipsOncePerDayHideOnTapAndAfter15s() {
        agreed();
        View tips = launchMain().findViewById(R.id.dowloadErgeTips);
        assertEquals(View.VISIBLE, tips.getVisibility());
        // Visible through 14 s and hidden at 15.
        idleFor(14);
        assertEquals(View.VISIBLE, tips.getVisibility());
        idleFor(1);
        assertEquals(View.GONE, tips.getVisibility());
        // A second launch on the same day keeps the tip hidden.
        assertEquals(View.GONE, launchMain().findViewById(R.id.dowloadErgeTips).getVisibility());

        // An older day_flag lets the tip show again. The download button hides it and opens the
        // market page.
        RuntimeEnvironment.getApplication().getSharedPreferences("littleGame", 0).edit().putString("day_flag", "20000101").commit();
        MainGameActivity main = launchMain();
        tips = main.findViewById(R.id.dowloadErgeTips);
        assertEquals(View.VISIBLE, tips.getVisibility());
        main.findViewById(R.id.download_btn).performClick();
        assertEquals(View.GONE, tips.getVisibility());
        assertEquals("market://details?id=com.yywl.erge", started(main).getDataString());
    }

    @Test
    public void secondBackWithinTwoSecondsClosesGamesAndApp() {
        agreed();
        MainGameActivity main = launchMain();
        Intent i = new Intent(main, MiniGameLandscape.class).putExtra("gameid", "bunny_hop").putExtra("userid", "");
        MiniGameLandscape game = Robolectric.buildActivity(MiniGameLandscape.class, i).setup().get();
        // Three seconds pass between presses, so the second press falls outside the window and
        // toasts again. The third press, within the window, finishes both the main screen and the
        // mini game.
        idleFor(3);
        main.onBackPressed();
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        idleFor(3);
        main.onBackPressed();
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(main.isFinishing() || game.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing() && game.isFinishing());
    }

    @Test
    public void splashOnStartBannerAfterItsTimeOpensMall() {
        agreed();
        MainGameActivity main = launchMain();
        assertTrue(adLogged("showSplashAd"));
        ViewGroup banner = main.findViewById(R.id.bannerLayout);
        // The banner appears at 20 s, not at 19, and tapping it opens StartGameActivity.
        idleFor(19);
        assertEquals(0, banner.getChildCount());
        idleFor(1);
        assertEquals(1, banner.getChildCount());
        banner.getChildAt(0).performClick();
        assertEquals(StartGameActivity.class.getName(), started(main).getComponent().getClassName());
    }

    @Test
    public void vipUserGetsNoAds() {
        RuntimeEnvironment.getApplication().getSharedPreferences("littleGame", 0).edit().putBoolean("is_vip", true).commit();
        agreed();
        MainGameActivity main = launchMain();
        // Even after 20 s, when a banner would have appeared, a VIP gets no banner and no splash.
        idleFor(20);
        assertFalse(adLogged("showSplashAd"));
        assertEquals(0, ((ViewGroup) main.findViewById(R.id.bannerLayout)).getChildCount());
    }

    @Test
    public void resumeAndPauseReportShowAndHideTime() {
        agreed();
        ActivityController<MainGameActivity> screen = Robolectric.buildActivity(MainGameActivity.class).setup();
        // Start-up sends two reports. After 5 s, the pause sends two more. Each onshow report
        // carries 0 seconds and each other report 5. At least one names the game, app_use_time
        // becomes 5, and the time log reads "total: 5s".
        waitFor(() -> server.posted(LOG).size() == 2);
        idleFor(5);
        screen.pause();
        waitFor(() -> server.posted(LOG).size() == 4);
        List<String> bodies = server.posted(LOG);
        int shows = 0;
        for (String b : bodies) {
            JSONObject o = JSON.parseObject(b);
            boolean show = o.getString("content").equals("onshow");
            shows += show ? 1 : 0;
            assertEquals(show ? 0 : 5, o.getIntValue("stayorleave_second"));
        }
        assertEquals(2, shows);
        assertTrue(bodies.stream().anyMatch(b -> b.contains("\"gameName\":\"%YYWL_APP_ID%\"")));
        assertEquals(5, RuntimeEnvironment.getApplication().getSharedPreferences("littleGame", 0).getLong("app_use_time", -1));
        assertTrue(ShadowLog.getLogsForTag("CountGameTime").stream().anyMatch(l -> l.msg.equals("%YYWL_APP_ID% total: 5s")));
    }
}
