/*
 * Sends JSON text to the game server with OkHttpUtils and hands the response body string to a
 * HttpResponseCall, and every request in the class goes through that one post method. onResume and
 * onPause share a timer in static fields, so each call reports the seconds since the previous call
 * as a show or hide log. The log fields depend on whether the current screen is a game.
 * androidLogin reuses a login cached in DataManager; otherwise it requests one and also notifies a
 * one-shot callback set with registerLoginCallback. allYYGamedata flattens every category's game
 * list into the navigate list kept by PersistenceData and DataManager.
 */
package com.example.littleGame.utils;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.example.littleGame.game.GameUtil;
import com.example.littleGame.model.DataManager;
import com.example.littleGame.model.GameInfo;
import com.example.littleGame.model.PersistenceData;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.cocos2dx.javascript.service.SDKConfig;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpUtils {
    private static final String TAG = "HttpUtils";


    /**
     * The host comes from the api.host system property, with a built-in fallback, and api is
     * appended as the path. parseNetworkResponse reads the body as a string, so onResponse
     * receives a String. A null callback suits fire-and-forget logs. Exceptions thrown while
     * building the request are only logged, and no callback runs for them.
     */
    public static void post(final String api, final String data, final HttpResponseCall mCallback) {
        Log.d(TAG,"post: "+api + " data:"+data);
        try {
            OkHttpUtils.postString().url(System.getProperty("api.host", "https://game-api.example") + api)
                    .content(data).build().execute(new Callback() {
                @Override
                public Object parseNetworkResponse(Response response) throws Exception {
                    return response.body().string();
                }

                @Override
                public void onError(Call call, Exception e) {
                    Log.e(TAG,"onError: ",e);
                    if (mCallback != null) {
                        mCallback.onError(e);
                    }
                }

                @Override
                public void onResponse(Object o) {
                    Log.d("HttpUtils","sendCollectInfo onResponse: " + o.toString());
                    if (mCallback != null ){
                        mCallback.onResponse(o);
                    }
                }
            });

        } catch (Exception e) {
            Log.e(TAG,"post: api:"+api,e);
        }
    }

    /**
     * Fire-and-forget log of type 5 carrying the game name, the app id, the version and the
     * current open id.
     */
    public static void sendCollectInfo(String gameName) {
        Map<String, Object> info = new HashMap<>();
        info.put("app_id", SDKConfig.APP_ID);
        info.put("version", SDKConfig.APP_VERSION);
        info.put("userid", UUtils._openid);
        info.put("type", 5);
        info.put("yy_game_name", gameName);
        String data = JSON.toJSONString(info);
        post("/erge_api.php?act=add_log", data, null);
    }

    public static void checkOppoGameToken(String token, String packages) {

    }

    private static long sendTime = 0;
    private static int value = 0 ;

    // seconds since the previous call; the first call only records the start time
    private static int getStayorleaveSecond(){
        // A zero sendTime marks the first call. Nothing is measured then, and value keeps its
        // earlier content, 0 at the start.
        if (sendTime == 0 ){
            sendTime = System.currentTimeMillis();
        }else {
            long cTime = System.currentTimeMillis();
            // Calls at 10000 ms and 75500 ms give 65 seconds, because the integer division
            // truncates.
            value = (int) ((cTime -sendTime)/1000) ;
            sendTime = cTime;
        }
        return value;
    }

    /**
     * App-level record with app_type 1 for a show or hide event. The install time is looked up by
     * the current app id.
     */
    private static String getOnShowHideData( String type , int stayorleave_second , GameUtil mGameUtil){
        Map<String,Object> data = new HashMap<>();
        data.put("app_type",1);
        data.put("userid", UUtils._openid);
        data.put("content",type);
        data.put("addtime", PersistenceData.getInstance().getMiniGameInstallTime(mGameUtil.getAppId()));
        data.put("stayorleave_second", stayorleave_second);
        data.put("app_id",SDKConfig.APP_ID);
        data.put("device_token",DataManager.getInstance().getPushTokenOnce());
        return JSON.toJSONString(data);
    }

    /**
     * Game-level record with app_type 3, keyed by the current app id. getAid is called on the
     * stored GameInfo, so one must exist for that id.
     */
    private static String getOnShowHideGameData( String type , GameUtil mGameUtil , int stayorleave_second){
        GameInfo info = DataManager.getInstance().getGameInfo(mGameUtil.getAppId());
        Map<String,Object> data = new HashMap<>();
        data.put("app_type",3);
        data.put("gameName",mGameUtil.getAppId());
        data.put("userid", UUtils._openid);
        data.put("content",type);
        data.put("addtime", PersistenceData.getInstance().getMiniGameInstallTime(mGameUtil.getAppId()));
        data.put("stayorleave_second", stayorleave_second);
        data.put("aaid", info.getAid());
        data.put("android_version", SDKConfig.APP_VERSION);
        data.put("version", mGameUtil.getGameVersion(mGameUtil.getAppId()));
        return JSON.toJSONString(data);
    }


    public static void onResume(GameUtil mGameUtil){
        if( mGameUtil == null ) return;
        // The measured time is the seconds since the previous onResume or onPause. A game screen
        // sends the game record and any other screen sends the app record. A game on the Android
        // main page sends the app record as well, so that case logs twice.
        int stayorleave_second = getStayorleaveSecond();
        if( mGameUtil.isH5Game() || mGameUtil.isGame() ){
            String data = getOnShowHideGameData("onshow",mGameUtil,stayorleave_second);
            HttpUtils.post("/api.php?act=add_userkey_log",data,null);
        }else {
            String data = getOnShowHideData("onshow",stayorleave_second,mGameUtil);
            HttpUtils.post("/api.php?act=add_userkey_log",data,null);
        }
        if( mGameUtil.isGameAndAndroidMainPage()){
            String data = getOnShowHideData("onshow",stayorleave_second,mGameUtil);
            HttpUtils.post("/api.php?act=add_userkey_log",data,null);
        }
        // The same seconds go to updateAppUseTime on both the show and the hide path.
        PersistenceData.getInstance().updateAppUseTime( stayorleave_second);
    }
    public static void onPause(GameUtil mGameUtil){
        if( mGameUtil == null ) return;
        int stayorleave_second = getStayorleaveSecond();
        String data = getOnShowHideData("onhide",stayorleave_second,mGameUtil);
        try {
            // The app record is parsed back to read stayorleave_second, which equals the value
            // computed above. That value is added to CountGameTime under the app id before any log
            // is posted.
            JSONObject jsonObject = new JSONObject(data);
            long time = jsonObject.optLong("stayorleave_second");
            String gameName = mGameUtil.getAppId();
            CountGameTime.getInstance().AddGameTime(gameName, time);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if ( mGameUtil.isH5Game() || mGameUtil.isGame() ){
            String gameData = getOnShowHideGameData("onhide",mGameUtil,stayorleave_second);
            HttpUtils.post("/api.php?act=add_userkey_log",gameData,null);
        }else {
            HttpUtils.post("/api.php?act=add_userkey_log",data,null);
        }
        if ( mGameUtil.isGameAndAndroidMainPage()){
            HttpUtils.post("/api.php?act=add_userkey_log",data,null);
        }

        PersistenceData.getInstance().updateAppUseTime( stayorleave_second);
    }

    public static void androidLogin(final HttpResponseCall call){
        // When DataManager already holds a login, the cached data is returned synchronously. No
        // request is sent and the registered callback is not notified.
        if( DataManager.getInstance().isAndroidLogin()){
            if( call != null ){
                call.onResponse(DataManager.getInstance().getAndroidLoginData());
            }
            return;
        }

        // Rewrites the device info JSON text. Every "openid" becomes "userid", and a version field
        // is inserted before every "}". So {"openid":"x"} becomes
        // {"userid":"x","version":"<APP_VERSION>"}.
        String data = UUtils.get_android_info(PersistenceData.getInstance().getContext()).replace("openid","userid").replace("}" , String.format(",\"%s\":\"%s\"}","version" , SDKConfig.APP_VERSION));
        Log.d(TAG,"androidLogin: "+data);
        HttpUtils.post("/api.php?act=yykj_login_android",data,new HttpResponseCall(){

            @Override
            public void onResponse(Object data) {
                // The reply is cached before any callback runs, so a later androidLogin takes the
                // cached path.
                DataManager.getInstance().setLoginData(data);
                if( call != null ){
                    call.onResponse(data);
                }
                HttpUtils.dispatchedRegisterCallback("android_login" , data , null );
            }

            @Override
            public void onError(Exception e) {
                if( call != null ){
                    call.onError(e);
                }
                HttpUtils.dispatchedRegisterCallback("android_login" , null , e );
            }
        });
    }

    public static void allYYGamedata(final HttpResponseCall callback){
        Map<String,Object> jo= new HashMap<>();
        // Same type and version as GameOtherGameManager-style requests, but here the app id is
        // sent as a number rather than a string.
        jo.put("type",1);
        jo.put("app_id",485);
        jo.put("version","1.1.14");

        HttpUtils.post("/erge_api.php?act=get_all_yy_games",JSON.toJSONString(jo),new HttpResponseCall(){
            @Override
            public void onResponse(Object res) {
                try {
                List<Map<String, String>> data = new ArrayList<>();
                JSONObject r = new JSONObject(res.toString());
                if( r.getInt("errcode") == 0){
                    JSONObject jcate = r.getJSONObject("data");
                    jcate = jcate.getJSONObject("categorys");
                    Log.d("onResponse" , "onResponse: " +jcate );
                    Iterator cate_keys = jcate.keys();
                    // Each category key becomes the type of its games, so categories "a" and "b"
                    // holding 2 and 3 games give 5 maps. The variable r is reused for each game
                    // item.
                    while( cate_keys.hasNext() ){
                        String key = (String) cate_keys.next();
                        JSONObject jainfo = jcate.getJSONObject(key);
                        JSONArray gameListJson = jainfo.getJSONArray("list");
                        for(int i = 0; i < gameListJson.length(); ++ i){
                            r = gameListJson.getJSONObject(i);
                            Map<String,String> info = new HashMap<>();
                            info.put("id",r.getString("game_name"));
                            info.put("name",r.getString("real_name"));
                            info.put("imgurl",r.getString("pic_url"));
                            info.put("downUrl",r.getString("down_url"));
                            info.put("version",r.getString("version"));
                            info.put("type",key);
                            data.add(info);
                        }
                    }

                    // Saved only when errcode is 0. A missing field in any game aborts the whole
                    // list and goes to onError. Unlike post, this method calls callback without a
                    // null check.
                    PersistenceData.getInstance().setNavigateList( JSON.toJSONString(data));
                    DataManager.getInstance().setNavigateList( data );
                    callback.onResponse(res);
                } else {
                    callback.onError(new Exception("errcode " + r.getInt("errcode")));
                }
                } catch ( Exception e){
                    Log.e("HttpUtils.allYYGamedata",  "ERROR : ",e);
                    callback.onError(e);
                }
            }

            @Override
            public void onError(Exception e) {
                callback.onError(e);
            }
        });
    }


    /**
     * Holds at most one listener, and registering again replaces the previous one.
     */
    static HttpResponseCall mAndroidLoginCallBack = null;
    public static void registerLoginCallback(HttpResponseCall cb){
        mAndroidLoginCallBack = cb;
    }

    // one-shot: the registered callback is cleared after it has been notified
    static void dispatchedRegisterCallback(String name , Object data , Exception error){
        if( name.equals("android_login")){
            if ( mAndroidLoginCallBack != null ){
                // If both data and error are set, both handlers run. androidLogin always passes
                // only one of them.
                if( data != null ){
                    mAndroidLoginCallBack.onResponse(data);
                }
                if( error !=  null ){
                    mAndroidLoginCallBack.onError(error);
                }
                mAndroidLoginCallBack = null;
            }
        }
    }

}
