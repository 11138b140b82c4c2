/*
 * Screen made of one full-size WebView that loads one of two agreement pages from SDKConfig,
 * picked by the intent's protocolType extra.
 */
package org.cocos2dx.javascript;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.cocos2dx.javascript.service.SDKConfig;

/**
 * Shows an agreement page: extra "protocolType" 1 is the user agreement, 2 the privacy policy.
 */
public class ProtocolWebViewActivity extends Activity {
    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mWebView = new WebView(this);
        setContentView(mWebView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        int type = getIntent().getIntExtra("protocolType", 1);
        // Only 2 picks the privacy page; 1, a missing extra or any other value loads the service
        // page.
        if (type == 2) {
            mWebView.loadUrl(SDKConfig.PROTOCOL_PRIVATET);
        } else {
            mWebView.loadUrl(SDKConfig.PROTOCOL_SERVICE);
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the WebView before the activity is torn down.
        mWebView.destroy();
        super.onDestroy();
    }
}
