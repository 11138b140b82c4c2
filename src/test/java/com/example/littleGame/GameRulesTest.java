/*
 * Checks the timing and bookkeeping rules of the game screens: the double-back exit window,
 * ActivityStack moves and clears, TimedTask ticking across pause and cancel, the daily no-ad
 * ticket, and the free-play limit. Probe is a minimal BaseActivity that records the seconds
 * TimedTask reports through update. ms() advances the main looper's clock so timed work runs
 * without real waiting.
 */
package com.example.littleGame;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.example.littleGame.game.ActivityStack;
import com.example.littleGame.model.DataManager;
import com.example.littleGame.model.GameRunningInfo;
import com.example.littleGame.model.PersistenceData;
import com.example.littleGame.operation.TimedTask;
import com.example.littleGame.service.TaskSystemLogic;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class GameRulesTest extends AppTest {
    /** A screen that records the running seconds the timed task reports. */
    public static class Probe extends BaseActivity {
        /**
         * The last value passed to update; 0 before the first tick.
         */
        int runtime;

        @Override
        public void update(int r) {
            runtime = r;
        }

        /**
         * Does nothing, so any banner request made on the probe has no effect.
         */
        @Override
        public void showBannerAd(int tagId) {
        }
    }

    static Probe probe() {
        // get() without setup() returns an activity whose lifecycle methods have not run.
        return Robolectric.buildActivity(Probe.class).get();
    }

    static void ms(long ms) {
        // Runs the main-looper tasks that fall due within ms milliseconds, moving the scheduler
        // clock forward by that much.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void backAfterTwoSecondsOnlyToastsAgain() {
        Probe p = probe();
        ActivityStack.getInstance().pushActivity(p);
        p.onBackPressed();
        // This class has no instrumented-package config, so the back rule sees real time, and the
        // test waits just past 2 s of it.
        long first = System.currentTimeMillis();
        waitFor(() -> System.currentTimeMillis() - first > 2050);
        // A press after the window counts as a first press again: another toast, and no finish.
        p.onBackPressed();
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(p.isFinishing());
        // A third press within 2 s finishes the screen without another toast.
        p.onBackPressed();
        assertTrue(p.isFinishing());
        assertEquals(2, ShadowToast.shownToastCount());
    }

    @Test
    public void activityStackMovesToTopPopsTheTopAndClearsMiniGames() {
        ActivityStack s = ActivityStack.getInstance();
        MiniGameLandscape a = Robolectric.buildActivity(MiniGameLandscape.class).get();
        MiniGameLandscape b = Robolectric.buildActivity(MiniGameLandscape.class).get();
        Probe p = probe();
        // a is pushed again after p; pop then finishes a and leaves p running.
        s.pushActivity(a);
        s.pushActivity(p);
        s.pushActivity(a);
        s.pop();
        assertTrue(a.isFinishing());
        assertFalse(p.isFinishing());
        s.pushActivity(b);
        s.pushActivity(p);
        // Finishes the MiniGameLandscape b but not the probe.
        s.clearAllMinigame();
        assertTrue(b.isFinishing());
        assertFalse(p.isFinishing());
        // popActivity(p) removes p without finishing it, and the following pop does not reach p.
        s.popActivity(p);
        s.pop();
        assertFalse(p.isFinishing());
    }

    @Test
    public void timedTaskHoldsItsTickWhilePausedAndStopsWhenCancelled() {
        Probe p = probe();
        // run() returns the task itself. The native ad task is cancelled so only the runtime tick
        // is observed.
        TimedTask t = new TimedTask(p).run();
        t.initDefaultTask();
        t.cancelTask(TimedTask.NATIVE_AD_TASK);
        ms(1500);
        assertEquals(1, p.runtime);
        // Paused at 1500 ms, 500 ms before the tick due at 2000. After resume the tick fires
        // between 400 and 600 ms later, so the remaining part of the second is held across the
        // pause.
        t.onPause();
        ms(10000);
        assertEquals(1, p.runtime);
        t.onResume();
        ms(400);
        assertEquals(1, p.runtime);
        ms(200);
        assertEquals(2, p.runtime);
        // Once cancelled, no further reports arrive: 70 s pass and runtime stays 2.
        t.cancelTask(TimedTask.RUNTIME_TASK);
        ms(70000);
        assertEquals(2, p.runtime);
    }

    @Test
    public void noAdTicketNeedsAllThreeTasksToday() {
        TaskSystemLogic tasks = new TaskSystemLogic(RuntimeEnvironment.getApplication());
        // Opening and collecting are not enough; the share completes the three tasks.
        tasks.addOpenGame("bunny_hop");
        tasks.collectGame("bunny_hop");
        assertFalse(tasks.isCanUseNoAdTicket());
        tasks.shareGame("bunny_hop");
        assertTrue(tasks.isCanUseNoAdTicket());
        // An earlier day in daily_task_open makes the open task count as not done today, so the
        // ticket is refused again.
        RuntimeEnvironment.getApplication().getSharedPreferences("littleGame", 0).edit()
                .putString("daily_task_open", "20200101").commit();
        assertFalse(tasks.isCanUseNoAdTicket());
    }

    @Test
    public void freeTimeCountsTodaysStoredAndRunningSeconds() {
        DataManager dm = DataManager.getInstance();
        PersistenceData pd = PersistenceData.getInstance();
        // Saves once only to learn today's day number, then replaces the store: a has 250 s today,
        // and b has 290 s from yesterday.
        dm.initGameRunningInfos();
        dm.updateRuntimeCache("a", 250);
        dm.saveGameRunningTime("a");
        int today = pd.getGameRunningInfos().get(0).getDete();
        pd.saveGameRunningInfos(new ArrayList<>(List.of(new GameRunningInfo("a", today, 250), new GameRunningInfo("b", today - 1, 290))));
        dm.initGameRunningInfos();

        // Free while today's stored plus running seconds stay under 300. For a, 250+49 = 299 is
        // free and 250+50 = 300 is not. b's yesterday total does not count, so 299 is free. c has
        // nothing stored: 299 is free and 300 is not.
        dm.updateRuntimeCache("a", 49);
        assertTrue(dm.isFreeGameTime("a"));
        dm.updateRuntimeCache("a", 50);
        assertFalse(dm.isFreeGameTime("a"));
        dm.updateRuntimeCache("b", 299);
        assertTrue(dm.isFreeGameTime("b"));
        dm.updateRuntimeCache("c", 299);
        assertTrue(dm.isFreeGameTime("c"));
        dm.updateRuntimeCache("c", 300);
        assertFalse(dm.isFreeGameTime("c"));

        // Saving adds the running seconds: a becomes 250+50 = 300, and b restarts from 0 under
        // today's day, giving 299.
        dm.saveGameRunningTime("a");
        dm.saveGameRunningTime("b");
        List<GameRunningInfo> saved = pd.getGameRunningInfos();
        assertEquals(300, saved.get(0).getRuntime());
        assertEquals(299, saved.get(1).getRuntime());
        assertEquals(today, saved.get(1).getDete());
    }
}
