/*
 * Builds a centred dialog with a row of game tiles and yes and no image buttons. The tiles come
 * from a request to DataManager.getRandomNavigateList for five entries. onCreate runs its steps in
 * a fixed order: views and tiles, then button listeners, then window gravity. Tapping a tile
 * registers the game with DataManager, records it in the history, runs it through GameManager and
 * then dismisses the dialog. The yes and no buttons scale down on press and up on release, and
 * they forward clicks to the listeners the caller set, which are read at click time.
 */
package com.example.littleGame.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.littleGame.game.GameManager;
import com.example.littleGame.model.DataManager;
import com.example.littleGame.ui.view.Item;
import com.yywl.Bunnytown.R;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;

/**
 * 自定义dialog
 */
public class FamilyDialog extends Dialog {

    private TextView message;
    private ImageView yes;//确定按钮
    private ImageView no;//取消按钮
    private String titleStr;//从外界设置的title文本
    private String messageStr;//从外界设置的消息文本
    //确定文本和取消文本的显示内容
    private String yesStr, noStr;

    private Animation animation;

    private onNoClickListener noOnClickListener;//取消按钮被点击了的监听器
    private onYesOnClickListener yesOnClickListener;//确定按钮被点击了的监听器
    private Window window = null;
    /**
     * getMetrics casts this context to Activity, so the dialog has to be built from an Activity
     * context.
     */
    private WeakReference<Context> mContextReference;

    /**
     * 设置取消按钮的显示内容和监听
     *
     * @param str
     * @param onNoClickListener
     */
    public void setNoOnClickListener(String str, onNoClickListener onNoClickListener) {
        // A null str leaves the previous text in place, while the listener is replaced every time,
        // even with null.
        if (str != null) {
            noStr = str;
        }
        this.noOnClickListener = onNoClickListener;
    }

    /**
     * 设置确定按钮的显示内容和监听
     *
     * @param str
     * @param onYesOnClickListener
     */
    public void setYesOnClickListener(String str, onYesOnClickListener onYesOnClickListener) {
        if (str != null) {
            yesStr = str;
        }
        this.yesOnClickListener = onYesOnClickListener;
    }

    public void setTitle(String title) {
        this.titleStr = title;
    }

    public void setMessage(String message) {
        this.messageStr = message;
    }

    public FamilyDialog(Context context) {
        super(context, R.style.CustomDialog);
        mContextReference = new WeakReference<>(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_dialog_family);
        //按空白处不能取消对话框
        setCanceledOnTouchOutside(false);

        initView();
        initData();
        initEvent();
        windowDeploy();
    }

    /**
     * Reads the full display size from the host Activity's window manager; the landscape branch
     * below uses its heightPixels.
     */
    private DisplayMetrics getMetrics() {
        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity)mContextReference.get()).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics;
    }

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel: 25dp at density 1.5 gives
        // 37.5 + 0.5 = 38.0, so the result is 38 rather than 37.
        return (int) (dpValue * scale + 0.5f);
    }

    //初始化界面控件的显示数据
    private void initData() {
    }

    //初始化界面控件
    private void initView() {
        yes = findViewById(R.id.yes);
        no = findViewById(R.id.no);
        message = findViewById(R.id.message);
        LinearLayout item_container = findViewById(R.id.item_container);

        List<Map<String, String>> data = DataManager.getInstance().getRandomNavigateList(5, null);
        ViewGroup.LayoutParams layoutParams = item_container.getLayoutParams();
        DisplayMetrics dm = getMetrics();
        int orientation = mContextReference.get().getResources().getConfiguration().orientation;
        // In portrait the row matches the parent width. Otherwise its width is the display height
        // in pixels, the shorter side in landscape, so the row is no wider than that side. The
        // height is 80dp in both cases.
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = dip2px(mContextReference.get(), 80);
            item_container.setLayoutParams(layoutParams);
        } else {
            layoutParams.width = dm.heightPixels;
            layoutParams.height = dip2px(mContextReference.get(), 80);
            item_container.setLayoutParams(layoutParams);
        }

        // Each tile is added with weight 1 and the row's width value, and each click lambda
        // captures its own info map.
        for (Map<String, String> info : data) {
            Item item = new Item(mContextReference.get());
            item.setNavigateData(info);
            item.setOnClickListener(v -> {
                // The game info is registered with DataManager before GameManager is built for the
                // id; history is set before runGame, and the dialog closes last.
                String id = info.get("id");
                DataManager.getInstance().addGameInfo(info);
                GameManager gameManager = new GameManager(mContextReference.get(), id);
                gameManager.setGameHistory(id);
                gameManager.runGame();
                FamilyDialog.this.dismiss();
            });
            LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(layoutParams.width, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
            item_container.addView(item, linearLayoutParams);
        }
    }

    //初始化界面的确定和取消监听器
    private void initEvent() {
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //设置确定按钮被点击后，向外界提供监听
                if (yesOnClickListener != null) {
                    // The dialog does not dismiss itself here; closing is left to the caller's
                    // listener.
                    yesOnClickListener.onYesClick();
                }
            }
        });

        // Returning false lets the click listener still receive the tap, so this listener only
        // plays the animations: scale down on press and scale up on release.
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

        // The same press animation as yes; both share the animation field, which holds only the
        // most recently loaded animation.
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

        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //设置取消按钮被点击后，向外界提供监听
                if (noOnClickListener != null) {
                    noOnClickListener.onNoClick();
                }
            }
        });
    }

    /**
     * 设置对话框显示位置
     */
    private void windowDeploy() {
        window = getWindow(); // 得到对话框
        // Gravity is set after the content and listeners, once getWindow is available for the
        // created dialog.
        window.setGravity(Gravity.CENTER); // 设置显示在中间
    }

    public interface onYesOnClickListener {
        public void onYesClick();
    }

    public interface onNoClickListener {
        public void onNoClick();
    }
}
