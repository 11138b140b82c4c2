/*
 * Gives the page a bridge call that shows a confirm dialog; confirming opens the market with a
 * package name and download URL taken from DataManager.
 */
package com.example.littleGame.utils;

import android.webkit.JavascriptInterface;

import com.example.littleGame.BaseActivity;
import com.example.littleGame.game.GameUtil;
import com.example.littleGame.model.DataManager;
import com.example.littleGame.ui.FamilyDialog;

import org.json.JSONException;

/**
 * The page's default-namespace bridge object.
 */
public class JsApi {
    private BaseActivity activity;

    public JsApi(BaseActivity activity) {
        this.activity = activity;
    }

    /**
     * Shows the FamilyDialog; its yes button goes to the platform app.
     */
    @JavascriptInterface
    public void openMiniGamePlatform(Object msg) throws JSONException {
        // JavascriptInterface methods are called on a WebView background thread, so building the
        // dialog must move to the UI thread. msg is not read.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final FamilyDialog dialog = new FamilyDialog(activity);
                dialog.setNoOnClickListener("取消", new FamilyDialog.onNoClickListener() {
                    @Override
                    public void onNoClick() {
                        dialog.dismiss();
                    }
                });
                dialog.setYesOnClickListener("确定", new FamilyDialog.onYesOnClickListener() {
                    @Override
                    public void onYesClick() {
                        dialog.dismiss();
                        // The dialog is dismissed first, then goToMarket runs.
                        GameUtil.goToMarket(activity, DataManager.getInstance().getErgePackageName(), DataManager.getInstance().getErgeDownloadUrl());
                    }
                });
                dialog.show();
            }
        });
    }
}
