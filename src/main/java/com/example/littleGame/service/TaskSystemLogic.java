/*
 * Records three daily actions as done through PersistenceData, and reports whether all three are
 * marked. The game id is only logged; only the task keys are stored.
 */
package com.example.littleGame.service;

import android.content.Context;
import android.util.Log;

import com.example.littleGame.model.PersistenceData;

/**
 * Daily tasks (open, collect, share a game). All three done today gives a no-ad ticket.
 */
public class TaskSystemLogic {
    private static final String TAG = "TaskSystemLogic";
    /**
     * Keys passed to PersistenceData; each of the three must match between the save and the check.
     */
    private static final String TASK_OPEN = "open";
    private static final String TASK_COLLECT = "collect";
    private static final String TASK_SHARE = "share";

    private final Context mContext;

    public TaskSystemLogic(Context context) {
        mContext = context;
    }

    public void addOpenGame(String id) {
        Log.d(TAG, "addOpenGame: " + id);
        PersistenceData.getInstance().saveDailyTaskDone(TASK_OPEN);
    }

    public void collectGame(String id) {
        Log.d(TAG, "collectGame: " + id);
        PersistenceData.getInstance().saveDailyTaskDone(TASK_COLLECT);
    }

    public void shareGame(String id) {
        Log.d(TAG, "shareGame: " + id);
        PersistenceData.getInstance().saveDailyTaskDone(TASK_SHARE);
    }

    public boolean isCanUseNoAdTicket() {
        PersistenceData pd = PersistenceData.getInstance();
        // True only when isDailyTaskDone holds for all three keys; one missing key gives false.
        return pd.isDailyTaskDone(TASK_OPEN) && pd.isDailyTaskDone(TASK_COLLECT) && pd.isDailyTaskDone(TASK_SHARE);
    }
}
