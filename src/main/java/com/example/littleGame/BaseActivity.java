/*
 * Base class for the game screens. It forwards every lifecycle callback to the SDKWrapper
 * singleton, wires the quit and more buttons, and routes login, payment, sharing and banner
 * requests through ReflectionCallUtil. It also shows a paywall once free play time runs out.
 * onCreate initialises the SDKs and pushes the activity onto ActivityStack unless it is
 * MainGameActivity or StartGameActivity; onDestroy removes it again. mGameUtil comes from
 * initGameUtil and mTimedTask from openTimedTask. showBannerAd, update, getSceneName and the pay
 * dialog dereference mGameUtil, so initGameUtil has to run before any of them.
 */
package com.example.littleGame;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.example.littleGame.game.ActivityStack;
import com.example.littleGame.game.GameConst;
import com.example.littleGame.game.GameUtil;
import com.example.littleGame.model.DataManager;
import com.example.littleGame.model.PayInfo;
import com.example.littleGame.model.PersistenceData;
import com.example.littleGame.operation.TimedTask;
import com.example.littleGame.service.SDKInterface;
import com.example.littleGame.service.TaskSystemLogic;
import com.example.littleGame.ui.OptionsDialog;
import com.example.littleGame.ui.PermissionDialog;
import com.example.littleGame.ui.ShowDialog;
import com.example.littleGame.ui.ShowPayDialog;
import com.example.littleGame.utils.HttpUtils;
import com.example.littleGame.utils.UUtils;
import com.yywl.Bunnytown.R;

import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.javascript.SDKWrapper;
import org.cocos2dx.javascript.utils.DeviceInfoCollect;
import org.cocos2dx.javascript.utils.ReflectionCallUtil;

import wendu.dsbridge.CompletionHandler;
import wendu.dsbridge.DWebView;

public class BaseActivity extends Activity implements SDKInterface {
    private ProgressDialog dialog;

    /**
     * Request code given to requestPermissions; onRequestPermissionsResult saves the request time
     * only for results carrying this code.
     */
    private final static int REQUEST_PERMISSIONS_CODE = 100;
    /**
     * Holds only the most recently loaded scale animation, because every view passed to
     * setClickAction writes to this one field.
     */
    private Animation animation;
    /**
     * appId is the key for collection, task progress, runtime caching and free-time checks; it
     * starts empty, so calls made before a subclass assigns it use the empty key.
     */
    public String appId = "";
    public String userId = "";
    private TimedTask mTimedTask;
    public GameUtil mGameUtil;
    /**
     * One-shot callback: initSdks completes it with "true" and then clears it, so it fires at most
     * once for each handler that is set.
     */
    private CompletionHandler<String> permissionsCallbck;
    /**
     * Set when the user accepts the membership dialog. It stays set here, so every later onResume
     * reports 1 for VIP or 0 otherwise through it.
     */
    private CompletionHandler<Integer> backFromMallCheckIsVip = null;
    /**
     * Null until initTaskLogic or initTaskOtherLogic runs; until then collectTask and shareTask do
     * nothing and tryUseNoAdTicket returns false.
     */
    private TaskSystemLogic taskLogic = null;
    /**
     * Permissions found not granted by the latest checkAndRequestPermissions call; the list is
     * cleared at the start of each call.
     */
    protected List<String> mNeedRequestPMSList = new ArrayList();


    /**
     * Creates the task logic and records an open-game event for appId; initTaskOtherLogic creates
     * it without recording that event.
     */
    public void initTaskLogic(String appId){
        taskLogic = new TaskSystemLogic(this);
        taskLogic.addOpenGame(appId);
    }

    public void initTaskOtherLogic(){
        taskLogic = new TaskSystemLogic(this);
    }

    public void collectTask(String appId){
        if(taskLogic != null)
            taskLogic.collectGame(appId);
    }

    public void shareTask(String appId){
        if(taskLogic != null)
            taskLogic.shareGame(appId);
    }

    public Boolean tryUseNoAdTicket(){
        if(taskLogic != null)
            return taskLogic.isCanUseNoAdTicket();
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SDKWrapper.getInstance().setGLSurfaceView(this);

        dialog = new ProgressDialog(this);
        // initSdks completes any pending permission callback before initialising the wrapper.
        initSdks();
        // Main and start screens stay off ActivityStack; every other screen is pushed, so the quit
        // button and back press can close it with pop().
        if (!(this instanceof MainGameActivity) && !(this instanceof StartGameActivity)){
            ActivityStack.getInstance().pushActivity(this);
        }
    }

    public void initGameUtil(DWebView webView) {
        mGameUtil = new GameUtil(this.appId, webView, this);
    }
    public GameUtil getGameUtil(){return mGameUtil;}
    public void initTimedTask() {
        // Works only after openTimedTask has run, because mTimedTask is created there.
        mTimedTask.initDefaultTask();
    }
    /**
     * Keeps whatever TimedTask.run() returns as the current timed task.
     */
    public void openTimedTask() { mTimedTask = new TimedTask(this).run();}
    public TimedTask getTimedTask(){return mTimedTask;}
    //重置数据
    protected void OnReset() {
    }

    /**
     * Looks up the quit and more buttons in the current content view, so setContentView must
     * already have run with a layout that contains them.
     */
    public void initUI() {
        //图标
        final ImageView iv_btbquit = findViewById(R.id.btn_game_panel_quit);
        final ImageView iv_btbmore = findViewById(R.id.btn_game_panel_more);


        //退出按钮
        iv_btbquit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Quitting goes through ActivityStack.pop() rather than calling finish() on this
                // activity directly.
                ActivityStack.getInstance().pop();
            }
        });


        iv_btbmore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OptionsDialog dlg = new OptionsDialog(BaseActivity.this);
                dlg.setOpListener(new OptionsDialog.onOpListener() {
                    @Override
                    public void onRestart() {
                        // The restart hook runs on the UI thread, so subclasses can touch views in
                        // OnReset.
                        BaseActivity.this.runOnUiThread(() -> {
                            BaseActivity.this.OnReset();
                        });
                    }

                    @Override
                    public boolean getCollect() {
                        return PersistenceData.getInstance().isGameCollect(appId);
                    }

                    @Override
                    public boolean setCollect() {
                        // A collect task is counted only when the game goes from uncollected to
                        // collected; CollectGameOrDisCollect then toggles the state and its result
                        // is returned.
                        if(!PersistenceData.getInstance().isGameCollect(appId)){
                            collectTask(appId);
                        }
                        return PersistenceData.getInstance().CollectGameOrDisCollect(appId);
                    }
                });

                dlg.show();
            }
        });

        setClickAction(iv_btbquit);
        setClickAction(iv_btbmore);
    }

    /**
     * Adds press feedback that scales down on touch down and back up on release.
     */
    public void setClickAction(View v) {
        //触摸图标时的缩放动画
        v.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    animation = AnimationUtils.loadAnimation(v.getContext(), R.anim.scale_down);
                    v.startAnimation(animation);
                }

                // 手指释放执行逻辑
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    animation = AnimationUtils.loadAnimation(v.getContext(), R.anim.scale_up);
                    v.startAnimation(animation);
                }
                if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                }
                // Returning false leaves the event unconsumed, so the click listeners set in
                // initUI still fire.
                return false;
            }
        });
    }

    private void createDialog(String content, ShowDialog.OnBottomClickListener listener) {
        ShowDialog dialog = new ShowDialog();
        dialog.show(this, content, listener);
    }

    //以下是sdk接入
    @Override
    public void miLogin(CompletionHandler<String> handler) {
        ReflectionCallUtil.miLogin(this, handler);
    }

    @Override
    public void miAutoLogin(CompletionHandler<String> handler) {
        // Auto login makes exactly the same call as the interactive login above.
        ReflectionCallUtil.miLogin(this, handler);
    }

    @Override
    public void xiaomiPay(String json, CompletionHandler<String> handler) {
        ReflectionCallUtil.xiaomiPay(this, json, handler);
    }

    @Override
    public void huaweiPay(String payjson, String extra, CompletionHandler<String> handler) {
        // The extra argument is not used; the pay call gets the open id stored in UUtils instead.
        ReflectionCallUtil.huaweiPay(payjson, UUtils._openid, handler);
    }

    @Override
    public void huaweiLogin(CompletionHandler<String> handler) {
        ReflectionCallUtil.huaweiLogin(handler);
    }

    @Override
    public void huaweiAutoLogin(CompletionHandler<String> handler) {
        ReflectionCallUtil.huaweiAutoLogin(handler);
    }

    @Override
    public void huaweiLogout(CompletionHandler<String> handler) {
        ReflectionCallUtil.huaweiLogout(handler);
    }

    @Override
    public void checkMissOrders(CompletionHandler<String> handler) {
        ReflectionCallUtil.checkMissOrders(handler);
    }

    @Override
    public void notifyOrderOver(String order, CompletionHandler<String> handler) {
        // Completing an order is handed to the pay-signature check with the caller's handler.
        ReflectionCallUtil.retCheckPaySign(order, handler);
    }

    @Override
    public void oneClickLogin(CompletionHandler<String> handler) {
        ReflectionCallUtil.oneClickLogin(this, handler);
    }

    public void getThirdAuth(int type, CompletionHandler<String> handler) {
        ReflectionCallUtil.getThirdAuth(this, type, handler);
    }

    @Override
    public void logout(CompletionHandler<String> handler) {
        // Logout clears the reflected session, runs the vendor logout with the caller's handler,
        // and turns off the stored auto-login flag.
        ReflectionCallUtil.logout(this);
        huaweiLogout(handler);
        PersistenceData.getInstance().setMiAutoLoginEnble(false);
    }

    public void openShareBoard(String title, String content, String iconPath, CompletionHandler<Boolean> handler) {
        GameUtil.checkIsNeedInitUM(this.getApplicationContext());
        String[] arrayTiles = GameConst.SHARE_TILES;
        String[] arrayContents = GameConst.SHARE_CONTENTS;
        // Math.random() is below 1.0, so rand is 0 or 1. For example, 0.73 * 2.0 = 1.46 truncates
        // to 1, which picks the second default title and content for any null argument.
        int rand = (int) (Math.random() * 2.0);
        ReflectionCallUtil.openShareBoard(this, title == null ? arrayTiles[rand] : title, content == null ? arrayContents[rand] : content
        , iconPath == null ? mGameUtil.getIconPath() : iconPath, new CompletionHandler<Boolean>() {
            @Override
            public void complete(Boolean ret) {
                // A successful share (true) is counted as a share task before the caller's
                // handler, which may be null, is told.
                if (ret)
                    shareTask(appId);
                if(handler != null){
                    handler.complete(ret);
                }
            }

            @Override
            public void complete() {
                if(handler != null){
                    handler.complete();
                }
            }

            @Override
            public void setProgressData(Boolean value) {
                if(handler != null){
                    handler.setProgressData(value);
                }
            }
        });
    }

    @Override
    public void alipay(String orderInfo, CompletionHandler<String> handler) {
        Runnable payRunnable = new Runnable(){
            @Override
            public void run() {
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    @Override
    public void wechatPay(PayInfo payinfo, CompletionHandler<String> handler) {
        // Replies "0" without paying when the app is not installed. Otherwise it starts the
        // payment and replies "1" at once, which only means the request was sent.
        if(!UUtils.checkWechatIsInstall(this)){
            handler.complete("0");
        }else {
            ReflectionCallUtil.wechatPay(this, payinfo.getAppId(), payinfo.getUserName(), payinfo.getOrder_info());
            handler.complete("1");
        }
    }

    @Override
    public void wechatAppPay(String payJson,CompletionHandler<String> handler) {
        // The handler is stored in GameUtil before the call, so it can be completed when the
        // payment result comes back.
        GameUtil.setWechatAppPayHandle(handler);
        ReflectionCallUtil.wechatAppPay(this,payJson);
    }

    public void setRequestPermissionsCallbck(CompletionHandler<String> handle){
        permissionsCallbck = handle;
    }

    public void initSdks() {
        if(null != permissionsCallbck){
            permissionsCallbck.complete("true");
            permissionsCallbck = null;
        }
        SDKWrapper.getInstance().init(this);
    }

    /**
     * Asks only for the phone-state and storage permissions that are not yet granted. If both are
     * granted it returns without a request; otherwise the answer arrives in
     * onRequestPermissionsResult under REQUEST_PERMISSIONS_CODE.
     */
    public void checkAndRequestPermissions() {
        mNeedRequestPMSList.clear();
        List<String> permissions = new ArrayList<>();
        permissions.add(Manifest.permission.READ_PHONE_STATE);
        permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        for (String perm : permissions) {
            if (PackageManager.PERMISSION_GRANTED != ActivityCompat.checkSelfPermission(this, perm)) {// 缺少权限，进行权限申请
                mNeedRequestPMSList.add(perm);
            }
        }
        if (mNeedRequestPMSList.size() == 0) {
            return;//已拥有所有权限
        }
        String[] temp = new String[mNeedRequestPMSList.size()];
        mNeedRequestPMSList.toArray(temp);
        ActivityCompat.requestPermissions(this, temp, REQUEST_PERMISSIONS_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results for other codes still reach super and DeviceInfoCollect.
        if(requestCode == REQUEST_PERMISSIONS_CODE){
            Log.e("PERMISSIONS", "permissions: "+permissions.toString());
            Log.e("PERMISSIONS", "grantResults: "+grantResults.toString());
            // The request time is saved whatever the user granted or denied.
            PersistenceData.getInstance().saveRequestPermissionsTime();
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        DeviceInfoCollect.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        HttpUtils.onResume(mGameUtil);
        super.onResume();
        SDKWrapper.getInstance().onResume();
        if(mTimedTask != null)
            mTimedTask.onResume();
        // Reports membership after returning from the mall: 1 for VIP, 0 otherwise.
        if(backFromMallCheckIsVip != null)
            backFromMallCheckIsVip.complete(mGameUtil.getIsVip() ? 1 : 0);
    }

    @Override
    protected void onPause() {
        HttpUtils.onPause(mGameUtil);

        super.onPause();
        SDKWrapper.getInstance().onPause();
        if(mTimedTask != null)
            mTimedTask.onPause();
    }

    @Override
    protected void onDestroy() {
        SDKWrapper.getInstance().onDestroy();
        // Running time for appId is saved and the timed task destroyed before the activity leaves
        // ActivityStack.
        DataManager.getInstance().saveGameRunningTime(appId);
        if(mTimedTask != null)
            mTimedTask.destroy();
        ActivityStack.getInstance().popActivity(this);
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        SDKWrapper.getInstance().onActivityResult(requestCode, resultCode, data);
        if(requestCode == 20481)
            initTitleLayer();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        SDKWrapper.getInstance().onRestart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        SDKWrapper.getInstance().onStop();
    }

    @Override
    public void onBackPressed() {
        // Double press to exit. A press more than 2000 ms after the previous toast only shows the
        // toast again and resets exitTime; a press within that window exits. For example, presses
        // at t=0 ms and t=1500 ms exit, while presses at t=0 ms and t=2500 ms show two toasts.
        // exitTime starts at 0, so the first press always shows the toast.
        if ((System.currentTimeMillis() - this.exitTime) > 2000) {
            if (!BaseActivity.this.isFinishing())
                Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
            this.exitTime = System.currentTimeMillis();
        } else {
            SDKWrapper.getInstance().onBackPressed();
            ActivityStack.getInstance().pop();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        SDKWrapper.getInstance().onConfigurationChanged(newConfig);
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        SDKWrapper.getInstance().onRestoreInstanceState(savedInstanceState);
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        SDKWrapper.getInstance().onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        SDKWrapper.getInstance().onStart();
        super.onStart();
    }

    public void initTitleLayer(){

    }

    @Override
    public void backToGameActivity(){

    }

    @Override
    public void showBannerAd(int tagId) {
        // Any scheduled banner task is cancelled before the checks, even when no banner is then
        // shown.
        if (mTimedTask != null) {
            mTimedTask.cancelTask(TimedTask.BANNER_AD_TASK);
        }
        if(!mGameUtil.isOpenBIAds())
            return;
        LinearLayout bannerLayout = findViewById(R.id.bannerLayout);
        // A banner is shown only when ads are enabled, the user is not VIP and the layout has a
        // bannerLayout; tapping it opens the mall unless isOPPOGameVersion is true.
        if(!mGameUtil.getIsVip()){
            if(bannerLayout != null){
                ReflectionCallUtil.showBanners(this, bannerLayout, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(!mGameUtil.isOPPOGameVersion())
                            openCommonMall();
                    }
                }, tagId);
                // The server value DC_BANNERTIME is multiplied by 1000 before it sets the re-show
                // time; a value of 30, for example, becomes 30000.
                ReflectionCallUtil.setBannerAgainShowTime(DataManager.getInstance().getServerAdConfig(DataManager.DC_BANNERTIME) * 1000);
            }
        }
    }

    public void closeNativeTask(){
        if (mTimedTask != null)
            mTimedTask.cancelTask(TimedTask.NATIVE_AD_TASK);
    }

    @Override
    public void openMallWithDialog(CompletionHandler<Integer> callback){
        PermissionDialog dialog = new PermissionDialog(this);
        dialog.setCanceledOnTouchOutside(true);
        String content = "成为会员才可以继续游戏!";
        dialog.setMessage(content);
        dialog.setYesOnClickListener("确定", new PermissionDialog.onYesOnClickListener() {
            @Override
            public void onYesClick() {
                // Accepting does not complete the callback now; it is kept so onResume can report
                // VIP status after the mall, while declining completes it with 0 right away.
                backFromMallCheckIsVip = callback;
                openCommonMall();
            }
        });
        dialog.setNoOnClickListener("取消", new PermissionDialog.onNoClickListener() {
            @Override
            public void onNoClick() {
                dialog.dismiss();
                callback.complete(0);
            }
        });
        dialog.show();
    }

    @Override
    public void pauseWebview(){}

    @Override
    public void resumeWebview(){}

    @Override
    public void openCommonMall(){}

    public String getSceneName(){
        // StartGameActivity uses a fixed scene name; every other screen uses the app id from
        // GameUtil.
        if(this instanceof StartGameActivity){
            return "erge";
        }else
            return getGameUtil().getAppId();
    }

    /**
     * Time of the last back press that showed the exit toast; 0 until the first press.
     */
    private long exitTime = 0;

    /**
     * True while a pay dialog opened by update is up. Only the dialog's non-mall button clears it,
     * so choosing the mall leaves it set and update opens no further dialog.
     */
    private boolean isShowing = false;

    void showPayDialog() {
        showPayDialog(true);
    }

    /**
     * Posts the dialog to the UI thread, so it may be called from any thread. Button type 1 opens
     * the mall; any other type clears isShowing and, for a non-VIP user when onBackPressedExit is
     * true, closes the screen via ActivityStack.
     */
    public void showPayDialog(boolean onBackPressedExit) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ShowPayDialog dialog = new ShowPayDialog(BaseActivity.this);
                dialog.setDialogLinstener(new ShowPayDialog.DialogLinstener() {
                    @Override
                    public void onClick(View v, int type) {
                        if (type == 1) {
                            //只跳通用商城
                            openCommonMall();
                        } else {
                            isShowing = false;
                            if(!mGameUtil.getIsVip() && onBackPressedExit){
                                ActivityStack.getInstance().pop();
                            }
                        }
                    }
                });
                dialog.show();
            }
        });
    }

    /**
     * Receives the current runtime. VIP users skip all tracking. Otherwise the runtime is cached
     * for appId, and once free time is used up the pay dialog opens, guarded by isShowing so
     * repeated calls open only one dialog at a time.
     */
    public void update(int runtime) {
        if(mGameUtil.getIsVip())
            return;
        DataManager.getInstance().updateRuntimeCache(appId, runtime);

        if (DataManager.getInstance().isFreeGameTime(appId)) {
            return;
        }

        if (isShowing) {
            return;
        }
        isShowing = true;

        showPayDialog();
    }
}
