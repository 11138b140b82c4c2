// Stand-in for the DSBridge library (wendu.dsbridge), an outside library that no registry serves.
package wendu.dsbridge;

import com.tencent.smtt.sdk.WebView;

public interface WebviewPageFinishedCallBack {
    void onFinish(WebView view, String url);
}
