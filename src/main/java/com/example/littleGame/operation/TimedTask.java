/*
 * Runs named delayed or repeating actions on the main thread through one Handler, and keeps each
 * task's remaining time across a pause. Tasks are stored in mTasks by name. addTask posts a task
 * right away only after run() and outside a pause; otherwise the task waits for postAll. onPause
 * takes every post off the queue and stores the time each task still had to wait, and onResume
 * posts each task again with that remainder.
 */
package com.example.littleGame.operation;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import com.example.littleGame.BaseActivity;
import com.example.littleGame.model.DataManager;

import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.javascript.ad.AdSdkInterfaceManager;

/**
 * Named one-shot or repeating tasks of one screen, on the main looper. onPause holds them
 * (keeping the time left), onResume goes on.
 */
public class TimedTask {
    private static final String TAG = "TimedTask";
    /**
     * These public names are also the keys in mTasks, so cancelTask with one of them stops the
     * matching default task.
     */
    public static final String RUNTIME_TASK = "RuntimeTask";
    public static final String BANNER_AD_TASK = "BannerAdTask";
    public static final String NATIVE_AD_TASK = "NativeAdTask";

    private final BaseActivity mActivity;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Map<String, Task> mTasks = new HashMap<>();
    private boolean mRunning = false;
    private boolean mPaused = false;
    /**
     * Counts seconds by RUNTIME_TASK ticks, so time spent paused is not added.
     */
    private int mRuntime = 0;

    private class Task implements Runnable {
        final String name;
        final long period;      // 0: 只执行一次
        final Runnable action;
        /**
         * dueAt is the uptime when the pending post fires; left is the wait still owed, set to the
         * first delay here and refreshed only by onPause.
         */
        long dueAt;
        long left;

        Task(String name, long delay, long period, Runnable action) {
            this.name = name;
            this.left = delay;
            this.period = period;
            this.action = action;
        }

        @Override
        public void run() {
            // The next run is posted before the action, so a repeating task keeps going even if
            // its action throws. A one-shot leaves the map first, so its action can add a new task
            // under the same name.
            if (period > 0)
                schedule(this, period);
            else
                mTasks.remove(name);
            action.run();
        }
    }

    public TimedTask(BaseActivity activity) {
        mActivity = activity;
    }

    public TimedTask run() {
        mRunning = true;
        postAll();
        return this;
    }

    public void initDefaultTask() {
        // 每秒累计本页面运行时间
        addTask(RUNTIME_TASK, 1000, 1000, new Runnable() {
            @Override
            public void run() {
                mRuntime++;
                mActivity.update(mRuntime);
            }
        });
        // The server value is in seconds, and the long literal keeps the product a long: 30
        // becomes 30000 ms.
        long bannerDelay = DataManager.getInstance().getServerAdConfigCache(DataManager.DC_BANNERTIME) * 1000L;
        addTask(BANNER_AD_TASK, bannerDelay, 0, new Runnable() {
            @Override
            public void run() {
                mActivity.showBannerAd(0);
            }
        });
        addTask(NATIVE_AD_TASK, 60 * 1000, 60 * 1000, new Runnable() {
            @Override
            public void run() {
                if (mActivity.getGameUtil().isOpenNativeNotificationAd())
                    AdSdkInterfaceManager.getInstance().showNativeNotificationAd(mActivity);
            }
        });
    }

    private void addTask(String name, long delay, long period, Runnable action) {
        cancelTask(name);
        Task task = new Task(name, delay, period, action);
        mTasks.put(name, task);
        if (mRunning && !mPaused)
            schedule(task, delay);
    }

    private void schedule(Task task, long delay) {
        // uptimeMillis is the clock Handler uses for postDelayed, so dueAt minus now in onPause is
        // the true wait left.
        task.dueAt = SystemClock.uptimeMillis() + delay;
        mHandler.postDelayed(task, delay);
    }

    private void postAll() {
        if (!mRunning || mPaused)
            return;
        for (Task task : mTasks.values()) {
            // Removing first keeps a task that is still pending from being queued twice.
            mHandler.removeCallbacks(task);
            schedule(task, task.left);
        }
    }

    public void cancelTask(String name) {
        Task task = mTasks.remove(name);
        if (task != null) {
            mHandler.removeCallbacks(task);
            Log.d(TAG, "cancelTask: " + name);
        }
    }

    public void onPause() {
        if (!mRunning || mPaused)
            return;
        mPaused = true;
        long now = SystemClock.uptimeMillis();
        for (Task task : mTasks.values()) {
            mHandler.removeCallbacks(task);
            // Example: a 1000 ms period with dueAt 600 ms ahead stores 600, so after resume the
            // task fires in 600 ms and then every 1000 ms; an overdue task gets 0.
            task.left = Math.max(0, task.dueAt - now);
        }
    }

    public void onResume() {
        if (!mPaused)
            return;
        mPaused = false;
        postAll();
    }

    public void destroy() {
        mRunning = false;
        mHandler.removeCallbacksAndMessages(null);
        mTasks.clear();
    }
}
