/*
 * Lazily created singleton that receives the activity and lifecycle calls from the game shell.
 * init sets up persistence and game running info on its first call, and starts the ad SDK once, on
 * the first call made after the user agreement is confirmed; the lifecycle methods do nothing.
 */
package org.cocos2dx.javascript;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.example.littleGame.model.DataManager;
import com.example.littleGame.model.PersistenceData;

import org.cocos2dx.javascript.ad.AdSdkInterfaceManager;

/**
 * Entry to the channel SDKs. This build bundles none that need lifecycle calls, so those are empty.
 */
public class SDKWrapper {
    private static SDKWrapper mInstace = null;

    private Activity mActivity = null;
    private boolean mIsInited = false;
    private boolean mIsAdInited = false;

    public static SDKWrapper getInstance() {
        if (null == mInstace) {
            mInstace = new SDKWrapper();
        }
        return mInstace;
    }

    public void setGLSurfaceView(Activity activity) {
        mActivity = activity;
    }

    public void init(Activity activity) {
        if (!mIsInited) {
            mIsInited = true;
            // PersistenceData must be ready before the agreement check below reads it.
            PersistenceData.getInstance().init(activity.getApplicationContext());
            DataManager.getInstance().initGameRunningInfos();
        }
        // 广告sdk只在用户同意协议之后初始化一次
        if (!mIsAdInited && PersistenceData.getInstance().isConfirmUserAgreement()) {
            // Set before initSdk, so repeated init calls never start the ad SDK a second time; a
            // call made before agreement leaves the start to a later call.
            mIsAdInited = true;
            AdSdkInterfaceManager.getInstance().initSdk(activity.getApplication());
        }
    }

    public void onResume() {}

    public void onPause() {}

    public void onDestroy() {}

    public void onActivityResult(int requestCode, int resultCode, Intent data) {}

    public void onRestart() {}

    public void onStop() {}

    public void onBackPressed() {}

    public void onConfigurationChanged(Configuration newConfig) {}

    public void onRestoreInstanceState(Bundle savedInstanceState) {}

    public void onSaveInstanceState(Bundle outState) {}

    public void onStart() {}
}
