// Stand-in for the DSBridge library (wendu.dsbridge), an outside library that no registry serves.
package wendu.dsbridge;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.tencent.smtt.sdk.WebView;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

/**
 * X5 WebView with a JS bridge. Page side of the contract:
 * - page to native: window._dsbridge.call("ns.method", JSON.stringify({data: arg, _dscbstub: "cb1"}))
 *   answers '{"code":0,"data":...}' ({"code":-1} on failure); an async method answers later with
 *   window["cb1"](value): setProgressData keeps the stub, complete deletes it.
 * - native to page: window._handleMessageFromNative({method, callbackId, data: [args]}); the page
 *   answers with window._dsbridge.returnValue(JSON.stringify({id: callbackId, data, complete: true})).
 */
public class DWebView extends WebView {
    private static final String TAG = "DWebView";
    /**
     * The empty signature lets this stub call zero-argument methods; DSBridge looks up only the
     * (Object, CompletionHandler) and (Object) forms.
     */
    private static final Class<?>[][] SIGNATURES = {{Object.class, CompletionHandler.class}, {Object.class}, {}};
    private final Map<String, Object> mJavascriptObjects = new ConcurrentHashMap<>();
    private final Map<Integer, OnReturnValue<Object>> mReturnHandlers = new ConcurrentHashMap<>();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final AtomicInteger mCallId = new AtomicInteger();

    public DWebView(Context context) {
        super(context);
        init();
    }

    public DWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        getSettings().setJavaScriptEnabled(true);
        // DSBridge also registers an internal _dsb namespace of its own; this stub adds none.
        addJavascriptInterface(new JsEntry(), "_dsbridge");
    }

    public void addJavascriptObject(Object object, String namespace) {
        if (object != null) mJavascriptObjects.put(namespace == null ? "" : namespace, object);
    }

    public void callHandler(String method, Object[] args) {
        callHandler(method, args, null);
    }

    @SuppressWarnings("unchecked")
    public <T> void callHandler(String method, Object[] args, OnReturnValue<T> handler) {
        int id = mCallId.incrementAndGet();
        if (handler != null) mReturnHandlers.put(id, (OnReturnValue<Object>) handler);
        String msg = "{\"method\":" + JSONObject.quote(method) + ",\"callbackId\":" + id
                + ",\"data\":" + toJson(args == null ? new Object[0] : args) + "}";
        // DSBridge queues native-to-page calls until the page's bridge reports it is ready; this
        // stub sends each call at once, and the guard drops it if the page's handler is not yet
        // defined.
        runJs("window._handleMessageFromNative && window._handleMessageFromNative(" + msg + ")");
    }

    private void runJs(final String js) {
        mMainHandler.post(() -> evaluateJavascript(js, null));
    }

    static String toJson(Object v) {
        Object w = JSONObject.wrap(v);
        if (w == null) w = String.valueOf(v);
        if (w instanceof String || w instanceof Character) return JSONObject.quote(String.valueOf(w));
        return String.valueOf(w);
    }

    private static Method findMethod(Class<?> cls, String name) {
        for (Class<?>[] sig : SIGNATURES) {
            try {
                Method m = cls.getMethod(name, sig);
                if (m.isAnnotationPresent(JavascriptInterface.class)) return m;
            } catch (NoSuchMethodException ignored) {
            }
        }
        return null;
    }

    /** The object the page reaches as window._dsbridge. */
    public class JsEntry {
        @JavascriptInterface
        public String call(String methodName, String argJson) {
            int dot = methodName.lastIndexOf('.');
            String namespace = dot < 0 ? "" : methodName.substring(0, dot);
            String name = methodName.substring(dot + 1);
            Object target = mJavascriptObjects.get(namespace);
            Method m = target == null ? null : findMethod(target.getClass(), name);
            if (m == null) {
                Log.w(TAG, "call: no such method " + methodName);
                return "{\"code\":-1,\"data\":null}";
            }
            try {
                JSONObject arg = new JSONObject(argJson == null || argJson.isEmpty() ? "{}" : argJson);
                Object data = arg.isNull("data") ? null : arg.get("data");
                Object stub = arg.opt("_dscbstub");
                m.setAccessible(true);
                int n = m.getParameterTypes().length;
                if (n == 2) {
                    m.invoke(target, data, new Completion(stub instanceof String ? (String) stub : null));
                    return "{\"code\":0}";
                }
                Object ret = n == 1 ? m.invoke(target, data) : m.invoke(target);
                return "{\"code\":0,\"data\":" + toJson(ret) + "}";
            } catch (Exception e) {
                Throwable cause = e instanceof InvocationTargetException ? e.getCause() : e;
                Log.e(TAG, "call: " + methodName, cause);
                return "{\"code\":-1}";
            }
        }

        @JavascriptInterface
        public void returnValue(String json) {
            try {
                JSONObject o = new JSONObject(json);
                int id = o.getInt("id");
                final Object data = o.isNull("data") ? null : o.get("data");
                final OnReturnValue<Object> handler =
                        o.optBoolean("complete", true) ? mReturnHandlers.remove(id) : mReturnHandlers.get(id);
                if (handler != null) mMainHandler.post(() -> handler.onValue(data));
            } catch (Exception e) {
                Log.e(TAG, "returnValue: " + json, e);
            }
        }
    }

    /** Hands an async method's answers back to the page's callback stub. */
    private class Completion implements CompletionHandler<Object> {
        private final String mStub;

        Completion(String stub) { mStub = stub; }

        @Override public void complete(Object retValue) { reply(retValue, true); }

        @Override public void complete() { reply(null, true); }

        @Override public void setProgressData(Object value) { reply(value, false); }

        private void reply(Object value, boolean done) {
            if (mStub == null) return;
            String stub = JSONObject.quote(mStub);
            runJs("try{window[" + stub + "](" + toJson(value) + ");"
                    + (done ? "delete window[" + stub + "];" : "") + "}catch(e){}");
        }
    }
}
