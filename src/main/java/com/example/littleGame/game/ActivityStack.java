/*
 * Keeps an ordered list of activities in one synchronized singleton: callers push screens as they
 * come up and remove them as they leave. pop() finishes the last one pushed, and clearAllMinigame
 * finishes every MiniGameLandscape in the list.
 */
package com.example.littleGame.game;

import android.app.Activity;
import android.util.Log;

import com.example.littleGame.MiniGameLandscape;

import java.util.ArrayList;
import java.util.List;

/**
 * Stack of live game screens; the last entry is the top.
 */
public class ActivityStack {
    private static final String TAG = "ActivityStack";
    private static ActivityStack instance;

    public static synchronized ActivityStack getInstance() {
        if (instance == null) {
            instance = new ActivityStack();
        }
        return instance;
    }

    private final List<Activity> mActivities = new ArrayList<>();

    private ActivityStack() {
    }

    // 已在栈中的移到栈顶
    public synchronized void pushActivity(Activity activity) {
        // Removing first means a screen pushed twice moves to the end instead of being listed
        // twice.
        mActivities.remove(activity);
        mActivities.add(activity);
    }

    public synchronized void popActivity(Activity activity) {
        mActivities.remove(activity);
    }

    // 关闭栈顶的页面
    public synchronized void pop() {
        // On an empty stack pop does nothing.
        if (mActivities.isEmpty())
            return;
        Activity top = mActivities.remove(mActivities.size() - 1);
        Log.d(TAG, "pop: " + top.getLocalClassName());
        top.finish();
    }

    public synchronized void clearAllMinigame() {
        // Walks a copy because entries are removed from the list during the loop.
        for (Activity activity : new ArrayList<>(mActivities)) {
            if (activity instanceof MiniGameLandscape) {
                mActivities.remove(activity);
                activity.finish();
            }
        }
    }
}
