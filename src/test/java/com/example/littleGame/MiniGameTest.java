/*
 * Robolectric tests of the MiniGameLandscape game screen and the mall it opens. Each test starts a
 * game through open(), which waits for the game list fetch, lets GameManager start the screen,
 * builds the activity from the intent it started and fires the page-load callbacks. The test then
 * drives buttons, dialogs, the back key and bridge calls, and checks views, toasts, logs, started
 * intents and saved data. web() and view() reach the screen's DWebView and the shadow of the
 * system WebView inside it, and into() gathers bridge answers in a list. Tests share the
 * PersistenceData singleton and the "littleGame" shared preferences, so a test that edits a
 * preference either restores it or reopens a game to see its effect.
 */
package com.example.littleGame;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.SoundPool;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.example.littleGame.game.GameManager;
import com.example.littleGame.model.GameRunningInfo;
import com.example.littleGame.model.PersistenceData;
import com.example.littleGame.ui.ShowPayDialog;
import com.example.littleGame.utils.HttpResponseCall;
import com.example.littleGame.utils.HttpUtils;
import com.example.littleGame.utils.MyAudioManager;
import com.yywl.Bunnytown.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import wendu.dsbridge.CompletionHandler;
import wendu.dsbridge.DWebView;

public class MiniGameTest extends AppTest {
    /**
     * The page-side answer for getIsVip when the player is not VIP: DWebView.JsEntry.call wraps a
     * sync method's false return as code 0 with that data.
     */
    static final String NO_VIP = "{\"code\":0,\"data\":false}";

    /** Fetches the game list, runs the game as GameManager does and lets its page load. */
    static ActivityController<MiniGameLandscape> open(String id) {
        Application app = RuntimeEnvironment.getApplication();
        // A one-element array lets the anonymous callback set a flag that the waitFor lambda
        // reads, so GameManager runs only after the game list has answered; an error leaves the
        // flag false.
        boolean[] listed = {false};
        HttpUtils.allYYGamedata(new HttpResponseCall() {
            public void onResponse(Object o) {
                listed[0] = true;
            }

            public void onError(Exception e) {
            }
        });
        waitFor(() -> listed[0]);
        new GameManager(app, id).runGame();
        // Robolectric records the started intent instead of launching it; peek leaves it queued so
        // the next line can take it and build the screen from exactly that intent.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        ActivityController<MiniGameLandscape> c = Robolectric.buildActivity(MiniGameLandscape.class, shadowOf(app).getNextStartedActivity()).setup();
        // No page really loads under Robolectric, so the page start and finish client callbacks
        // are fired on the shadow by hand, and idleFor(1) then lets work they schedule run.
        view(c.get()).performSuccessfulPageLoadClientCallbacks();
        idleFor(1);
        return c;
    }

    static DWebView web(BaseActivity a) {
        return a.findViewById(R.id.webview);
    }

    /**
     * The X5 DWebView wraps a system WebView returned by getView(); the shadow of that inner view
     * is what counts reloads.
     */
    static org.robolectric.shadows.ShadowWebView view(BaseActivity a) {
        return shadowOf((android.webkit.WebView) web(a).getView());
    }

    /**
     * Keeps only values passed to complete(value), in call order; the no-argument complete and
     * progress values are dropped, so each call a test makes adds at most one entry.
     */
    static <T> CompletionHandler<T> into(List<T> got) {
        return new CompletionHandler<T>() {
            public void complete(T v) {
                got.add(v);
            }

            public void complete() {
            }

            public void setProgressData(T v) {
            }
        };
    }

    @Test
    public void fileGameLoadsAndItsPanelWorks() {
        MiniGameLandscape game = open("bunny_hop").get();
        // A file game's files sit in files/games/<id>, and its index.html is loaded straight from
        // disk by file URL.
        File dir = new File(game.getFilesDir(), "games/bunny_hop");
        assertEquals("file://" + dir + "/index.html", loadedUrl(web(game)));
        assertTrue(new File(dir, "main.js").exists());
        // Opening the game is expected to log an open event under the DataStatistics tag.
        assertTrue(ShadowLog.getLogsForTag("DataStatistics").stream().anyMatch(l -> l.msg.startsWith("游戏打开")));
        // After idleFor(2) the loading view must be gone from the layout, so findViewById gives
        // null.
        idleFor(2);
        assertNull(game.findViewById(R.id.lading_view));

        game.findViewById(R.id.btn_game_panel_more).performClick();
        Dialog options = ShadowDialog.getLatestDialog();
        TextView collect = options.findViewById(R.id.options_collect);
        // The collect option toggles: the first click marks the game collected and completes the
        // collect daily task, and the second click clears the collected flag and restores the
        // label.
        collect.performClick();
        assertEquals("已收藏", collect.getText().toString());
        assertTrue(PersistenceData.getInstance().isGameCollect("bunny_hop"));
        assertTrue(PersistenceData.getInstance().isDailyTaskDone("collect"));
        collect.performClick();
        assertEquals("收藏", collect.getText().toString());
        assertFalse(PersistenceData.getInstance().isGameCollect("bunny_hop"));
        // Restart reloads the page exactly once and dismisses the options dialog.
        options.findViewById(R.id.options_restart).performClick();
        idle();
        assertEquals(1, view(game).getReloadInvocations());
        assertFalse(options.isShowing());

        game.findViewById(R.id.btn_game_panel_quit).performClick();
        assertTrue(game.isFinishing());
        // started without a user id, the screen still opens, with the app id it inherits
        assertEquals("", Robolectric.buildActivity(MiniGameLandscape.class, new Intent().putExtra("gameid", "bunny_hop")).setup().get().appId);
    }

    @Test
    public void h5GameIsServedLocallyAndRandomStartsAnother() throws Exception {
        MiniGameLandscape game = open("h5_puzzle").get();
        // Waits until a URL has been loaded; an H5 game is served over HTTP from localhost on any
        // port, as the pattern below allows.
        waitFor(() -> loadedUrl(web(game)) != null);
        String url = loadedUrl(web(game));
        assertTrue(url, url.matches("http://localhost:\\d+/index.html"));
        String base = url.replace("localhost", "127.0.0.1").replace("index.html", "");
        HttpURLConnection c = (HttpURLConnection) new URL(base + "index.html").openConnection();
        assertEquals(200, c.getResponseCode());
        File dir = new File(game.getFilesDir(), "games/h5_puzzle");
        // The served index.html must match the file on disk byte for byte, and an unknown path
        // must give 404.
        assertArrayEquals(Files.readAllBytes(new File(dir, "index.html").toPath()), c.getInputStream().readAllBytes());
        assertEquals(404, ((HttpURLConnection) new URL(base + "none.js").openConnection()).getResponseCode());
        // Unlike the file game, the H5 game's folder has no main.js.
        assertFalse(new File(dir, "main.js").exists());

        // with no other free game the random button leaves the game running
        SharedPreferences sp = game.getSharedPreferences("littleGame", 0);
        // The original free list is kept so it can be restored; commit writes synchronously, so
        // the click right after already sees the one-game list.
        String free = sp.getString("free_list", null);
        sp.edit().putString("free_list", "[\"h5_puzzle\"]").commit();
        game.findViewById(R.id.random_game_button).performClick();
        assertFalse(game.isFinishing());
        // With the list restored, the random button finishes this screen and starts another game,
        // which must be one of the other free games and never h5_puzzle itself.
        sp.edit().putString("free_list", free).commit();
        game.findViewById(R.id.random_game_button).performClick();
        assertTrue(game.isFinishing());
        waitFor(() -> shadowOf(game).peekNextStartedActivity() != null);
        String next = shadowOf(game).getNextStartedActivity().getStringExtra("gameid");
        assertTrue(next, List.of("bunny_hop", "carrot_farm").contains(next));
    }

    @Test
    public void freeTimeEndsWithOnePayDialog() throws Exception {
        ActivityController<MiniGameLandscape> ctl = open("bunny_hop");
        MiniGameLandscape game = ctl.get();
        // At 295 seconds of play no dialog is shown yet; by 305 exactly one ShowPayDialog is, so
        // free time runs out between the two.
        idleFor(295);
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
        idleFor(10);
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof ShowPayDialog).count());
        // mSoundPool is private in MyAudioManager, so reflection reads it to check that the
        // kaitong sound was played.
        Field pool = MyAudioManager.class.getDeclaredField("mSoundPool");
        pool.setAccessible(true);
        assertTrue(shadowOf((SoundPool) pool.get(MyAudioManager.getInstance())).wasResourcePlayed(R.raw.kaitong));

        Dialog pay = ShadowDialog.getLatestDialog();
        // goMallBtn starts StartGameActivity, while showpayBtn finishes the game screen.
        pay.findViewById(R.id.goMallBtn).performClick();
        assertEquals(StartGameActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
        pay.findViewById(R.id.showpayBtn).performClick();
        assertTrue(game.isFinishing());
        // After the full teardown the first saved running info is this game, with a runtime in
        // [300, 310), matching the roughly 305 seconds idled.
        ctl.pause().stop().destroy();
        GameRunningInfo saved = PersistenceData.getInstance().getGameRunningInfos().get(0);
        assertEquals("bunny_hop", saved.getId());
        assertTrue(saved.getRuntime() >= 300 && saved.getRuntime() < 310);
        // a VIP's ticks cache nothing: reopened and quit, the game keeps the time it had
        RuntimeEnvironment.getApplication().getSharedPreferences("littleGame", 0).edit().putBoolean("is_vip", true).commit();
        // Reopened as VIP and torn down at once, the game must keep exactly the runtime saved
        // before.
        open("bunny_hop").pause().stop().destroy();
        assertEquals(saved.getRuntime(), PersistenceData.getInstance().getGameRunningInfos().get(0).getRuntime());
    }

    @Test
    public void mallFromTheDialogReportsVipOnReturn() {
        ActivityController<MiniGameLandscape> ctl = open("bunny_hop");
        List<Integer> vip = new ArrayList<>();
        // openMallWithDialog first shows a confirm dialog; its yes button starts the mall with
        // type "formall".
        ctl.get().openMallWithDialog(into(vip));
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        Intent intent = shadowOf(ctl.get()).getNextStartedActivity();
        assertEquals("formall", intent.getStringExtra("type"));

        // The mall is built from that same intent; its list has one row per vip_offers entry, and
        // row 1 shows offers[1].
        StartGameActivity mall = Robolectric.buildActivity(StartGameActivity.class, intent).setup().get();
        ListView list = mall.findViewById(R.id.mall_list);
        String[] offers = mall.getResources().getStringArray(R.array.vip_offers);
        assertEquals(offers.length, list.getAdapter().getCount());
        View row = list.getAdapter().getView(1, null, list);
        assertEquals(offers[1], ((TextView) row.findViewById(R.id.text1)).getText().toString());
        // Buying from a row here ends in the WeChat-not-installed toast, and back then finishes
        // the mall.
        row.findViewById(R.id.btn).performClick();
        assertEquals("未安装微信", ShadowToast.getTextOfLatestToast());
        mall.onBackPressed();
        assertTrue(mall.isFinishing());

        // Nothing is answered while the mall is up; the handler gets 0 once the game screen is
        // paused and resumed, which stands for the return from the mall.
        assertTrue(vip.isEmpty());
        ctl.pause().resume();
        assertEquals(List.of(0), vip);
    }

    @Test
    public void secondBackWithinTwoSecondsClosesTheGame() {
        MiniGameLandscape game = open("bunny_hop").get();
        // The first back press only shows the exit toast; a second press one idle second later,
        // inside the two-second window, finishes the screen without another toast.
        game.onBackPressed();
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(game.isFinishing());
        idleFor(1);
        game.onBackPressed();
        assertTrue(game.isFinishing());
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void channelCallsWithoutTheirSdkAnswerZero() {
        MiniGameLandscape game = open("bunny_hop").get();
        List<String> got = new ArrayList<>();
        CompletionHandler<String> h = into(got);
        // Each of these thirteen channel calls, made without its SDK, must answer "0" exactly
        // once.
        game.miLogin(h);
        game.miAutoLogin(h);
        game.xiaomiPay("{}", h);
        game.huaweiPay("{}", "", h);
        game.huaweiLogin(h);
        game.huaweiAutoLogin(h);
        game.huaweiLogout(h);
        game.checkMissOrders(h);
        game.notifyOrderOver("o1", h);
        game.oneClickLogin(h);
        game.getThirdAuth(1, h);
        game.logout(h);
        game.wechatAppPay("{}", h);
        // one answer a call: logout starts no new login
        assertEquals(Collections.nCopies(13, "0"), got);
        List<Boolean> shared = new ArrayList<>();
        // Sharing with null arguments answers false and leaves the share daily task undone.
        game.openShareBoard(null, null, null, into(shared));
        assertEquals(List.of(false), shared);
        assertFalse(PersistenceData.getInstance().isDailyTaskDone("share"));
    }

    @Test
    public void dailyTasksLetThePageSeeVip() {
        MiniGameLandscape game = open("bunny_hop").get();
        // getIsVip is called the way a page calls it, through the bridge, and answers false.
        assertEquals(NO_VIP, callFromPage(web(game), "ad.getIsVip", "{\"data\":{}}"));
        game.findViewById(R.id.btn_game_panel_more).performClick();
        // Completing the collect and share tasks does not change what the already open page sees;
        // only a newly opened game reports VIP true.
        ShadowDialog.getLatestDialog().findViewById(R.id.options_collect).performClick();
        game.shareTask("bunny_hop");
        assertEquals(NO_VIP, callFromPage(web(game), "ad.getIsVip", "{\"data\":{}}"));
        MiniGameLandscape again = open("bunny_hop").get();
        assertEquals("{\"code\":0,\"data\":true}", callFromPage(web(again), "ad.getIsVip", "{\"data\":{}}"));
    }
}
