/*
 * Runs one mini game in landscape inside a DWebView, chosen by the gameid and userid extras.
 * onCreate prepares the game util and task logic for appId and registers the same three bridge
 * objects. It installs a client that fades out the loading view once index.html or test.html
 * finishes loading, and after 800 ms locks landscape. It then either loads the game's entry file
 * or, for H5 games, starts a local HTTP server whose onStarted loads index.html from it. Lifecycle
 * methods push statistics events, restart or stop the server and pause or resume the web view and
 * its audio, and sendTDData reports game opens and play-time buckets.
 */
package com.example.littleGame;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.example.littleGame.game.ActivityStack;
import com.example.littleGame.game.GameInstaller;
import com.example.littleGame.game.GameUtil;
import com.example.littleGame.model.DataManager;
import com.example.littleGame.model.PersistenceData;
import com.example.littleGame.service.DataStatistics;
import com.example.littleGame.service.myWebSite.myAndServer;
import com.example.littleGame.ui.UIHelper;
import com.example.littleGame.utils.AdApi;
import com.example.littleGame.utils.JsApi;
import com.example.littleGame.utils.JsLocalStorageApi;
import com.tencent.smtt.sdk.WebView;
import com.yywl.Bunnytown.R;

import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.javascript.ad.AdSdkInterfaceManager;

import wendu.dsbridge.DWebView;
import wendu.dsbridge.WebviewPageFinishedCallBack;
import wendu.dsbridge.WriteHandlingWebViewClient;

public class MiniGameLandscape extends BaseActivity {

    private DWebView dwebView;
    private myAndServer andServer;
    /**
     * Set from isH5Game in onCreate; while it is false, initAndServer returns immediately.
     */
    private Boolean isRunAndServer = false;
    /**
     * Set in onCreate and reset by sendTDData(1); play time is measured from this value.
     */
    private long startTime = 0;
    private String gameName = "";
    /**
     * Static, so it outlives a single instance; openCommonMall sets it and the next onResume
     * consumes it.
     */
    private static boolean isJumpToMall = false;
    private void initAndServer() {
        if (!isRunAndServer) return;
        andServer = new myAndServer();
        andServer.setContext(this);
        andServer.setListerner(new myAndServer.myAndServerListerner() {
            @Override
            public void onStarted() {
                String url = "http://localhost:" + andServer.GetCurPort().toString() + "/index.html";
                if (dwebView != null) {
                    dwebView.loadUrl(url);
                }
            }

            @Override
            public void onStopped() {
                System.out.println("onStopped");
            }

            @Override
            public void onException(Exception e) {
                System.out.println(e.toString());
            }
        });
        andServer.initServer();
        andServer.StartServer();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startTime = System.currentTimeMillis();
        setContentView(R.layout.activity_test2);
        DataStatistics.onPushData(this, "游戏进程", "启动");
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            String init_appId = (String) bundle.get("gameid");
            Object init_userId = bundle.get("userid");
            // appId is replaced only when gameid and userid extras are present. Otherwise it
            // keeps the inherited value.
            if (init_appId != null && init_userId != null) {
                appId = init_appId;
                // The default list is reinitialised only when a new game id arrives.
                PersistenceData.getInstance().InitDefaultList();
            }
        }

        // 1.初始化 webview
        dwebView = findViewById(R.id.webview);
        initGameUtil(dwebView);
        // mGameUtil comes from initGameUtil and is used on the next lines. The game name and H5
        // flag read here feed the statistics and the 800 ms branch.
        initTaskLogic(appId);
        mGameUtil.upadteUseNoadTicketStatus();
        gameName = mGameUtil.getGameName();
        isRunAndServer = mGameUtil.isH5Game();
        findViewById(R.id.top_opration).setVisibility(View.VISIBLE);

        DWebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);

        JsApi jsapi = new JsApi(this);
        dwebView.addJavascriptObject(jsapi, null);

        JsLocalStorageApi LSapi = new JsLocalStorageApi(this);
        dwebView.addJavascriptObject(LSapi, "ls");

        AdApi adapi = new AdApi(this, null);
        dwebView.addJavascriptObject(adapi, "ad");

        WriteHandlingWebViewClient webViewClient = new WriteHandlingWebViewClient(dwebView);
        webViewClient.setLoginDataCallback(DataManager.getInstance().getNativeAdConfigSaveHandler());
        webViewClient.setPageFinishedCallback(new WebviewPageFinishedCallBack() {
            @Override
            public void onFinish(WebView view, String url) {
                // Fires for any URL containing index.html or test.html. Both views are checked
                // first, so a second finish after the loading view is gone does nothing.
                if (url.indexOf("index.html") > -1 ||
                        url.indexOf("test.html") > -1) {
                    if (findViewById(R.id.main) != null && findViewById(R.id.lading_view) != null) {
                        final ViewGroup viewGroup = findViewById(R.id.main);
                        final Animation  animation = AnimationUtils.loadAnimation(MiniGameLandscape.this,R.anim.f_out);
                        findViewById(R.id.lading_view).startAnimation(animation);
                        // The loading view plays f_out and is removed from R.id.main 1400 ms
                        // later.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                viewGroup.removeView(findViewById(R.id.lading_view));
                            }
                        }, 1400);
                    }
                }
            }
        });

        dwebView.setWebViewClient(webViewClient);
        initUI();
        ViewGroup mainGroup = findViewById(R.id.main);
        UIHelper.ShowDrawerMatrix(this, mainGroup);

        if (mGameUtil.isOpenSplashAd()) {
            // Both splash events are pushed in the same pass around the showSplashAd call.
            DataStatistics.onPushData(this, "游戏进程", "开屏展示广告");
            AdSdkInterfaceManager.getInstance().showSplashAd(this);
            DataStatistics.onPushData(this, "游戏进程", "开屏广告关闭");
        }
        initTitleLayer();
        // After 800 ms, landscape is forced and the load path is chosen: entry file for non-H5
        // games, local server otherwise.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                if (!isRunAndServer)
                    initWebView();
                else {
                    initAndServer();
                }
            }

        }, 800);

        initRandomButton();
    }

    private void initRandomButton() {
        ImageView randomButton = findViewById(R.id.random_game_button);
        setClickAction(randomButton);
        randomButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mGameUtil.randomPalyGame();
            }
        });
    }

    // 使用js文件加载
    public void initWebView() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // For games, GameInstaller injects a JS file into the entry before it loads.
                // sendTDData(1) then records the open and resets startTime.
                String entryPath = mGameUtil.getGameEntryPath();
                if (mGameUtil.isGame()) {
                    GameInstaller.InjectionJSFile(MiniGameLandscape.this, entryPath);
                }
                dwebView.loadUrl("file://" + entryPath);
                sendTDData(1);
                openTimedTask();
                initTimedTask();
            }
        });
    }

    @Override
    protected void OnReset() {
        super.OnReset();
        dwebView.reload();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (!isRunAndServer && andServer != null) {
            andServer.StopServer();
            andServer.StartServer();
        }
    }

    @Override
    protected void onDestroy() {
        // Exit statistics come first, including play time from sendTDData(2); the server is
        // stopped only for H5 games, and the web view is torn down after super.
        DataStatistics.onPushData(this, "youxi", "退出");
        sendTDData(2);

        // andserver 服务关闭
        if (isRunAndServer && andServer != null) {
            andServer.StopServer();
        }
        super.onDestroy();
        destroyWebview();
    }

    void destroyWebview() {
        // Cache and history are cleared, and the view is detached from R.id.main before
        // removeAllViews and destroy.
        dwebView.clearCache(true);  //清空cache
        dwebView.clearHistory();     // 清除历史
        ((ViewGroup) findViewById(R.id.main)).removeView(dwebView);
        dwebView.removeAllViews();
        dwebView.destroy();
    }

    public void testJump() {
        openCommonMall();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

    }

    @Override
    public void openCommonMall() {
        super.openCommonMall();
        // The mall intent matches the main activity's; setting the flag makes the next onResume
        // restore landscape.
        isJumpToMall = true;
        Intent mainIntent = new Intent(Intent.ACTION_MAIN);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

        Intent intent = new Intent(mainIntent);
        intent.setClass(this, StartGameActivity.class);


        intent.putExtra("type", "formall");
        intent.putExtra("screenOrientation", "landscape");
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                startActivity(intent);
            }
        });

    }

    @Override
    protected void onStop() {
        super.onStop();
        DataStatistics.onPushData(this, "游戏进程", "进入后台");
        if (isRunAndServer && andServer != null) {
            andServer.StopServer();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.e("TEST_LIU","onPause: "+this.getLocalClassName());
        dwebView.onPause();

        if (mGameUtil != null && mGameUtil.isH5Game()) {
            // Only H5 games get the "audio_suspend" JS handler call, with no arguments, though
            // onResume sends "audio_resume" for every game.
            dwebView.callHandler("audio_suspend",new Object[]{});
        }
        GameUtil.needShowInterstitialAd();
    }

    @Override
    protected void onResume() {
        Log.e("TEST_LIU","onResume: "+this.getLocalClassName());
        super.onResume();
        dwebView.onResume();
        dwebView.callHandler("audio_resume",new Object[]{});

        DataStatistics.onPushData(this, "游戏进程", "进入前台");
        if (isJumpToMall) {
            // The flag flips back to false, and USER_LANDSCAPE allows either landscape direction.
            isJumpToMall = !isJumpToMall;
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE);
        }

        if (mGameUtil != null && mGameUtil.isWebGlLost()) {
            mGameUtil.setWebGlLost(false);
            // 重载
            dwebView.reload();
        }

        if (isRunAndServer && andServer != null) {
            // Every resume of an H5 game stops and restarts the local server, which onStop shuts
            // down.
            andServer.StopServer();
            andServer.StartServer();

        }
        // Pushed onto ActivityStack at each resume; MainGameActivity's exit path clears mini games
        // from that stack.
        ActivityStack.getInstance().pushActivity(this);
    }

    /**
     * Status 1 logs "游戏打开" and resets startTime. Other statuses turn elapsed milliseconds into
     * seconds and take the first bucket at or above them among 100, 300, 500, 800 and 1000, with
     * longer sessions also counted as 1000. For example, 250 s gives 300 and 1200 s gives 1000.
     * Each event maps its title to the game name.
     */
    private void sendTDData(int status) {
        Map<String, Object> data = new HashMap<>();
        String title = null;
        long timestamp = System.currentTimeMillis();
        int playLenght = 0;
        if (status != 1) {
            playLenght = ((int) timestamp - (int) startTime) / 1000;
            int[] timekeyids = new int[]{100, 300, 500, 800, 1000};
            int timeBucket = 1000;
            for (int i = 0; i < timekeyids.length; i++) {
                if (playLenght <= timekeyids[i]) {
                    timeBucket = timekeyids[i];
                    break;
                }
            }
            title = "游戏时长" + timeBucket;
            data.put(title, gameName);
        } else {
            startTime = timestamp;
            title = "游戏打开";
            data.put(title, gameName);
        }
        DataStatistics.onPushData(this, title, data);
    }

    @Override
    public void pauseWebview() {
        // Extends the base pause hook so the web view is paused as well; resumeWebview mirrors
        // this.
        super.pauseWebview();
        dwebView.onPause();
    }

    @Override
    public void resumeWebview() {
        super.resumeWebview();
        dwebView.onResume();
    }

}
