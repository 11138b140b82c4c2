/*
 * Plays one short sound effect through a SoundPool that init builds and loads at most once for the
 * shared instance; playKaitongSound does nothing until init has run.
 */
package com.example.littleGame.utils;

import android.content.Context;
import android.media.SoundPool;

import com.yywl.Bunnytown.R;

/**
 * Plays the short "kaitong" tone through a SoundPool loaded once.
 */
public class MyAudioManager {
    private static MyAudioManager instance;
    private SoundPool mSoundPool;
    private int mKaitongId;

    public static synchronized MyAudioManager getInstance() {
        if (instance == null) {
            instance = new MyAudioManager();
        }
        return instance;
    }

    public MyAudioManager init(Context context) {
        if (mSoundPool == null) {
            // One stream at most, so only one copy of the tone sounds at a time.
            mSoundPool = new SoundPool.Builder().setMaxStreams(1).build();
            mKaitongId = mSoundPool.load(context.getApplicationContext(), R.raw.kaitong, 1);
        }
        return this;
    }

    public void playKaitongSound() {
        if (mSoundPool != null) {
            // Volume 1 on both sides, no repeat, normal rate.
            mSoundPool.play(mKaitongId, 1, 1, 1, 0, 1);
        }
    }
}
