package org.cocos2dx.javascript.model;

/**
 * Plain holder for three device values filled by DeviceInfoCollect.getDeviceInfo: the Android ID,
 * the default WebView user agent and the model; unset fields read as null.
 */
public class DeviceInfo {
    private String androidid;
    private String ua;
    private String model;

    public String getAndroidid() {
        return androidid;
    }

    public void setAndroidid(String androidid) {
        this.androidid = androidid;
    }

    public String getUa() {
        return ua;
    }

    public void setUa(String ua) {
        this.ua = ua;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }
}
