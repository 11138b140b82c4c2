/*
 * Declares what a host activity must provide for login, payment, order checks, ads, the mall and
 * pausing or resuming the web view. Most methods return nothing and report their outcome through a
 * dsbridge CompletionHandler.
 */
package com.example.littleGame.service;

import com.example.littleGame.model.PayInfo;

import wendu.dsbridge.CompletionHandler;

/**
 * The SDK calls BaseActivity implements: login, pay, ads and mall.
 */
public interface SDKInterface {
    /**
     * The String handlers let an implementation answer later with complete(), instead of through a
     * return value.
     */
    void miLogin(CompletionHandler<String> handler);

    void miAutoLogin(CompletionHandler<String> handler);

    void xiaomiPay(String json, CompletionHandler<String> handler);

    void huaweiPay(String payjson, String extra, CompletionHandler<String> handler);

    void huaweiLogin(CompletionHandler<String> handler);

    void huaweiAutoLogin(CompletionHandler<String> handler);

    void huaweiLogout(CompletionHandler<String> handler);

    void checkMissOrders(CompletionHandler<String> handler);

    void notifyOrderOver(String order, CompletionHandler<String> handler);

    void oneClickLogin(CompletionHandler<String> handler);

    void logout(CompletionHandler<String> handler);

    void alipay(String orderInfo, CompletionHandler<String> handler);

    void wechatPay(PayInfo payinfo, CompletionHandler<String> handler);

    void wechatAppPay(String payJson, CompletionHandler<String> handler);

    void backToGameActivity();

    void showBannerAd(int tagId);

    /**
     * Unlike the others, this callback carries an Integer result.
     */
    void openMallWithDialog(CompletionHandler<Integer> callback);

    void pauseWebview();

    void resumeWebview();

    void openCommonMall();
}
