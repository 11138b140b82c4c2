/*
 * Starts a mini game by id from a given context. runGame looks for games/<id>/index.html under the
 * app's files dir and, when it is there, starts MiniGameLandscape at once on the calling thread.
 * Otherwise it asks DataManager for the game's URL and hands it to Downloader with a zip path
 * beside the game folder. On success it records the install time and posts startGame to the main
 * looper. Toasts go through mMainHandler, so failures can be reported from the download callback's
 * thread.
 */
package com.example.littleGame.game;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.example.littleGame.MiniGameLandscape;
import com.example.littleGame.model.DataManager;
import com.example.littleGame.model.PersistenceData;
import com.example.littleGame.utils.Downloader;
import com.example.littleGame.utils.FileInner;
import com.example.littleGame.utils.UUtils;

import wendu.dsbridge.CompletionHandler;

/**
 * Starts a mini game: runs it when installed, else downloads and unpacks it first.
 */
public class GameManager {
    private static final String TAG = "GameManager";
    private final Context mContext;
    private final String mGameId;
    /**
     * Bound to the main looper so startGame and the toasts run on the UI thread even when a
     * download thread triggers them.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public GameManager(Context context, String id) {
        mContext = context;
        mGameId = id;
    }

    public void setGameHistory(String id) {
        PersistenceData.getInstance().addGameHistory(id);
    }

    public void runGame() {
        String gamesDir = mContext.getFilesDir().getPath() + "/games/";
        if (FileInner.Exists(gamesDir + mGameId + "/index.html")) {
            startGame();
            return;
        }
        String url = DataManager.getInstance().getGameUrl(mGameId);
        // A null or empty URL stops here with a toast, and nothing is downloaded.
        if (TextUtils.isEmpty(url)) {
            showToast("游戏地址无效");
            return;
        }
        Downloader.addLoadTask(gamesDir + mGameId + ".zip", url, new CompletionHandler<String>() {
            @Override
            public void complete(String path) {
                // A null path means the download failed; the game is not started and no install
                // time is saved.
                if (path == null) {
                    showToast("游戏下载失败");
                    return;
                }
                // Stored in epoch milliseconds, before the start is posted.
                PersistenceData.getInstance().setMiniGameInstallTime(mGameId, System.currentTimeMillis());
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        startGame();
                    }
                });
            }

            @Override
            public void complete() {
            }

            @Override
            public void setProgressData(String value) {
            }
        }, true);
    }

    private void startGame() {
        Log.d(TAG, "startGame: " + mGameId);
        Intent intent = new Intent(mContext, MiniGameLandscape.class);
        intent.putExtra("gameid", mGameId);
        intent.putExtra("userid", UUtils._openid);
        // Starting an activity from a context that is not an Activity requires
        // FLAG_ACTIVITY_NEW_TASK, or startActivity throws.
        if (!(mContext instanceof Activity))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    private void showToast(final String text) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(mContext, text, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
