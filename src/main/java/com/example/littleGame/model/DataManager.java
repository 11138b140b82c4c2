/*
 * Holds app-wide game and configuration state in one lazily created instance: the game catalogue,
 * a navigate list of recommended games, the parsed login JSON, native ad offsets and per-game
 * daily play time. Navigate entries load from memory or persisted JSON, and each one is merged
 * into the game list by id, so id lookups see both sources. Ad config integers resolve from the
 * login JSON's data.cfg.dynamic_cfg, then from the persisted dynamic config, then from built-in
 * defaults. Play time goes from updateRuntimeCache into runtimeMap, is folded into a dated record
 * by saveGameRunningTime, and is checked against a limit of 300 by isFreeGameTime.
 */
package com.example.littleGame.model;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.example.littleGame.game.GameUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.cocos2dx.javascript.service.SDKConfig;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import wendu.dsbridge.CompletionHandler;

public class DataManager {
    private static DataManager instance;
    /**
     * Synchronized, so concurrent first calls still create just one instance.
     */
    public static synchronized DataManager getInstance() {
        if (instance == null)
            instance = new DataManager();
        return instance;
    }
    public final static String DC_BANNER="dc_banner";
    public final static String DC_SPLASH="dc_splash";
    public final static String DC_IN="dc_in";
    public final static String DC_NATIVE="dc_native";
    public final static String DC_BANNERTIME="dc_bannertime";
    public final static String DC_GAMECENTER="dc_a_gamecenter";
    public final static String DC_PB="dc_pb_store_and_juzhen";
    public final static String AD_TIME_OVER_5MIN ="ad_time_over_5min";
    public final static String AD_TIME_LOW_3MIN ="ad_time_low_3min";
    public final static String DC_OCEANENGINE ="dc_oceanengine";
    public final static String DC_OPEN_USERLOG="dc_open_userlog";
    public final static String DC_SWITCH="dc_switch";
    public final static String DC_AD_STRATEGY = "dc_ad_strategy";
    public final static String DC_VIVO_OPPO_ADINIT = "dc_vivo_oppo_adinit";


    /**
     * Fallback values for the ad config getters. A key must be present here, because those getters
     * unbox the default with an int cast, and a missing key would unbox null.
     */
    private Map<String, Object> DYNAMIC_CONFIG = new HashMap<String, Object>() {{
        put(DC_BANNER,2);
        put(DC_SPLASH,1);
        put(DC_IN,0);
        put(DC_NATIVE,0);
        put(DC_BANNERTIME,20);
        put(DC_GAMECENTER,0);
        put(DC_PB,0);
        put(AD_TIME_OVER_5MIN,1);
        put(AD_TIME_LOW_3MIN,1);
        put(DC_OCEANENGINE,100);
        put(DC_OPEN_USERLOG,0);
        put(DC_SWITCH,0);
        put(DC_AD_STRATEGY,0);
        put(DC_VIVO_OPPO_ADINIT,1);
    }};
    private JSONObject mAndroidLoginData;
    private List<GameInfo> gameList = new ArrayList<>();
    private List<Map<String, String>> navigateList = new ArrayList<>();

    /**
     * Stores the caller's list reference, so later changes the caller makes to that list show up
     * here.
     */
    public synchronized void setGameList(List<GameInfo> list) {
        this.gameList = list;
    }

    /**
     * Merges by id: a matching entry is updated in place through setGameInfo, and otherwise the
     * new entry is appended. An entry with a null id never matches, so each one is appended. A
     * null argument is ignored.
     */
    public synchronized void addGameInfo(GameInfo gameInfo) {
        if (gameInfo != null) {
            boolean idIncludes = false;
            for (GameInfo info : gameList) {
                if (info.getId() != null && info.getId().equals(gameInfo.getId())) {
                    idIncludes = true;
                    info.setGameInfo(gameInfo);
                    break;
                }
            }
            if (!idIncludes) {
                gameList.add(gameInfo);
            }
        }
    }


    /**
     * Converts a navigate map into a GameInfo, reading the keys id, name, imgurl, downUrl and
     * version, then merges it through the overload above.
     */
    public void addGameInfo(Map<String, String> gameInfo) {
        addGameInfo(new GameInfo(
                gameInfo.get("id"),
                gameInfo.get("name"),
                gameInfo.get("imgurl"),
                gameInfo.get("downUrl"),
                gameInfo.get("version")
        ));
    }

    public List<GameInfo> getGameList() {
        return gameList;
    }

    private String mPushToken="Deprecated"; //Push推送Token
    private boolean isGetedPushtoken =false;
    private Map<String,Integer> nativeConfig=new HashMap<>();

    public synchronized void savePushToken(String token){
        mPushToken=token;
    }

    public synchronized String getPushToken(){
        return mPushToken;
    }

    /**
     * Only the first call returns the token. Every later call returns an empty string, because the
     * flag is never reset.
     */
    public String getPushTokenOnce() {
        if(isGetedPushtoken)
            return "";
        isGetedPushtoken=true;
        return mPushToken;
    }

    public String getGameName(String gameid) {
        GameInfo info = getGameInfo(gameid);
        if (info != null)
            return info.getName();// 优先返回本地云游戏数据
        return getGameNameWithNavgate(gameid);
    }

    public String getGameUrl(String gameid) {
        GameInfo info = getGameInfo(gameid);
        if (info != null)
            return info.getDownUrl();// 优先返回本地云游戏数据
        return getGameDowlUrlWithNavgate(gameid);
    }

    public String getVersion(String gameid) {
        GameInfo info = getGameInfo(gameid);
        if (info != null)
            return info.getVersion();
        return getGameVersionWithNavgate(gameid);
    }

    /**
     * Never returns null. An unknown id gets a new GameInfo with that id and aid SDKConfig.APP_ID,
     * so the navigate fallbacks in the name, URL and version getters are reached only when that
     * path is not taken.
     */
    public GameInfo getGameInfo(String gameid) {
        for (GameInfo info : gameList) {
            if (info.getId() != null && info.getId().equals(gameid))
                return info;
        }
        GameInfo info=new GameInfo();
        info.setAid("%YYWL_APP_ID%");
        info.setId(gameid);
        info.setAid(SDKConfig.APP_ID);
        return info;
    }

    /**
     * Reverse lookup by download URL. Returns the id of the first matching game, or null if none
     * matches.
     */
    public String getAppId(String downUrl) {
        for (GameInfo info : gameList) {
            if (info.getDownUrl() != null && info.getDownUrl().equals(downUrl))
                return info.getId();
        }
        return null;
    }

    /**
     * Returns the first navigate entry whose "id" equals gameid, or null. The three WithNavgate
     * getters and getNavigateType all read one key from it.
     */
    private Map<String, String> getNavigate(String gameid) {
        for (Map<String, String> map : navigateList) {
            if (map.get("id") != null && map.get("id").equals(gameid))
                return map;
        }
        return null;
    }

    public String getGameNameWithNavgate(String gameid) {
        Map<String, String> map = getNavigate(gameid);
        if (map != null)
            return map.get("name");
        return null;
    }

    public String getGameDowlUrlWithNavgate(String gameid) {
        Map<String, String> map = getNavigate(gameid);
        if (map != null)
            return map.get("downUrl");
        return null;
    }

    public String getGameVersionWithNavgate(String gameid) {
        Map<String, String> map = getNavigate(gameid);
        if (map != null)
            return map.get("version");
        return null;
    }

    public String getNavigateType(String gameid) {
        Map<String, String> map = getNavigate(gameid);
        if (map != null)
            return map.get("type");
        return null;
    }

    /**
     * A null or empty list is ignored and the previous list is kept. Otherwise every item is also
     * merged into gameList by id.
     */
    public void setNavigateList(List<Map<String, String>> list) {
        if(list!=null && list.size()!=0) {
            this.navigateList = list;
            for (Map<String, String> item : list) {
                addGameInfo(item);
            }
        }
    }
    @SuppressWarnings("unchecked")
    public List<Map<String, String>> _getNavigateList() {
        // A non-empty in-memory list wins. The persisted JSON is parsed only while the list is
        // empty.
        if (navigateList.size() > 0)
            return navigateList;
        try {
            List<Map<String, String>> _list = new ArrayList<>();
            String json = PersistenceData.getInstance().getNavigateList();
            JSONObject datas = new JSONObject(json);
            JSONArray gameArray = datas.getJSONArray("datas");

            for (int i = 0; i < gameArray.length(); i++) {
                Object game = gameArray.get(i);
                // Each element of the "datas" array is re-parsed by fastjson into a string map.
                Map<String, String> map = (Map) JSON.parse(game.toString());
                _list.add(map);
                addGameInfo(map);
            }
            // Assigned only after the loop finishes. If parsing fails partway, navigateList stays
            // as it was, but entries already passed to addGameInfo remain in gameList.
            navigateList = _list;
        } catch (Exception e) {
        }
        return navigateList;
    }

    /**
     * Picks up to num entries. Paid games fill at most num/2 slots first, then free games fill the
     * rest. Example: num 5 gives up to 2 paid, then free ones until 5. If free games run out, the
     * result has fewer than num entries, because paid games are not used to make up the gap.
     */
    public List<Map<String, String>> getRandomNavigateList(int num, String gameid) {
        _getNavigateList();
        if (navigateList.size() < num)
            return navigateList;
        if(TextUtils.isEmpty(gameid))
            gameid="airport_yy";
        List<Map<String, String>> freeGames = new ArrayList<>();
        List<Map<String, String>> chargeGames = new ArrayList<>();
        List<Map<String, String>> result = new ArrayList<>();

        for (Map<String, String> item : navigateList) {
            // Skips entries without a "type" key or an id, and skips the current game.
            if (!item.containsKey("type") || TextUtils.isEmpty(item.get("id")))
                continue;
            if (item.get("id").equals(gameid))
                continue;

            String id = item.get("id");
            boolean isFreeGame = PersistenceData.getInstance().checkIsGameFree(id);
            if (isFreeGame) {
                freeGames.add(item);
            } else {
                chargeGames.add(item);
            }

        }
        while (result.size() < (num / 2) && chargeGames.size() != 0)
            result.add(
                    chargeGames.remove((int) Math.floor(Math.random() * chargeGames.size()))
            );
        while (result.size() < num && freeGames.size() != 0)
            result.add(
                    freeGames.remove((int) Math.floor(Math.random() * freeGames.size()))
            );
        return result;
    }

    /**
     * Picks uniformly among the games PersistenceData reports as free, excluding pid. Returns null
     * when no candidate is left.
     */
    public GameInfo getRandomFreeGameInfo(String pid) {
        List<GameInfo> freeGames = new ArrayList<>();
        for (GameInfo info : gameList) {
            if (PersistenceData.getInstance().checkIsGameFree(info.getId()) && !info.getId().equals(pid))
                freeGames.add(info);
        }
        if (freeGames.isEmpty())
            return null;
        return freeGames.get((int) Math.floor(Math.random() * freeGames.size()));
    }

    private boolean isHasGameInfoWithUrl(String url) {
        for (GameInfo info : gameList) {
            if (info.getDownUrl() != null && info.getDownUrl().equals(url))
                return true;
        }
        return false;
    }

    /**
     * Keeps only the URLs that match a known game's download URL. Order and duplicates are
     * preserved.
     */
    public List<String> leanQuietDownloadOkList(List<String> quietDownloadOkList) {
        List<String> newList = new ArrayList<>();
        for (String item : quietDownloadOkList) {
            if (isHasGameInfoWithUrl(item))
                newList.add(item);
        }
        return newList;
    }

    private void cacheDynamicConfig() {
        try {
            // Reads data.is_show first. If "data" or "is_show" is missing, the JSONException skips
            // the caching that follows, and it is printed rather than rethrown.
            JSONObject data = mAndroidLoginData.getJSONObject("data");
            boolean is_show = data.getBoolean("is_show");
            GameUtil.setOnlineVersion(is_show);
            PersistenceData.getInstance().saveIsOnlineVersionCache(is_show);
            if(mAndroidLoginData.has("data")){
                JSONObject jsonObject=mAndroidLoginData.getJSONObject("data");
                if(jsonObject.has("cfg")){
                    JSONObject cfg=jsonObject.getJSONObject("cfg");
                    // Once "cfg" exists, a missing dynamic_cfg also throws and lands in the same
                    // catch.
                    JSONObject dynamic_cfg = cfg.getJSONObject("dynamic_cfg");
                    PersistenceData.getInstance().cacheDynamicConfig(dynamic_cfg);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses data.toString() as a JSON object. If parsing throws, the assignment does not happen,
     * so any earlier login data stays in place and isAndroidLogin keeps its previous answer.
     */
    public void setLoginData(Object data) {
        try {
            mAndroidLoginData = new JSONObject(data.toString());
            cacheDynamicConfig();
        }catch (Exception e){
            Log.d("DataManager", "setLoginData: ",e);
        }
    }

    public Object getAndroidLoginData() {
        return mAndroidLoginData;
    }
    public boolean isAndroidLogin(){
        return null!=mAndroidLoginData;
    }

    /**
     * Before a login is parsed, the value comes from the persisted dynamic config if it holds the
     * key, and otherwise from DYNAMIC_CONFIG. After login, it is delegated to getServerAdConfig.
     */
    public int getServerAdConfigCache(String key){
        if(!isAndroidLogin()){
            Map<String, Object> dynamic_config=PersistenceData.getInstance().getDynamicConfig();
            if(null!=dynamic_config&&dynamic_config.containsKey(key))
                return (int) dynamic_config.get(key);
            return (int) DYNAMIC_CONFIG.get(key);
        }
        return getServerAdConfig(key);
    }

    /**
     * Reads data.cfg.dynamic_cfg[key] from the login JSON. Every missing level, and any parse
     * error, falls through to the built-in default.
     */
    public int getServerAdConfig(String key) {
        try {
            if (mAndroidLoginData == null)
                return (int)DYNAMIC_CONFIG.get(key);
            if(mAndroidLoginData.has("data")){
                JSONObject jsonObject=mAndroidLoginData.getJSONObject("data");
                if(jsonObject.has("cfg")){
                    JSONObject cfg=jsonObject.getJSONObject("cfg");
                    JSONObject dynamic_cfg = cfg.getJSONObject("dynamic_cfg");
                    if(dynamic_cfg.has(key))
                        return dynamic_cfg.getInt(key);
                }
            }
        }catch (Exception e){
            Log.d("DataManager", "getServerAdConfig: ",e);
        }
        return (int)DYNAMIC_CONFIG.get(key);
    }
    /**
     * Returns the top-level erge_download_url from the login JSON, or an empty string when there
     * is no login data, no such key, or an error.
     */
    public String getErgeDownloadUrl(){
        try{
            if(mAndroidLoginData!=null){
                if(mAndroidLoginData.has("erge_download_url"))
                    return mAndroidLoginData.getString("erge_download_url");
            }
        }catch (Exception e){
            Log.e("YYWLERROR", "getErgeDownloadUrl: "+e.getMessage());
        }
        return "";
    }
    /**
     * Same lookup as above for erge_package_name, except that it falls back to a fixed package
     * name instead of an empty string.
     */
    public String getErgePackageName(){
        try{
            if(mAndroidLoginData!=null){
                if(mAndroidLoginData.has("erge_package_name"))
                    return mAndroidLoginData.getString("erge_package_name");
            }
        }catch (Exception e){
            Log.e("YYWLERROR", "getErgePackageName: "+e.getMessage());
        }
        return "com.yywl.Bunnytown";
    }
    public int getNativeAdXOffset(String type) {
        // The key is built from the ad type. For example, type "banner" reads "banner_ad_nx". When
        // nothing has been saved for the key, 0x9999 is returned.
        String key=String.format("%s_ad_nx",type);
        if(nativeConfig.containsKey(key)){
            return nativeConfig.get(key);
        }
        return 0x9999;
    }
    public int getNativeAdYOffset(String type) {
        String key=String.format("%s_ad_ny",type);
        if(nativeConfig.containsKey(key)){
            return nativeConfig.get(key);
        }
        return 0x9999;
    }
    @SuppressWarnings("unchecked")
    private void nativeAdConfigSave(String json){
        try{
            // fastjson parses the JSON object into a map. putAll overwrites keys that already
            // exist and leaves other saved offsets untouched. Invalid JSON is logged and changes
            // nothing.
            Map<String,Integer> map=(Map<String,Integer>) JSON.parse(json);
            nativeConfig.putAll(map);
        }catch (Exception e){
            Log.d("DataManager", "nativeAdConfigSave: ",e);
        }
    }
    /**
     * The handler saves offsets only through complete(String), which passes its JSON string to
     * nativeAdConfigSave. Progress data and the no-argument complete() are ignored.
     */
    public CompletionHandler<String> getNativeAdConfigSaveHandler(){
        return new CompletionHandler<String>() {
            @Override
            public void setProgressData(String w) {

            }
            @Override
            public void complete(String w) {
                nativeAdConfigSave(w);
            }

            @Override
            public void complete() {

            }
        };
    }



    /******************游戏中心数据*********************/

    public List<GameInfo> randomJuzhenData() {
        // Copies gameList so that the random removals below leave the catalogue intact.
        List<GameInfo> _list=new ArrayList<>();
        for(GameInfo info:gameList){
            _list.add(info);
        }
        if(_list.size()<=9)
            return _list;
        // Removes random entries until exactly 9 remain. For example, 12 games lead to 3 removals.
        while (_list.size()>9){
            _list.remove((int) Math.floor(Math.random() * _list.size()));
        }
        return _list;
    }



    /**************时长数据缓存***************/
    List<GameRunningInfo> gameRunningInfos=new ArrayList<>(); // 持久数据
    /**
     * Maps a game id to the latest boxed Integer runtime reported for it. updateRuntimeCache
     * overwrites the value instead of adding to it.
     */
    Map<String,Object> runtimeMap=new HashMap<>(); // 正在运行的

    public void updateRuntimeCache(String gameid,int runtime){
        runtimeMap.put(gameid,runtime);
    }
    /**
     * Returns 0 for a game with no running value.
     */
    int getCurrentRuntime(String gameid){
        if(runtimeMap.containsKey(gameid))
            return (int)runtimeMap.get(gameid);
        return 0;
    }

    /**
     * Loads the stored daily records. Until it runs, gameRunningInfos is empty, so lookups find no
     * stored record and saves start new ones.
     */
    public void initGameRunningInfos(){
        gameRunningInfos=PersistenceData.getInstance().getGameRunningInfos();
    }

    /**
     * Whole days since the Unix epoch in UTC. For example, 86,400,000 ms gives day 1. The day
     * therefore changes at UTC midnight, not local midnight.
     */
    int curDate(){
        long time=System.currentTimeMillis();
        time=time/1000/24/60/60;
        return (int)Math.floor(time);
    }

    GameRunningInfo getGameRunningInfoById(String gameid){
        for(GameRunningInfo info:gameRunningInfos){
            // Assumes every stored record has a non-null id.
            if(info.getId().equals(gameid))
                return info;
        }
        return null;
    }

    public void saveGameRunningTime(String gameid){
        // 目前缓存的时长
        int currentRuntime=getCurrentRuntime(gameid);
        GameRunningInfo info=getGameRunningInfoById(gameid);
        if(info!=null){
            // Same day: the running value is added to the stored total, for example 120 + 50 =
            // 170. Different day: the date is moved to today and the total restarts at the running
            // value, 50.
            if(info.getDete()==curDate()){
                info.setRuntime(info.getRuntime()+currentRuntime);
            } else {
                info.setDete(curDate());
                info.setRuntime(currentRuntime);
            }
        } else {
            info=new GameRunningInfo(gameid,curDate(),currentRuntime);
            gameRunningInfos.add(info);
        }
        // Persists the whole record list, then clears the running value so a later save cannot add
        // the same runtime twice.
        PersistenceData.getInstance().saveGameRunningInfos(gameRunningInfos);
        runtimeMap.remove(gameid);
    }

    /**
     * Free while today's stored runtime plus the running value stays under 300, in the units
     * passed to updateRuntimeCache.
     */
    public boolean isFreeGameTime(String gameid){
        GameRunningInfo info=getGameRunningInfoById(gameid);
        int currentRuntime=0;
        if(runtimeMap.containsKey(gameid))
            currentRuntime=(int)runtimeMap.get(gameid);
        // A record dated an earlier day is ignored. For example, yesterday's 280 plus a running 60
        // is judged on 60 alone, which is under 300, so the game is free.
        if(info!=null && info.getDete()==curDate())
            return info.getRuntime()+currentRuntime<300;
        return currentRuntime<300;
    }
}
