/*
 * Holds process-wide state for moving to another game through a lazily created singleton. The
 * singleton keeps the next game's name, scene and extra text, and copies the bundled main.js asset
 * into a game directory. getGameData posts a request through HttpUtils.post and turns a successful
 * reply into a one-entry list of maps. That list is saved as JSON in PersistenceData and as
 * objects in DataManager, and then the raw reply is passed to the caller. A server error code or a
 * parse failure goes to the caller's onError instead.
 */
package com.example.littleGame.utils;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.example.littleGame.model.DataManager;
import com.example.littleGame.model.PersistenceData;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class GoToOtherGameManager {
    private static GoToOtherGameManager g_manager = null;
    /**
     * Synchronized so that two threads making the first call together cannot create two instances.
     */
    public synchronized static GoToOtherGameManager getInstance() {
        if (g_manager == null) {
            g_manager = new GoToOtherGameManager();
        }
        return g_manager;
    }


    /**
     * All three fields are null until setNextGameInfo or clearNextGameInfo runs. Clearing sets
     * empty strings, not null, so an emptiness check sees "" afterwards.
     */
    private String nextGameName;
    private String nextGameScene;
    private String nextGameExtra;
    public void setNextGameInfo(String gameName, String gameScene, String gameExtra) {
        nextGameName = gameName;
        nextGameScene = gameScene;
        nextGameExtra = gameExtra;
    }
    public void clearNextGameInfo() {
        nextGameName = "";
        nextGameScene = "";
        nextGameExtra = "";
    }
    public String getNextGameName() {
        return nextGameName;
    }
    public String getNextGameScene() {
        return nextGameScene;
    }
    public String getNextGameExtra() {
        return nextGameExtra;
    }

    /**
     * Streams the asset in 1024-byte chunks into GamePath + "/main.js", overwriting any file
     * already there. Both streams are closed by try-with-resources. Failures are only printed, so
     * the caller gets no sign of them.
     */
    public void CopyMainJSToGamePath(Context ctx, String GamePath) {
        try (InputStream inputStream = ctx.getAssets().open("main.js");
             FileOutputStream fileOutputStream = new FileOutputStream(new File(GamePath + "/main.js"))) {
            byte[] buffer = new byte[1024];
            int byteCount = 0;
            while ((byteCount = inputStream.read(buffer)) != -1) {
                fileOutputStream.write(buffer, 0, byteCount);
            }
            fileOutputStream.flush();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void getGameData(String game_name, HttpResponseCall response){
        try {
            JSONObject jo= new JSONObject();
            // The body carries type 1, fixed app id and version strings, and the requested game
            // name.
            jo.putOpt("type",1);
            jo.putOpt("app_id","485");
            jo.putOpt("version","1.1.14");
            jo.putOpt("game_name",game_name);

            HttpUtils.post("/erge_api.php?act=get_yy_game",jo.toString(),new HttpResponseCall(){

                @Override
                public void onResponse(Object res) {
                    try {
                        List<Map<String, String>> data = new ArrayList<>();
                        JSONObject r = new JSONObject(res.toString());
                        // errcode 0 means success, and data must then be a single game object. Its
                        // game_name, real_name, pic_url, down_url and version map to id, name,
                        // imgurl, downUrl and version, with type fixed to "1".
                        if( r.getInt("errcode") == 0) {
                            r = r.getJSONObject("data");
                            Map<String, String> info = new HashMap<>();
                            info.put("id", r.getString("game_name"));
                            info.put("name", r.getString("real_name"));
                            info.put("imgurl", r.getString("pic_url"));
                            info.put("downUrl", r.getString("down_url"));
                            info.put("version", r.getString("version"));
                            info.put("type", "1");
                            data.add(info);
                            // The same list goes to both stores, and the persisted copy is JSON
                            // text. HttpUtils.allYYGamedata builds maps of the same shape.
                            PersistenceData.getInstance().setNavigateList(JSON.toJSONString(data));
                            DataManager.getInstance().setNavigateList(data);
                            response.onResponse(res);
                        } else {
                            response.onError(new Exception("errcode " + r.getInt("errcode")));
                        }
                    } catch ( Exception e){
                        response.onError(e);
                    }
                }

                @Override
                public void onError(Exception e) {
                    response.onError(e);
                }
            });

        } catch (Exception e){
            // Only a failure while building the request lands here, and the caller's callback is
            // not called in that case.
            e.printStackTrace();
            Log.e("HttpUtils.getGameData",  "ERROR : ",e);
        }
    }
}
