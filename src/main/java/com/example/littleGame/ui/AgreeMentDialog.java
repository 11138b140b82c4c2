/*
 * Shows the agreement dialog in two panels: the first explains the agreements and links to the
 * privacy and user agreement pages in ProtocolWebViewActivity, and the second holds the final
 * confirm and quit actions. Pressing next records the agreement flag through PersistenceData and
 * swaps the panels, so the second panel is reached only after that call. Confirm and quit both
 * dismiss the dialog and, when the host is a PermissionActivity or PermissionActivityLand, hand
 * control back to its checkAndRequestPermissions. Confirm does this only after the stored flag
 * reads back as confirmed.
 */
package com.example.littleGame.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.littleGame.PermissionActivity;
import com.example.littleGame.PermissionActivityLand;
import com.example.littleGame.model.PersistenceData;
import com.yywl.Bunnytown.R;

import org.cocos2dx.javascript.ProtocolWebViewActivity;

/**
 * 软件协议
 */
public class AgreeMentDialog extends Dialog {
    /**
     * text_pri and text_user open the agreement pages; text_quit closes the dialog without saving
     * again.
     */
    private TextView text_pri,text_user,text_quit;
    private Button confirm,next;
    private Context mContext;
    private RelativeLayout layout_xieyi,layout_next;

    public AgreeMentDialog(Context context) {
        super(context, R.style.CustomDialog);
        this.mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //基础配置信息
        setContentView(R.layout.dialog_agreement);
        // Touching outside the dialog cannot close it, so the user leaves through one of the
        // buttons.
        this.setCanceledOnTouchOutside(false);

        initView();
    }

    /**
     * 基础页面
     */
    private void initView(){
        //初始化界面数据
        layout_xieyi = findViewById(R.id.xieyi_shuoming);
        layout_next = findViewById(R.id.xieyi_next);
        text_pri = findViewById(R.id.text_private);
        text_user = findViewById(R.id.text_user);
        text_quit = findViewById(R.id.text_quit);
        // next is bound to confirm_button and confirm to confirm2_button; the listeners below
        // follow the field names, not the ids.
        next = findViewById(R.id.confirm_button);
        confirm= findViewById(R.id.confirm2_button);

        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //记录本地协议已经被用户确认的标识
                PersistenceData.getInstance().saveUserAgreementStaus();
                // INVISIBLE hides the first panel but keeps its space in the layout while the
                // second panel becomes visible.
                layout_xieyi.setVisibility(View.INVISIBLE);
                layout_next.setVisibility(View.VISIBLE);
            }
        });

        //隐私协议
        text_pri.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A failed launch shows a toast naming protocol type 2 instead of throwing out of
                // the click handler.
                try {
                    Intent intent = new Intent(mContext, ProtocolWebViewActivity.class);
                    intent.putExtra("protocolType",2);
                    mContext.startActivity(intent);
                }catch (Exception e){
                    Toast.makeText(mContext,"展示用户协议失败 类型2", Toast.LENGTH_SHORT).show();
                }
            }
        });
        //用户协议
        text_user.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Same page activity as the privacy link; only the protocolType extra differs,
                    // 1 here and 2 above.
                    Intent intent = new Intent(mContext, ProtocolWebViewActivity.class);
                    intent.putExtra("protocolType",1);
                    mContext.startActivity(intent);
                }catch (Exception e){
                    Toast.makeText(mContext,"展示用户协议失败 类型1", Toast.LENGTH_SHORT).show();
                }

            }
        });

        text_quit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before the host asks for permissions; an Activity host that is
                // neither permission activity only sees the dialog close.
                dismiss();
                if (mContext instanceof Activity){
                    if (mContext instanceof PermissionActivity) {
                        ((PermissionActivity)mContext).checkAndRequestPermissions();
                    } else if (mContext instanceof PermissionActivityLand) {
                        ((PermissionActivityLand)mContext).checkAndRequestPermissions();
                    }
                }
            }
        });
        //协议被用户确认的点击按钮
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();

                //记录本地协议已经被用户确认的标识
                PersistenceData.getInstance().saveUserAgreementStaus();
                //协议已被用户同意了，去请求App申请的权限
                boolean isConfirmed = PersistenceData.getInstance().isConfirmUserAgreement();
                if (isConfirmed && mContext instanceof Activity) {
                    if (mContext instanceof PermissionActivity) {
                        ((PermissionActivity)mContext).checkAndRequestPermissions();
                    } else if (mContext instanceof PermissionActivityLand) {
                        ((PermissionActivityLand)mContext).checkAndRequestPermissions();
                    }
                }

            }
        });
    }

}
