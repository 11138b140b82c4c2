/*
 * Shows the mall: each string of the vip_offers array becomes a row in mall_list through
 * ListItemAdapter. A tap on a row's inner button builds a PayInfo from the app id constant, the
 * current openid and that offer string, and passes it to the inherited wechatPay. The answer comes
 * back through a CompletionHandler, and its value becomes a toast on the UI thread. The screen
 * takes landscape only when the starting intent asks for it.
 */
package com.example.littleGame;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.Toast;

import com.example.littleGame.model.PayInfo;
import com.example.littleGame.utils.UUtils;
import com.yywl.Bunnytown.R;

import org.cocos2dx.javascript.service.SDKConfig;

import java.util.Arrays;

import wendu.dsbridge.CompletionHandler;

/**
 * The mall: lists the VIP offers, a row's button pays through WeChat.
 */
public class StartGameActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the exact value "landscape" forces the orientation; a missing or different extra
        // keeps the orientation set in the manifest.
        if ("landscape".equals(getIntent().getStringExtra("screenOrientation"))) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        setContentView(R.layout.activity_mall);

        ListView listView = findViewById(R.id.mall_list);
        // Rows come from the resource array in its order, so the row order matches the array.
        ListItemAdapter adapter = new ListItemAdapter(Arrays.asList(getResources().getStringArray(R.array.vip_offers)), this);
        adapter.setOnInnerItemOnClickListener(new ListItemAdapter.InnerItemOnclickListener() {
            @Override
            public void itemClick(String s) {
                PayInfo payInfo = new PayInfo();
                payInfo.setAppId(SDKConfig.SHARE_APPID_WECHAT_);
                payInfo.setUserName(UUtils._openid);
                payInfo.setOrder_info(s);
                wechatPay(payInfo, new CompletionHandler<String>() {
                    @Override
                    public void complete(final String retValue) {
                        // Posted to the UI thread so the toast is shown there, whichever thread
                        // the pay handler calls back on.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // "0" gives the not-installed toast and "1" gives the
                                // payment-starting toast; any other value, null included, shows
                                // nothing.
                                if ("0".equals(retValue)) {
                                    Toast.makeText(StartGameActivity.this, "未安装微信", Toast.LENGTH_SHORT).show();
                                } else if ("1".equals(retValue)) {
                                    Toast.makeText(StartGameActivity.this, "正在发起支付", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    }

                    @Override
                    public void complete() {
                    }

                    @Override
                    public void setProgressData(String value) {
                    }
                });
            }
        });
        listView.setAdapter(adapter);
    }

    @Override
    public void onBackPressed() {
        // Not on ActivityStack: back just closes the mall.
        finish();
    }
}
