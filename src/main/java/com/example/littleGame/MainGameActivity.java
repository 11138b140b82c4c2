/*
 * Hosts the main game in a DWebView whose pages reach native code through three bridge objects:
 * one with no namespace, one under "ls" and one under "ad". onCreate wires the bridge, then
 * checkShowTips runs either the permission screen or initSdks plus initMainGameActivity, and the
 * permission route resumes that same pair in onActivityResult. initMainGameActivity shows a
 * loading dialog while GameInstaller.doLogic runs. A successful install calls initHomeBtn, whose
 * login request ends in initWebView whether it succeeds or fails; initWebView loads the game's
 * entry file, starts timed tasks and closes the dialog two seconds later. Lifecycle callbacks
 * forward pause and resume to the web view, and onBackPressed needs two presses within two seconds
 * to exit.
 */
package com.example.littleGame;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.example.littleGame.game.ActivityStack;
import com.example.littleGame.game.GameInstaller;
import com.example.littleGame.game.GameUtil;
import com.example.littleGame.model.DataManager;
import com.example.littleGame.model.PersistenceData;
import com.example.littleGame.ui.LoadingDialog;
import com.example.littleGame.ui.UIHelper;
import com.example.littleGame.utils.AdApi;
import com.example.littleGame.utils.HttpResponseCall;
import com.example.littleGame.utils.HttpUtils;
import com.example.littleGame.utils.JsApi;
import com.example.littleGame.utils.JsLocalStorageApi;
import com.example.littleGame.utils.UUtils;
import com.yywl.Bunnytown.R;

import org.cocos2dx.javascript.ad.AdSdkInterfaceManager;
import org.cocos2dx.javascript.service.SDKConfig;
import org.cocos2dx.javascript.service.SdkManager;
import org.cocos2dx.javascript.utils.ReflectionCallUtil;
import org.json.JSONException;

import wendu.dsbridge.DWebView;
import wendu.dsbridge.WriteHandlingWebViewClient;

public class MainGameActivity extends BaseActivity {
    /**
     * Game id handed to GameInstaller and copied into the inherited appId in onCreate; being
     * static, it is shared by every instance.
     */
    private static String gameid = "%YYWL_APP_ID%";
    /**
     * Exists only from initMainGameActivity until the delayed task in initWebView quits it and
     * sets it to null.
     */
    private LoadingDialog loadingDialog;
    private DWebView dwebView;
    /**
     * Kept as a field so the home button calls openMiniGamePlatform on the same object that was
     * registered with the web view.
     */
    private JsApi jsapi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_maingame);
        // The download banner starts hidden; initDowloadTips may show it once the game page is
        // loading.
        setDowloadTipsVisible(false);
        appId = gameid;
        dwebView = findViewById(R.id.webview);
        initGameUtil(dwebView);
        // Remote inspection of web contents is turned on only when the app is built debuggable.
        DWebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        jsapi = new JsApi(this);
        // A null namespace exposes jsapi's methods without a prefix, while the local storage and
        // ad objects below sit under "ls" and "ad".
        dwebView.addJavascriptObject(jsapi, null);
        JsLocalStorageApi LSapi = new JsLocalStorageApi(this);
        dwebView.addJavascriptObject(LSapi, "ls");

        AdApi adapi = new AdApi(this, null);
        dwebView.addJavascriptObject(adapi, "ad");
        WriteHandlingWebViewClient webViewClient = new WriteHandlingWebViewClient(dwebView);
        // Login data seen by the client is passed to DataManager's native ad config save handler.
        webViewClient.setLoginDataCallback(DataManager.getInstance().getNativeAdConfigSaveHandler());
        dwebView.setWebViewClient(webViewClient);

        // With both channel checks returning false, this callback runs at once; otherwise a health
        // reminder overlay is shown for 2200 ms first.
        checkShowTips(new Runnable() {
            @Override
            public void run() {
                // The permission screen opens only when the agreement is unconfirmed and may be
                // shown again; in every other case SDKs and the game install start directly.
                if (!PersistenceData.getInstance().isConfirmUserAgreement() && PersistenceData.getInstance().isAllowAgainShowUserAgreement()) {
                    jumpToPermissionActivity();
                } else {
                    initSdks();
                    initMainGameActivity();
                }
            }
        });
    }

    /**
     * Both installer callbacks post to the UI thread before touching views. On error only a toast
     * appears, so the loading dialog stays and initWebView is never reached.
     */
    private void initMainGameActivity() {
        loadingDialog = new LoadingDialog(this, findViewById(R.id.loading_parent));
        loadingDialog.setText("正在校验文件完整性");
        loadingDialog.hideOprationBtn();
        GameInstaller.doLogic(getApplicationContext(), gameid, new GameInstaller.InstallHandler() {
            @Override
            public void onError(final String err) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(), "ERR:" + err, Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void complete() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        initHomeBtn();
                    }
                });
            }
        });
    }

    private void loadSplash() {
        // The splash ad is shown only when the game util reports it enabled.
        if (mGameUtil.isOpenSplashAd()) {
            AdSdkInterfaceManager.getInstance().showSplashAd(this);
        }
    }

    // 使用js文件加载
    public void initWebView() {
        // Posted to the UI thread because it is called from the login callbacks in initHomeBtn.
        // Steps run in order: splash, download banner, loading the entry file, then the timed
        // tasks.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadSplash();
                initDowloadTips();
                String entryPath = mGameUtil.getGameEntryPath();
                dwebView.loadUrl("file://" + entryPath);
                openTimedTask();
                initTimedTask();
                // The dialog is quit and released 2000 ms after loading starts, giving the page
                // time to draw.
                UUtils.scheduleOnce(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.quit();
                        loadingDialog = null;
                    }
                }, 2000);
            }
        });
    }

    @Override
    protected void OnReset() {
        super.OnReset();
        // After the base reset, the current page is reloaded in place.
        dwebView.reload();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    // 页面销毁调用资源回收的函数
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The web view is destroyed after the base class has run its own teardown.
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
        // A launcher-style MAIN intent aimed at StartGameActivity, marked "formall" and landscape.
        // REORDER_TO_FRONT brings an existing instance forward instead of creating a new one, and
        // runOnUiThread lets this be invoked from any thread.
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
    }

    /**
     * Time of the last back press that showed the exit toast; starting at 0 means the first press
     * always shows it.
     */
    long exitTime = 0;

    @Override
    protected void onPause() {
        // The web view is paused before the base class, and GameUtil is then told an interstitial
        // ad may be needed.
        dwebView.onPause();
        super.onPause();
        GameUtil.needShowInterstitialAd();
    }

    @Override
    protected void onResume() {
        dwebView.onResume();
        super.onResume();

        // When GameUtil has flagged a lost WebGL context, the flag is cleared and the page
        // reloaded once.
        if (mGameUtil != null && mGameUtil.isWebGlLost()) {
            mGameUtil.setWebGlLost(false);
            // 重载
            dwebView.reload();
        }
    }

    private void homeBtnVisible(final boolean isVisible) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ImageView imageView = findViewById(R.id.btn_game_home);
                // INVISIBLE rather than GONE keeps the button's layout space while it is hidden.
                imageView.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
            }
        });
    }

    private void initHomeBtn() {
        ImageView homeBtn = findViewById(R.id.btn_game_home);
        setClickAction(homeBtn);
        homeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tap opens the mini game platform through the bridge object, passing null; a
                // JSON failure is only printed.
                if (jsapi != null) {
                    try {
                        jsapi.openMiniGamePlatform(null);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        // The button stays hidden until the login response arrives.
        homeBtn.setVisibility(View.INVISIBLE);
        HttpUtils.androidLogin(new HttpResponseCall() {
            @Override
            public void onResponse(Object obj) {
                Log.d("xhr_yywl", "onResponse: " + obj.toString());
                try {
                    // The game matrix appears only when server config DC_PB is not 1 and the build
                    // is the online version; otherwise the daily time flag is updated.
                    boolean showMatrix = DataManager.getInstance().getServerAdConfig(DataManager.DC_PB) != 1 && GameUtil.isOnlineVersion();
                    homeBtnVisible(true);
                    if (showMatrix) {
                        initGameMattix();
                    } else {
                        // 开始计算每天的时间
                        PersistenceData.getInstance().updateDayTimeFlag();
                    }
                } catch (Exception e) {
                    // Any failure in this block is logged, and the game still loads on the next
                    // line.
                    Log.e("xhr_yywl", "Exception: ", e);
                }
                initWebView();

            }

            @Override
            public void onError(Exception e) {
                // A failed login also loads the game, so the home button simply stays hidden.
                initWebView();
            }
        });
    }

    /**
     * Returns at once under an SDK check. Otherwise it fetches all game data and, on success, adds
     * the drawer matrix to R.id.main and opens the matrix dialog; a failed fetch is ignored.
     */
    private void initGameMattix() {
        if (SdkManager.getInstance().isXiaomiAd()) {
            return;
        }
        HttpUtils.allYYGamedata(new HttpResponseCall() {
            @Override
            public void onResponse(Object obj) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ViewGroup mainGroup = findViewById(R.id.main);
                        UIHelper.ShowDrawerMatrix(MainGameActivity.this, mainGroup);
                        UIHelper.ShowBMatrixDialog(MainGameActivity.this);
                    }
                });

            }

            @Override
            public void onError(Exception e) {

            }
        });
    }

    private void jumpToPermissionActivity() {
        // The permission screen's orientation follows SDKConfig.SCREEN_ORIENTATION, and request
        // code 0x2021 is matched in onActivityResult.
        Intent intent = new Intent(this, "landscape".equals(SDKConfig.SCREEN_ORIENTATION) ? PermissionActivityLand.class : PermissionActivity.class);
        startActivityForResult(intent, 0x2021);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Startup continues for any result code, so leaving the permission screen in any way still
        // starts SDKs and the install.
        if (requestCode == 0x2021) {
            initSdks();
            initMainGameActivity();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void setDowloadTipsVisible(final boolean isVisible) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                RelativeLayout downloadErgeParent = findViewById(R.id.dowloadErgeTips);
                // A layout without the banner is tolerated; GONE also frees the banner's space.
                if (downloadErgeParent != null) {
                    downloadErgeParent.setVisibility(isVisible ? View.VISIBLE : View.GONE);
                }
            }
        });
    }

    private void initDowloadTips() {
        // The banner appears only on a new day in the online version. A tap hides it and opens the
        // market using DataManager's package name and URL, and it hides itself after 15000 ms.
        if (PersistenceData.getInstance().isNewDay() && GameUtil.isOnlineVersion()) {
            RelativeLayout downloadErgeParent = findViewById(R.id.dowloadErgeTips);
            setDowloadTipsVisible(true);
            ImageView downloadBtn = findViewById(R.id.download_btn);
            downloadBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setDowloadTipsVisible(false);
                    String packageName = DataManager.getInstance().getErgePackageName();
                    String downloadUrl = DataManager.getInstance().getErgeDownloadUrl();
                    GameUtil.goToMarket(MainGameActivity.this, packageName, downloadUrl);
                }
            });
            setClickAction(downloadBtn);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    setDowloadTipsVisible(false);
                }
            }, 15 * 1000);
        }

    }

    @Override
    public void onBackPressed() {
        // A channel exit hook runs on every back press, before the double-press check.
        ReflectionCallUtil.oppoGameExit(this);
        // Example: with exitTime 0, a press at 10000 ms shows the toast and stores 10000. A press
        // at 11500 is 1500 ms later and exits, while a press at 13000 would show the toast again.
        if ((System.currentTimeMillis() - exitTime) > 2000) {
            if (!MainGameActivity.this.isFinishing()) {
                Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
            }
            exitTime = System.currentTimeMillis();
        } else {
            // Exiting clears mini game activities from ActivityStack and runs a second channel
            // hook. finishAndRemoveTask also drops the task from recents on API 21 and later.
            ActivityStack.getInstance().clearAllMinigame();
            ReflectionCallUtil.MiExit(MainGameActivity.this);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                finishAndRemoveTask();
            } else {
                finish();
            }
        }
    }


    void checkShowTips(final Runnable callbck) {
        if (isMomoyuChannel() || isOPPOGameChannel()) {
            final ViewGroup viewGroup = findViewById(R.id.main);
            // The overlay is inflated at full size into R.id.main, then removed 2200 ms later just
            // before the callback runs.
            final View view = LayoutInflater.from(this).inflate(R.layout.health_reminder_layout,null,false);
            viewGroup.addView(view,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    viewGroup.removeView(view);
                    callbck.run();
                }
            }, 2200);
        } else {
            callbck.run();
        }

    }
    boolean isMomoyuChannel(){
        return false;
    }

    boolean isOPPOGameChannel(){
        return false;
    }

}
