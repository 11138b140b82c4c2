/*
 * Exposes native functions to a web view's JavaScript through methods marked with
 * @JavascriptInterface; most take a JSON object and either return a value or answer through a
 * dsbridge CompletionHandler. The constructor stores the Context and calls update(), which takes
 * the GameUtil from the context when it is a BaseActivity. Most methods then read VIP status, ad
 * switches, the app id or the web view from that GameUtil. Work that touches the UI is posted to
 * the activity's UI thread, and other requests go to UUtils, DataManager, PersistenceData,
 * DataStatistics or the ad SDK manager. Whether the user agreement is confirmed decides between
 * full and reduced device information.
 */
package com.example.littleGame.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.webkit.JavascriptInterface;

import com.alibaba.fastjson.JSON;
import com.example.littleGame.BaseActivity;
import com.example.littleGame.game.GameUtil;
import com.example.littleGame.model.DataManager;
import com.example.littleGame.model.GameInfo;
import com.example.littleGame.model.PersistenceData;
import com.example.littleGame.service.DataStatistics;

import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.javascript.ad.AdSdkInterfaceManager;
import org.cocos2dx.javascript.model.DeviceInfo;
import org.cocos2dx.javascript.service.SDKConfig;
import org.cocos2dx.javascript.utils.DeviceInfoCollect;
import org.json.JSONException;
import org.json.JSONObject;

import wendu.dsbridge.CompletionHandler;

public class AdApi {

    /**
     * Null until update() finds a BaseActivity context, and the methods that use it assume it has
     * been set by then.
     */
    GameUtil mGameUtil;
    Context mContext;

    public AdApi(Context app, Handler mH) {
        this.mContext = app;
        // Runs at construction so that mGameUtil is ready before the page starts calling in.
        update();
    }

    /**
     * Can be called again to refresh mGameUtil from the activity. For a context that is not a
     * BaseActivity, the earlier value is kept.
     */
    public void update(){
        if (mContext instanceof BaseActivity){
            BaseActivity act = (BaseActivity) mContext;
            this.mGameUtil = act.getGameUtil();
        }
    }

    long showVideoScussceTime = 0;
    @JavascriptInterface
    public void showVideoAd(Object cb,CompletionHandler<String> handler) throws JSONException {
        BaseActivity ac = (BaseActivity)mContext;
        // Non-VIP users get the pay dialog instead of a video, and the handler is not completed on
        // that path. VIP users get "1" at once. The dialog is skipped while the activity is
        // finishing.
        if (mGameUtil.getIsVip()==false){
            if (ac != null && !ac.isFinishing()) {
                ac.showPayDialog(false);
            }
        }else{
            handler.complete("1");
        }
    }
    @JavascriptInterface
    @Deprecated
    public void loadVideoAd(Object json) throws JSONException {

    }

    @JavascriptInterface
    public void setPtimatyClip(Object json) throws JSONException {
        JSONObject data = (JSONObject) json;
        // A missing "content" key throws JSONException back across the bridge before UUtils is
        // reached.
        String clip = data.getString("content");
        UUtils.setPtimatyClip(mContext,clip);
    }
    @JavascriptInterface
    public String get_android_info(Object json) throws JSONException {
        JSONObject data = (JSONObject) json;
        // isHasOpenId must be present on both paths because it is read before the consent check.
        // Until the agreement is confirmed, only the temporary info is returned. After that, the
        // value is parsed as an int, so text such as "yes" throws NumberFormatException.
        String isHasOpenId = data.getString("isHasOpenId");
        if (PersistenceData.getInstance().isConfirmUserAgreement()){
            return UUtils.get_android_info(mContext,Integer.parseInt( isHasOpenId ));
        }
        return UUtils.get_android_info_temp(mContext);
    }

    @JavascriptInterface
    public String getUserId(Object json) throws JSONException {
        String osid = mGameUtil.getLoginOpenId();
        // An empty login open id counts as not logged in, so the temporary open id is returned
        // instead.
        if( osid.length() == 0) {
            return UUtils.getAndroidTempOpenId(mContext);
        }
        return osid;
    }

    @JavascriptInterface
    public int saveAlbum(Object json) throws JSONException {
        JSONObject data = (JSONObject) json;
        String picPath = data.getString("path");
        return UUtils.saveAlbum(mContext,picPath);
    }

    @JavascriptInterface
    public void add_userlog_erge(Object obj) throws JSONException{
        JSONObject jsonParam =( JSONObject ) obj;
        String params = jsonParam.getString("content");
        // required key, throws if absent
        jsonParam.getString("evnet_id");
        String event_label = jsonParam.getString("event_label");

        // Spaces are stripped from the label, so "level up" is sent as the event name "levelup".
        // The content is parsed by fastjson and cast to Map, so it must be a JSON object string.
        event_label = event_label.replace(" ","");
        DataStatistics.onPushData( mContext , event_label , (Map) JSON.parse( params ) );
    }

    @JavascriptInterface
    @Deprecated
    public void add_userlog(Object obj) throws JSONException {

    }

    @JavascriptInterface
    @Deprecated
    public void showNativeAd(Object obj) throws JSONException{

    }

    @JavascriptInterface
    @Deprecated
    public void destroyBanner(Object obj) throws JSONException{

    }

    @JavascriptInterface
    @Deprecated
    public void showBanner(Object obj) throws JSONException{

    }

    @JavascriptInterface
    @Deprecated
    public void loadInterstitial(Object obj) throws JSONException{

    }

    /**
     * Counts interstitial requests for the life of this AdApi. Once it reaches 1, later calls
     * return early, so each instance shows at most one interstitial.
     */
    int isInterstitialAdShowCount = 0;
    @JavascriptInterface
    public void showInterstitial(Object obj) throws JSONException{
        if (mGameUtil.isOpenInterstitialAd()){
            if (isInterstitialAdShowCount > 0){
                return;
            }
            // Incremented before the Runnable is posted, so a repeat call made before the ad
            // appears already returns early.
            isInterstitialAdShowCount += 1;
            BaseActivity ac = (BaseActivity)mContext;
            // JavaScript interface methods run off the main thread, so the ad SDK call and the
            // statistics event are moved to the UI thread.
            ac.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AdSdkInterfaceManager.getInstance().showInterstitialAd((Activity) mContext);
                    DataStatistics.onPushData(ac , "游戏插屏次数" , mGameUtil.getGameName());
                }
            });
        }

    }

    @JavascriptInterface
    public void showNativeNotificationAd(Object obj) throws JSONException{
        // Unlike showInterstitial, this has no show limit and is not moved to the UI thread.
        if (mGameUtil.isOpenNativeNotificationAd()){
            AdSdkInterfaceManager.getInstance().showNativeNotificationAd((Activity)mContext);
        }
    }

    @JavascriptInterface
    public String getApkVersion(Object obj) throws JSONException{
        return SDKConfig.APP_VERSION;
    }

    @JavascriptInterface
    public void setNaviteAdOnLoad(Object obj,final CompletionHandler<String> handler) throws JSONException{

    }

    @JavascriptInterface
    public void setNaviteAdOnError(Object obj,final CompletionHandler<String> handler) throws JSONException{

    }

    @JavascriptInterface
    public void loadNaviteAd(Object obj) throws JSONException{

    }

    @JavascriptInterface
    public void createNaviteAd(final Object obj) throws JSONException{

    }

    @JavascriptInterface
    public void destoryNativeAd(Object obj) throws JSONException{

    }

    @JavascriptInterface
    public void nativeAdHide(Object obj) throws JSONException{

    }

    @JavascriptInterface
    public void nativeAdShow(Object obj) throws JSONException{

    }

    @JavascriptInterface
    public void updateNaviteAd(Object obj) throws JSONException{

    }

    @JavascriptInterface
    @Deprecated
    public void destroyNativeAd(Object obj) throws JSONException{

    }

    @JavascriptInterface
    public void setMinigameList( Object obj ) throws JSONException {
        JSONObject jsonParam =( JSONObject ) obj;
        String data = jsonParam.getString("data");
        // The "data" value is itself a JSON string that fastjson maps to GameInfo. It is stored in
        // DataManager before the icon download is started.
        GameInfo re =     com.alibaba.fastjson.JSONObject.parseObject(data,GameInfo.class);
        DataManager.getInstance().addGameInfo( re );
        mGameUtil.downloadMiniGameIcons();
    }

    @JavascriptInterface
    public String getGameInfo(Object obj) throws JSONException {
        // Serialises the GameInfo stored for the current app id. fastjson writes the text null
        // when nothing is stored.
        return JSON.toJSONString(DataManager.getInstance().getGameInfo(mGameUtil.getAppId()));
    }

    @JavascriptInterface
    public String getGameInfoFirstGame(Object obj) throws JSONException {
        HashMap<String,String> info = new HashMap<String, String>();
        // aid comes from the SDK config and id from the current game, giving an object such as
        // {"aid":...,"id":...}.
        info.put("aid",SDKConfig.APP_ID);
        info.put("id",mGameUtil.getAppId());
        return JSON.toJSONString(info);
    }

    @JavascriptInterface
    public boolean isNetworkAvailable(){
        return UUtils.isNetworkAvailable(mContext);
    }

    @JavascriptInterface
    public boolean getIsVip(Object obj){
        // Either a VIP account or the no-ad ticket counts as VIP for the page. Because of
        // short-circuit evaluation, useNoAdTicket is called only when getIsVip is false.
        return mGameUtil.getIsVip() || mGameUtil.useNoAdTicket();
    }

    @JavascriptInterface
    public boolean getEducationVip(Object obj){
        return mGameUtil.getIsEducationVip();
    }

    @JavascriptInterface
    public void notifyPayResult(Object obj) throws JSONException {
        JSONObject jsonParam =( JSONObject ) obj;
        boolean bool = jsonParam.getBoolean("status");
        // Sends the status back to the page by calling its onPayComplete handler with a
        // one-element argument array and no reply callback.
        mGameUtil.getmDwebView().callHandler("onPayComplete", new Object[]{bool}, null);
    }
    @JavascriptInterface
    public boolean isApplicationFirstLaunch(Object obj) throws JSONException {
        return mGameUtil.isApplicationFirstLaunch();
    }

    @JavascriptInterface
    public void setPlatformVersion(Object obj) throws JSONException {
        JSONObject jsonParam =( JSONObject ) obj;
        jsonParam.getString("version");
    }

    @JavascriptInterface
    public void downLoadApk(Object obj,CompletionHandler<String> completionHandler) throws JSONException{
        JSONObject jsonParam =( JSONObject ) obj;
        String url = jsonParam.getString("url");
        // The bridge handler is passed on unchanged, so the download reports straight to the page.
        GameUtil.downLoadApk(mContext,url,completionHandler);
    }

    @JavascriptInterface
    public void showBannerWithPosType(Object obj) throws JSONException {
        JSONObject jsonParam =( JSONObject ) obj;
        // The position is read as an int from "dc_yy_banner_pos", and a missing or non-numeric
        // value throws before the banner call.
        int posType = jsonParam.getInt("dc_yy_banner_pos");
        ((BaseActivity)mContext).showBannerAd(posType);
    }

    @JavascriptInterface
    public String getSystemInfo(Object obj) throws JSONException {
        // Reads the default display's pixel size through the activity's window, so mContext must
        // be an Activity or the cast fails. The result holds screenWidth, screenHeight and
        // platform set to "android".
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity)mContext).getWindowManager().getDefaultDisplay().getMetrics(dm);
        final int screenWidth = dm.widthPixels;
        final int screenHeight = dm.heightPixels;

        HashMap<String,Object> data = new HashMap<>();
        data.put("screenWidth",screenWidth);
        data.put("screenHeight",screenHeight);
        data.put("platform","android");
        return JSON.toJSONString(data);
    }

    @JavascriptInterface
    public void get_android_info_more(Object obj , final CompletionHandler<String> callback) throws JSONException {
        // Without a callback there is nobody to answer, so nothing is collected.
        if( callback == null){
            return;
        }

        if ( PersistenceData.getInstance().isConfirmUserAgreement() ){
            // After consent, full collection starts on the UI thread and answers later through
            // DeviceInfoCollect's callback. If mContext is not an Activity, the callback is never
            // completed.
            if( mContext != null  && mContext instanceof Activity ) {
                ((Activity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DeviceInfoCollect.getDeviceInfo(mContext, new DeviceInfoCollect.DeviceInfoCallback() {
                            @Override
                            public void onResult(DeviceInfo deviceInfo) {
                                String deviceR = JSON.toJSONString(deviceInfo);
                                callback.complete(deviceR);
                            }
                        });
                    }
                });
            }
        } else {
            try {
                // Before consent, only the temporary android id, the user agent and the device
                // model are sent. Any exception here leaves the callback uncompleted.
                DeviceInfo dInfo = new DeviceInfo();
                dInfo.setAndroidid(UUtils.getAndroidTempOpenId(mContext));
                dInfo.setUa(DeviceInfoCollect.getUA(mContext));
                dInfo.setModel(Build.MODEL);
                String deviceR = JSON.toJSONString(dInfo);
                callback.complete(deviceR);
            } catch (Exception e){}
        }



    }

}
