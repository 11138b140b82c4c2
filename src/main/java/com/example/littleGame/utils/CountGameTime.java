/*
 * Keeps one lazily created, synchronized instance. AddGameTime adds seconds to a game's total,
 * starting from 0, and logs the new total.
 */
package com.example.littleGame.utils;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

// 每个游戏的累计时长(秒),只在内存中
public class CountGameTime {
    private static CountGameTime instance;

    public static synchronized CountGameTime getInstance() {
        if (instance == null)
            instance = new CountGameTime();
        return instance;
    }

    private final Map<String, Long> mGameTimes = new HashMap<>();

    public synchronized void AddGameTime(String game, long seconds) {
        Long old = mGameTimes.get(game);
        // Example: 30 and then 45 for one game gives a total of 75. A negative value lowers the
        // total.
        long total = (old == null ? 0 : old) + seconds;
        mGameTimes.put(game, total);
        Log.d("CountGameTime", game + " total: " + total + "s");
    }
}
