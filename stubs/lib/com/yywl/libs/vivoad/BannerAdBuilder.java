// Stand-in for the vivo ad SDK helper (com.yywl.libs.vivoad), which no registry serves.
// It only logs its calls.
package com.yywl.libs.vivoad;

import android.util.Log;

public class BannerAdBuilder {
    public static void setAgainShowTime(int ms) {
        Log.d("BannerAdBuilder", "setAgainShowTime[" + ms + "]");
    }
}
