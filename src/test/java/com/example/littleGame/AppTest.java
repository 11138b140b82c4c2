package com.example.littleGame;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.example.littleGame.game.ActivityStack;
import com.example.littleGame.game.GameUtil;
import com.example.littleGame.model.DataManager;
import com.example.littleGame.model.PersistenceData;
import com.example.littleGame.utils.CountGameTime;
import com.example.littleGame.utils.GoToOtherGameManager;
import com.example.littleGame.utils.HttpUtils;
import com.example.littleGame.utils.MyAudioManager;
import com.example.littleGame.utils.UUtils;

import org.cocos2dx.javascript.SDKWrapper;
import org.cocos2dx.javascript.ad.AdSdkInterfaceManager;
import org.cocos2dx.javascript.service.SdkManager;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import gameserver.GameServer;
import wendu.dsbridge.DWebView;

/** Base of the tests: a fresh app state and the game server stand-in for each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected GameServer server;

    @Before
    public void startApp() throws Exception {
        // the app's singletons and static flags live as long as the JVM: start each test afresh
        for (Class<?> c : new Class<?>[]{DataManager.class, PersistenceData.class, ActivityStack.class, GameUtil.class,
                HttpUtils.class, CountGameTime.class, GoToOtherGameManager.class, MyAudioManager.class,
                MiniGameLandscape.class, SDKWrapper.class, AdSdkInterfaceManager.class, SdkManager.class}) {
            for (Field f : c.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers()) && !f.isSynthetic()) {
                    f.setAccessible(true);
                    Class<?> t = f.getType();
                    Object zero = t == boolean.class ? (Object) false : t == int.class ? (Object) 0 : t == long.class ? (Object) 0L : null;
                    f.set(null, zero);
                }
            }
        }
        UUtils._openid = "";
        server = GameServer.start();
        PersistenceData.getInstance().init(RuntimeEnvironment.getApplication());
    }

    @After
    public void stopServer() {
        server.shutdown();
    }

    /** The user agreed on an earlier launch. */
    protected static void agreed() {
        PersistenceData.getInstance().saveUserAgreementStaus();
    }

    /** Launches the main screen as Android does and waits until it has loaded its game page. */
    protected static MainGameActivity launchMain() {
        MainGameActivity main = Robolectric.buildActivity(MainGameActivity.class).setup().get();
        waitFor(() -> loadedUrl(main.findViewById(com.yywl.Bunnytown.R.id.webview)) != null);
        return main;
    }

    protected static String loadedUrl(DWebView web) {
        return shadowOf((android.webkit.WebView) web.getView()).getLastLoadedUrl();
    }

    /** What the page gets back when it calls "namespace.method" through the bridge. */
    protected static String callFromPage(DWebView web, String method, String argJson) {
        DWebView.JsEntry entry = (DWebView.JsEntry) shadowOf((android.webkit.WebView) web.getView()).getJavascriptInterface("_dsbridge");
        return entry.call(method, argJson);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void idleFor(long seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** Runs the main looper until the condition holds (background threads and the server answer meanwhile). */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out waiting");
            idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        idle();
    }
}
