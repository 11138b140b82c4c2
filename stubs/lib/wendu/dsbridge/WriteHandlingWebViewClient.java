// Stand-in for the DSBridge library (wendu.dsbridge), an outside library that no registry serves.
package wendu.dsbridge;

import android.util.Log;

import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.net.URLDecoder;

/**
 * The page writes JSON to native by loading dsbridge://write?<url-encoded JSON>; that load is
 * handed to the login data callback instead of navigating.
 */
public class WriteHandlingWebViewClient extends WebViewClient {
    private static final String TAG = "WriteHandlingClient";
    private static final String WRITE_PREFIX = "dsbridge://write?";
    private final DWebView mWebView;
    private WebviewPageFinishedCallBack mPageFinishedCallback;
    private CompletionHandler<String> mLoginDataCallback;

    public WriteHandlingWebViewClient(DWebView webView) {
        mWebView = webView;
    }

    public void setPageFinishedCallback(WebviewPageFinishedCallBack callback) {
        mPageFinishedCallback = callback;
    }

    public void setLoginDataCallback(CompletionHandler<String> callback) {
        mLoginDataCallback = callback;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (mPageFinishedCallback != null) {
            mPageFinishedCallback.onFinish(view, url);
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url != null && url.startsWith(WRITE_PREFIX)) {
            try {
                String json = URLDecoder.decode(url.substring(WRITE_PREFIX.length()), "UTF-8");
                if (mLoginDataCallback != null) {
                    mLoginDataCallback.complete(json);
                }
            } catch (Exception e) {
                Log.e(TAG, "shouldOverrideUrlLoading: " + url, e);
            }
            return true;
        }
        return super.shouldOverrideUrlLoading(view, url);
    }
}
