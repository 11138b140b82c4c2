/*
 * Builds a centered dialog from dialog_permission that shows an optional message and two image
 * buttons with press animations. onCreate wires it in a fixed order: it looks up the views,
 * applies the stored message, attaches the touch and click listeners, then centers the window. The
 * setters only store values in fields, so setMessage must run before the dialog is first shown to
 * take effect. The yes and no callbacks are read at click time, so they can be set at any point.
 * The buttons report clicks to the caller but do not close the dialog themselves.
 */
package com.example.littleGame.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.yywl.Bunnytown.R;

public class PermissionDialog extends Dialog {
    private Activity mContext;
    private Window window = null;
    private onYesOnClickListener yesOnClickListener;
    private onNoClickListener noOnClickListener;
    private ImageView yes, no;
    private TextView message;
    private Animation animation;


    private String titleStr;
    private String messageStr;
    private String yesStr;
    private String noStr;

    public PermissionDialog(Context context) {
        super(context, R.style.CustomDialog);
        // The cast throws ClassCastException for a context that is not an Activity; getMetrics
        // needs the Activity's window manager.
        mContext = (Activity) context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_permission);
        setCanceledOnTouchOutside(true);
        // initData and initEvent use the views found here, so this call has to come first.
        initView();
        initData();
        initEvent();
        windowDeploy();


        // Any touch on this view dismisses the dialog, not only a completed tap; returning false
        // lets the event go on to other handlers.
        findViewById(R.id.permisson).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                dismiss();
                return false;
            }
        });
    }

    private DisplayMetrics getMetrics() {
        DisplayMetrics outMetrics = new DisplayMetrics();
        mContext.getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics;
    }

    /**
     * Converts dp to pixels with half-up rounding. At density 2.0, 80dp gives 160 + 0.5 = 160.5,
     * truncated to 160; at density 1.5, 15dp gives 22.5 + 0.5 = 23.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    private void initView() {
        yes = findViewById(R.id.yes);
        no = findViewById(R.id.no);
        message = findViewById(R.id.tips);
    }

    private void initData() {
        // A null message keeps whatever text the layout already set.
        if (messageStr != null) {
            message.setText(messageStr);
        }
    }

    private void initEvent() {
        // Both touch listeners return false so the click listeners below still receive the tap.
        // The button shrinks on press and scales back on release.
        yes.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    animation = AnimationUtils.loadAnimation(v.getContext(), R.anim.scale_down);
                    v.startAnimation(animation);
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    animation = AnimationUtils.loadAnimation(v.getContext(), R.anim.scale_up);
                    v.startAnimation(animation);
                }
                return false;
            }
        });
        no.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    animation = AnimationUtils.loadAnimation(v.getContext(), R.anim.scale_down);
                    v.startAnimation(animation);
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    animation = AnimationUtils.loadAnimation(v.getContext(), R.anim.scale_up);
                    v.startAnimation(animation);
                }
                return false;
            }
        });

        //设置取消按钮被点击后，向外界提供监听
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The null check lets the dialog be shown without a callback; a click then does
                // nothing.
                if (noOnClickListener != null) {
                    noOnClickListener.onNoClick();
                }
            }
        });
        //设置确定按钮被点击后，向外界提供监听
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (yesOnClickListener != null) {
                    yesOnClickListener.onYesClick();
                }
            }
        });
    }

    private void windowDeploy() {
        window = getWindow(); // 得到对话框窗口
        window.setGravity(Gravity.CENTER);
    }



    /**
     * A null str keeps the previous label, but the listener is always replaced, even by null.
     */
    public void  setYesOnClickListener(String str, onYesOnClickListener onYesOnClickListener){
        if (str != null) {
            yesStr = str;
        }
        this.yesOnClickListener = onYesOnClickListener;
    }


    public void  setNoOnClickListener(String str, onNoClickListener onNoOnClickListener){
        if (str != null) {
            noStr = str;
        }
        this.noOnClickListener = onNoOnClickListener;
    }

    public void setTitle(String title){
        this.titleStr = title;
    }

    public void setMessage(String message){
        this.messageStr = message;
    }


    public interface onYesOnClickListener {
        public void onYesClick();
    }

    public interface onNoClickListener {
        public void onNoClick();
    }
}
