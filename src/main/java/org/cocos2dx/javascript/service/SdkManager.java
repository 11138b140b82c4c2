package org.cocos2dx.javascript.service;

/**
 * Lazily created singleton whose isXiaomiAd is true only when SDKConfig.USE_ADMOUDLE equals
 * "xiaomi" exactly.
 */
public class SdkManager {
    private static SdkManager mInstance = null;

    public static SdkManager getInstance() {
        if (null == mInstance) {
            mInstance = new SdkManager();
        }
        return mInstance;
    }

    public boolean isXiaomiAd() {
        return "xiaomi".equals(SDKConfig.USE_ADMOUDLE);
    }
}
