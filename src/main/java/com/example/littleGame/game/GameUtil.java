/*
 * Wraps one screen's game id, bridge web view and activity, and answers that screen's questions:
 * where the game's files and icon live under filesDir, whether it is an H5 or native game, the VIP
 * status from PersistenceData, and whether each ad type may show. The ad answers combine
 * DataManager's server switches with VIP status and the no-ad ticket state held per instance.
 * Static fields hold process-wide state shared by every instance: the online flag, the pending
 * interstitial flag, the one-time initUM call and the pay callback. Static helpers open an app, a
 * market page or a browser, and download and install an APK.
 */
package com.example.littleGame.game;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.example.littleGame.BaseActivity;
import com.example.littleGame.MainGameActivity;
import com.example.littleGame.model.DataManager;
import com.example.littleGame.model.GameInfo;
import com.example.littleGame.model.PersistenceData;
import com.example.littleGame.utils.Downloader;
import com.example.littleGame.utils.FileInner;
import com.example.littleGame.utils.UUtils;

import java.io.File;

import org.cocos2dx.javascript.service.SDKConfig;
import org.cocos2dx.javascript.utils.ReflectionCallUtil;

import wendu.dsbridge.CompletionHandler;
import wendu.dsbridge.DWebView;

/**
 * Per-screen game facts: paths, type, VIP and ad switches.
 */
public class GameUtil {
    private static final String TAG = "GameUtil";

    /**
     * Static, so every GameUtil in the process sees the same values.
     */
    private static boolean sIsOnlineVersion = false;
    private static boolean sNeedShowInterstitialAd = false;
    private static boolean sIsUMInited = false;
    private static CompletionHandler<String> sWechatAppPayHandle = null;

    private final String mAppId;
    private final DWebView mDwebView;
    private final BaseActivity mActivity;
    /**
     * Stays false until upadteUseNoadTicketStatus runs, so ad checks made before that ignore any
     * ticket.
     */
    private boolean mUseNoAdTicket = false;
    private boolean mIsWebGlLost = false;

    public GameUtil(String appId, DWebView webView, BaseActivity activity) {
        mAppId = appId;
        mDwebView = webView;
        mActivity = activity;
    }

    public String getAppId() {
        return mAppId;
    }

    public DWebView getmDwebView() {
        return mDwebView;
    }

    public String getGameName() {
        return DataManager.getInstance().getGameName(mAppId);
    }

    public String getGameVersion(String id) {
        return DataManager.getInstance().getVersion(id);
    }

    public String getGameEntryPath() {
        // For app id bunny_hop this is <filesDir>/games/bunny_hop/index.html, the same file
        // GameManager checks before skipping the download.
        return mActivity.getFilesDir().getPath() + "/games/" + mAppId + "/index.html";
    }

    public String getIconPath() {
        // Matches the path downloadMiniGameIcons writes each icon to.
        return mActivity.getFilesDir().getPath() + "/jzs/" + mAppId + ".png";
    }

    public boolean isH5Game() {
        return "h5".equals(DataManager.getInstance().getNavigateType(mAppId));
    }

    public boolean isGame() {
        // A null or empty id is never a game, and an id whose navigate type is "h5" counts as H5
        // rather than as a game.
        return !TextUtils.isEmpty(mAppId) && !isH5Game();
    }

    public boolean isGameAndAndroidMainPage() {
        return isGame() && mActivity instanceof MainGameActivity;
    }

    public boolean getIsVip() {
        return PersistenceData.getInstance().isVip();
    }

    public boolean getIsEducationVip() {
        return PersistenceData.getInstance().isEducationVip();
    }

    public void upadteUseNoadTicketStatus() {
        mUseNoAdTicket = mActivity.tryUseNoAdTicket();
    }

    public boolean useNoAdTicket() {
        return mUseNoAdTicket;
    }

    // 服务端开关打开，且不是会员、没用免广告券
    private boolean isAdOpen(String key) {
        // Example: a server value of 1, no VIP and no ticket give true; a value of 0 gives false
        // whatever the user's status.
        return DataManager.getInstance().getServerAdConfigCache(key) != 0 && !getIsVip() && !useNoAdTicket();
    }

    public boolean isOpenSplashAd() {
        return isAdOpen(DataManager.DC_SPLASH);
    }

    public boolean isOpenBIAds() {
        return isAdOpen(DataManager.DC_BANNER);
    }

    public boolean isOpenInterstitialAd() {
        // Also needs the static flag, which only needShowInterstitialAd sets and nothing in this
        // class clears.
        return sNeedShowInterstitialAd && isAdOpen(DataManager.DC_IN);
    }

    public boolean isOpenNativeNotificationAd() {
        return isAdOpen(DataManager.DC_NATIVE);
    }

    // 游戏页面暂停时调用
    public static void needShowInterstitialAd() {
        // Sets the flag for all instances at once.
        sNeedShowInterstitialAd = true;
    }

    public boolean isOPPOGameVersion() {
        return "oppo".equals(SDKConfig.CHANNEL_);
    }

    public static boolean isOnlineVersion() {
        return sIsOnlineVersion;
    }

    public static void setOnlineVersion(boolean b) {
        sIsOnlineVersion = b;
    }

    public boolean isWebGlLost() {
        return mIsWebGlLost;
    }

    public void setWebGlLost(boolean b) {
        mIsWebGlLost = b;
    }

    public boolean isApplicationFirstLaunch() {
        return PersistenceData.getInstance().isApplicationFirstLaunch();
    }

    public String getLoginOpenId() {
        return UUtils._openid;
    }

    // 随机打开另一个免费游戏，并关闭当前页面
    public void randomPalyGame() {
        GameInfo g = DataManager.getInstance().getRandomFreeGameInfo(mAppId);
        // With no other free game available nothing happens, and the current screen stays open.
        if (g == null)
            return;
        GameManager gm = new GameManager(mActivity, g.getId());
        // History is written before the start, and the current screen is finished as soon as
        // runGame returns, even when the game still has to download.
        gm.setGameHistory(g.getId());
        gm.runGame();
        mActivity.finish();
    }

    public void downloadMiniGameIcons() {
        String dir = mActivity.getFilesDir().getPath() + "/jzs/";
        for (GameInfo info : DataManager.getInstance().getGameList()) {
            String path = dir + info.getId() + ".png";
            // Icons already on disk are skipped, so each call fetches only the missing ones, and
            // the callback only logs the result.
            if (FileInner.Exists(path))
                continue;
            Downloader.addLoadTask(path, info.getImgurl(), new CompletionHandler<String>() {
                @Override
                public void complete(String p) {
                    Log.d(TAG, "icon downloaded: " + p);
                }

                @Override
                public void complete() {
                }

                @Override
                public void setProgressData(String value) {
                }
            }, false);
        }
    }

    public static void checkIsNeedInitUM(Context context) {
        if (sIsUMInited)
            return;
        // The flag is set before initUM runs, so any later call returns at once, even if the first
        // init threw.
        sIsUMInited = true;
        ReflectionCallUtil.initUM(context);
    }

    public static void setWechatAppPayHandle(CompletionHandler<String> handler) {
        // A single slot: a new handler replaces the previous one.
        sWechatAppPayHandle = handler;
    }

    public static CompletionHandler<String> getWechatAppPayHandle() {
        return sWechatAppPayHandle;
    }

    // 已安装则直接打开，否则去应用市场，再不行用浏览器打开下载地址
    public static void goToMarket(Context context, String packageName, String url) {
        // An Activity context needs no new-task flag, so 0 is added there, and
        // FLAG_ACTIVITY_NEW_TASK only for other contexts.
        int newTask = (context instanceof Activity) ? 0 : Intent.FLAG_ACTIVITY_NEW_TASK;
        if (!TextUtils.isEmpty(packageName)) {
            Intent launch = context.getPackageManager().getLaunchIntentForPackage(packageName);
            // An installed package is opened directly, and nothing else is tried.
            if (launch != null) {
                launch.addFlags(newTask);
                context.startActivity(launch);
                return;
            }
            try {
                Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
                market.addFlags(newTask);
                context.startActivity(market);
                return;
            } catch (ActivityNotFoundException e) {
                // With no app to handle the market link, the browser fallback below is used.
                Log.d(TAG, "no market app", e);
            }
        }
        // An empty package name goes straight to the browser; a failure there is only logged.
        try {
            Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            browser.addFlags(newTask);
            context.startActivity(browser);
        } catch (Exception e) {
            Log.e(TAG, "goToMarket failed: " + url, e);
        }
    }

    public static void downLoadApk(final Context context, String url, final CompletionHandler<String> handler) {
        // The file is named after the URL's last path segment, e.g. a path ending /files/app.apk
        // gives app.apk; with no segment it falls back to download.apk.
        String name = Uri.parse(url).getLastPathSegment();
        if (TextUtils.isEmpty(name))
            name = "download.apk";
        String path = context.getExternalFilesDir(null) + "/" + name;
        Downloader.addLoadTask(path, url, new CompletionHandler<String>() {
            @Override
            public void complete(String p) {
                // The caller's handler is told first, with null when the download failed; only a
                // real path goes on to the installer intent.
                handler.complete(p);
                if (p == null)
                    return;
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.fromFile(new File(p)), "application/vnd.android.package-archive");
                    // Uses a new task because the context need not be an Activity and the call
                    // comes from the download callback.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                } catch (Exception e) {
                    Log.e(TAG, "install apk failed: " + p, e);
                }
            }

            @Override
            public void complete() {
            }

            @Override
            public void setProgressData(String value) {
            }
        }, false);
    }
}
