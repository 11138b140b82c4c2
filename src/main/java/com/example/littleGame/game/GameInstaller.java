/*
 * Copies the asset folder "game" into a per-game directory on a fresh thread, then reports to the
 * InstallHandler from that same thread. complete() runs after the whole tree is copied, and
 * onError gets the message of the first IOException. copyAssets walks the asset tree recursively,
 * creating directories and skipping files whose length already matches. assetLength supplies that
 * length by reading the asset through.
 */
package com.example.littleGame.game;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import com.example.littleGame.utils.FileInner;
import com.example.littleGame.utils.GoToOtherGameManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Installs the game bundled in assets/game/ into <filesDir>/games/<gameid>/.
 */
public class GameInstaller {
    private static final String TAG = "GameInstaller";
    private static final String ASSET_ROOT = "game";

    public interface InstallHandler {
        void onError(String err);

        void complete();
    }

    public static void doLogic(final Context context, final String gameid, final InstallHandler handler) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Every game id gets the same bundled assets; only the target directory
                    // differs.
                    File dest = new File(context.getFilesDir().getPath() + "/games/" + gameid);
                    copyAssets(context.getAssets(), ASSET_ROOT, dest);
                    handler.complete();
                } catch (IOException e) {
                    Log.e(TAG, "install failed", e);
                    handler.onError(e.getMessage());
                }
            }
        }).start();
    }

    // 校验文件完整性：缺失或长度不同的文件重新拷贝
    private static void copyAssets(AssetManager am, String assetPath, File dest) throws IOException {
        String[] children = am.list(assetPath);
        // AssetManager.list gives the children of an asset folder; a non-empty answer is treated
        // as a folder and recursed into, and anything else is opened as a file.
        if (children != null && children.length > 0) {
            if (!dest.exists() && !dest.mkdirs())
                throw new IOException("mkdirs failed: " + dest.getPath());
            for (String child : children) {
                copyAssets(am, assetPath + "/" + child, new File(dest, child));
            }
            return;
        }
        // An existing file of equal length is left alone, so a changed file of the same size is
        // not recopied; each check reads the whole asset once.
        if (dest.isFile() && dest.length() == assetLength(am, assetPath))
            return;
        Log.d(TAG, "copy " + assetPath);
        InputStream in = am.open(assetPath);
        // Opening the output truncates any older copy before writing.
        OutputStream out = new FileOutputStream(dest);
        try {
            FileInner.copy(in, out);
        } finally {
            in.close();
            out.close();
        }
    }

    // openFd 对压缩的资源会失败，所以直接数字节
    private static long assetLength(AssetManager am, String assetPath) throws IOException {
        InputStream in = am.open(assetPath);
        try {
            long total = 0;
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                total += n;
            }
            return total;
        } finally {
            in.close();
        }
    }

    public static void InjectionJSFile(Context ctx, String entryPath) {
        // The parent of the entry file is the game folder, e.g. .../games/x/index.html gives
        // .../games/x.
        GoToOtherGameManager.getInstance().CopyMainJSToGamePath(ctx, new File(entryPath).getParent());
    }
}
