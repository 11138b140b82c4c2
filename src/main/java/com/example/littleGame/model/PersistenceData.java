/*
 * Keeps all local app state in one private SharedPreferences file behind a lazily created
 * singleton; init(context) must run before any other method, since each one reads or writes mSp.
 * Single values use fixed keys, per-game or per-task values append the id to a prefix key, and
 * lists are stored as JSON strings through fastjson. Day-based checks compare the yyyyMMdd strings
 * from today(). Every write uses apply(), so a value can be read at once while the disk write
 * happens later.
 */
package com.example.littleGame.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.yywl.Bunnytown.R;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 本地持久数据,全部存在一个 SharedPreferences 文件 "littleGame" 中。
 */
public class PersistenceData {
    /**
     * Renaming this file loses every stored value, since a new file starts empty.
     */
    private static final String SP_NAME = "littleGame";

    private static final String KEY_USER_AGREEMENT = "user_agreement";
    private static final String KEY_REQUEST_PMS_TIME = "request_permissions_time";
    /**
     * A prefix key: the game id is appended, e.g. collect_bunny_hop.
     */
    private static final String KEY_COLLECT = "collect_";
    private static final String KEY_FREE_LIST = "free_list";
    private static final String KEY_DAY_FLAG = "day_flag";
    private static final String KEY_NAVIGATE_LIST = "navigate_list";
    private static final String KEY_ONLINE_VERSION = "is_online_version";
    private static final String KEY_DYNAMIC_CONFIG = "dynamic_config";
    private static final String KEY_RUNNING_INFOS = "game_running_infos";
    private static final String KEY_INSTALL_TIME = "install_time_";
    private static final String KEY_APP_USE_TIME = "app_use_time";
    private static final String KEY_MI_AUTO_LOGIN = "mi_auto_login";
    private static final String KEY_VIP = "is_vip";
    private static final String KEY_EDUCATION_VIP = "is_education_vip";
    private static final String KEY_FIRST_LAUNCH = "first_launch";
    private static final String KEY_GAME_HISTORY = "game_history";
    private static final String KEY_TEMP_OPENID = "temp_openid";
    private static final String KEY_DAILY_TASK = "daily_task_";

    /**
     * 48 h in ms: 48 × 60 × 60 × 1000 = 172 800 000; the L keeps the product in long arithmetic.
     */
    private static final long AGREEMENT_AGAIN_MS = 48L * 60 * 60 * 1000;

    private static PersistenceData instance;

    public static synchronized PersistenceData getInstance() {
        if (instance == null)
            instance = new PersistenceData();
        return instance;
    }

    private Context mContext;
    private SharedPreferences mSp;

    public void init(Context context) {
        mContext = context;
        // Keeps the context for the resource lookup of the default free list.
        mSp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public Context getContext() {
        return mContext;
    }

    private String today() {
        // Eight digits, year then month then day, in the device's default time zone; Locale.US
        // keeps the digits ASCII.
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
    }

    /****************** 用户协议 ******************/
    public boolean isConfirmUserAgreement() {
        return mSp.getBoolean(KEY_USER_AGREEMENT, false);
    }

    public void saveUserAgreementStaus() {
        mSp.edit().putBoolean(KEY_USER_AGREEMENT, true).apply();
    }

    public void saveRequestPermissionsTime() {
        mSp.edit().putLong(KEY_REQUEST_PMS_TIME, System.currentTimeMillis()).apply();
    }

    // 没申请过权限,或上次申请已超过 48 小时
    public boolean isAllowAgainShowUserAgreement() {
        long last = mSp.getLong(KEY_REQUEST_PMS_TIME, 0);
        // The test is strictly greater than, so a request exactly 48 h ago still gives false,
        // while one 49 h ago gives true.
        return last == 0 || System.currentTimeMillis() - last > AGREEMENT_AGAIN_MS;
    }

    /****************** 收藏 ******************/
    public boolean isGameCollect(String id) {
        return mSp.getBoolean(KEY_COLLECT + id, false);
    }

    // 切换收藏状态,返回新状态(true: 已收藏)
    public boolean CollectGameOrDisCollect(String id) {
        // Example: a game that was never collected becomes true, and a second call stores and
        // returns false.
        boolean collect = !isGameCollect(id);
        mSp.edit().putBoolean(KEY_COLLECT + id, collect).apply();
        return collect;
    }

    /****************** 免费游戏 ******************/
    private List<String> getDefaultFreeList() {
        return Arrays.asList(mContext.getResources().getStringArray(R.array.default_free_games));
    }

    private List<String> getFreeList() {
        String json = mSp.getString(KEY_FREE_LIST, null);
        // With no saved list the resource defaults are used; once a list is saved, it replaces
        // them entirely.
        if (TextUtils.isEmpty(json))
            return getDefaultFreeList();
        return JSON.parseArray(json, String.class);
    }

    public void InitDefaultList() {
        // Writes the defaults only when the key is missing, so later resource changes never
        // overwrite a saved list.
        if (!mSp.contains(KEY_FREE_LIST))
            mSp.edit().putString(KEY_FREE_LIST, JSON.toJSONString(getDefaultFreeList())).apply();
    }

    public boolean checkIsGameFree(String id) {
        // VIP status makes every id free without looking at the list.
        return isVip() || getFreeList().contains(id);
    }

    /****************** 日期 ******************/
    public void updateDayTimeFlag() {
        mSp.edit().putString(KEY_DAY_FLAG, today()).apply();
    }

    public boolean isNewDay() {
        String today = today();
        // Reading also stores today, so the first call of a day returns true and later calls that
        // day return false; with no flag saved, the first call returns true.
        boolean isNew = !today.equals(mSp.getString(KEY_DAY_FLAG, ""));
        mSp.edit().putString(KEY_DAY_FLAG, today).apply();
        return isNew;
    }

    /****************** 导航列表 ******************/
    // 存成 {"datas": [...]},DataManager._getNavigateList 按此读取
    public void setNavigateList(String jsonArray) {
        // The input is not checked; e.g. [1,2] is saved as {"datas":[1,2]}. Before any save, the
        // getter returns {}.
        mSp.edit().putString(KEY_NAVIGATE_LIST, "{\"datas\":" + jsonArray + "}").apply();
    }

    public String getNavigateList() {
        return mSp.getString(KEY_NAVIGATE_LIST, "{}");
    }

    /****************** 服务器配置 ******************/
    public void saveIsOnlineVersionCache(boolean isOnline) {
        mSp.edit().putBoolean(KEY_ONLINE_VERSION, isOnline).apply();
    }

    public void cacheDynamicConfig(JSONObject config) {
        if (config != null)
            mSp.edit().putString(KEY_DYNAMIC_CONFIG, config.toString()).apply();
    }

    // 值都是 Integer(DataManager 直接拆箱),不是整数的项略过
    public Map<String, Object> getDynamicConfig() {
        String json = mSp.getString(KEY_DYNAMIC_CONFIG, null);
        // A missing config gives null rather than an empty map, and so does a parse failure, so
        // callers must check for null.
        if (TextUtils.isEmpty(json))
            return null;
        Map<String, Object> map = new HashMap<>();
        try {
            JSONObject cfg = new JSONObject(json);
            Iterator<String> keys = cfg.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // Integer.MIN_VALUE marks an entry that is not an integer; an entry whose real
                // value is Integer.MIN_VALUE is dropped the same way.
                int v = cfg.optInt(key, Integer.MIN_VALUE);
                if (v != Integer.MIN_VALUE)
                    map.put(key, v);
            }
        } catch (Exception e) {
            return null;
        }
        return map;
    }

    /****************** 游戏时长 ******************/
    public List<GameRunningInfo> getGameRunningInfos() {
        String json = mSp.getString(KEY_RUNNING_INFOS, null);
        // Each call returns a new mutable list, empty when nothing is saved; changes to it take
        // effect only when it is passed to saveGameRunningInfos.
        List<GameRunningInfo> list = new ArrayList<>();
        if (!TextUtils.isEmpty(json))
            list.addAll(JSON.parseArray(json, GameRunningInfo.class));
        return list;
    }

    public void saveGameRunningInfos(List<GameRunningInfo> list) {
        mSp.edit().putString(KEY_RUNNING_INFOS, JSON.toJSONString(list)).apply();
    }

    public long getMiniGameInstallTime(String id) {
        return mSp.getLong(KEY_INSTALL_TIME + id, 0);
    }

    public void setMiniGameInstallTime(String id, long time) {
        mSp.edit().putLong(KEY_INSTALL_TIME + id, time).apply();
    }

    public void updateAppUseTime(int seconds) {
        // Adds to the stored total; e.g. 100 stored plus 30 gives 130.
        mSp.edit().putLong(KEY_APP_USE_TIME, mSp.getLong(KEY_APP_USE_TIME, 0) + seconds).apply();
    }

    public void setMiAutoLoginEnble(boolean enable) {
        mSp.edit().putBoolean(KEY_MI_AUTO_LOGIN, enable).apply();
    }

    /****************** 会员(购买后由支付写入,本包无写入) ******************/
    public boolean isVip() {
        return mSp.getBoolean(KEY_VIP, false);
    }

    public boolean isEducationVip() {
        return mSp.getBoolean(KEY_EDUCATION_VIP, false);
    }

    // 第一次调用返回 true,之后都是 false
    public boolean isApplicationFirstLaunch() {
        // A stored true means the app has already launched; clearing the app's data makes the next
        // call return true again.
        if (mSp.getBoolean(KEY_FIRST_LAUNCH, false))
            return false;
        mSp.edit().putBoolean(KEY_FIRST_LAUNCH, true).apply();
        return true;
    }

    // 最近玩的排在最前,不重复
    public void addGameHistory(String id) {
        String json = mSp.getString(KEY_GAME_HISTORY, null);
        List<String> history = new ArrayList<>();
        if (!TextUtils.isEmpty(json))
            history.addAll(JSON.parseArray(json, String.class));
        // Example: from [a, b, c], adding b gives [b, a, c], and adding a new d gives [d, a, b,
        // c].
        history.remove(id);
        history.add(0, id);
        mSp.edit().putString(KEY_GAME_HISTORY, JSON.toJSONString(history)).apply();
    }

    public String getTempOpenId() {
        // Returns the empty string when nothing was saved.
        return mSp.getString(KEY_TEMP_OPENID, "");
    }

    public void saveTempOpenId(String id) {
        mSp.edit().putString(KEY_TEMP_OPENID, id).apply();
    }

    /****************** 每日任务 ******************/
    public boolean isDailyTaskDone(String task) {
        // A task counts as done only on the day it was saved; once the date changes it reads as
        // not done, with no reset needed.
        return today().equals(mSp.getString(KEY_DAILY_TASK + task, ""));
    }

    public void saveDailyTaskDone(String task) {
        mSp.edit().putString(KEY_DAILY_TASK + task, today()).apply();
    }
}
