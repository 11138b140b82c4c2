/*
 * Adds a side drawer to a given root: a sliding panel with a tab that stays on screen while the
 * panel is closed. A full-size touch layer sits behind it and closes the panel on tap. After the
 * first layout pass the panel is parked off-screen to the left and the listeners are attached.
 * Releasing a touch on the tab toggles the panel with a 600 ms slide, and dragging moves the tab
 * up and down. setNavigateDatas fills the panel with Item views that either start a free game or
 * open the mall.
 */
package com.example.littleGame.ui.view;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.example.littleGame.BaseActivity;
import com.example.littleGame.game.GameManager;
import com.example.littleGame.model.DataManager;
import com.example.littleGame.model.PersistenceData;
import com.example.littleGame.ui.UIHelper;
import com.yywl.Bunnytown.R;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;

public class DrawerMatrix {

    private String TAG = "DrawerMatrix";

    public RelativeLayout matrix_parent;
    /**
     * 抽屉布局
     */
    public LinearLayout matrix_list;

    public ImageView title;

    /**
     * 触摸层
     */
    public RelativeLayout touchLayout;

    /**
     * Held weakly so the drawer does not keep the Context alive; moveDrawer checks that it is
     * still set before casting it to BaseActivity.
     */
    private WeakReference<Context> mContextReference;


    private boolean isShowDrawer = false;
    private boolean isMoveing = false;


    public DrawerMatrix(Context context, ViewGroup root) {
        mContextReference = new WeakReference<>(context);
        touchLayout = new RelativeLayout(context);
        root.addView(touchLayout, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        LayoutInflater.from(context).inflate(R.layout.drawer_matrix, root, true);
        matrix_parent = root.findViewById(R.id.matrix_parent);
        matrix_list = root.findViewById(R.id.matrix_list);
        title = root.findViewById(R.id.title);
        title.setLongClickable(true);
        // Deferred with post because sizes are 0 until layout has run, and initPostion needs real
        // widths.
        matrix_parent.post(new Runnable() {
            @Override
            public void run() {
                initPostion();
                initEvents();
            }
        });

    }

    public void initPostion() {
        // Leaves only a strip as wide as the tab on screen. With a panel width of 400 and a tab
        // width of 80, the panel sits at x = -320.
        matrix_parent.setX(-(matrix_parent.getWidth() - title.getWidth()));
        title.setY(title.getHeight() / 2);
    }

    public void initEvents() {
        title.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Lifting the finger toggles the drawer, including at the end of a drag.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    moveDrawer();
                }
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    // The tab's Y follows the finger, shifted by half the parent's height, and is
                    // clamped between half a tab height and the parent height minus 1.5 tab
                    // heights. With a parent of 1000 and a tab of 100, rawY 300 gives 300 - 500 +
                    // 100 = -100, clamped to 50; rawY 1500 gives 1100, clamped to 850.
                    int moveRange = (((ViewGroup) v.getParent()).getHeight());
                    int hight = v.getHeight();


                    int newPostion = (int) (event.getRawY() - moveRange / 2 + hight);

                    newPostion = newPostion < hight / 2 ? hight / 2 : newPostion;
                    newPostion = newPostion > moveRange - hight - hight / 2 ? moveRange - hight - hight / 2 : newPostion;

                    v.setY(newPostion);
                    Log.d(TAG, "onTouch: " + newPostion);
                }
                return false;
            }
        });

        touchLayout.setLongClickable(true);
        touchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeDrawer();
            }
        });
        // Starts hidden to match the closed drawer; moveDrawer shows it only while the panel is
        // open.
        touchLayout.setVisibility(View.INVISIBLE);
    }

    private void closeDrawer() {
        // Only an open drawer is closed here, so a tap on the touch layer can never open it.
        if (!isShowDrawer) {
            return;
        }

        moveDrawer();
    }

    private void moveDrawer() {
        if (isMoveing) {
            return;
        }

        // No toggle happens while the loading_layer view is visible.
        if (mContextReference != null
                && mContextReference.get() != null) {
            BaseActivity baseActivity = (BaseActivity) mContextReference.get();
            if (baseActivity.findViewById(R.id.loading_layer) != null) {
                if (baseActivity.findViewById(R.id.loading_layer).getVisibility() == View.VISIBLE) {// loading..
                    return;
                }
            }
        }

        int moveLength = matrix_parent.getWidth() - title.getWidth();
        final int targetX = isShowDrawer ? -moveLength : 0;
        // 向右移动还是向左移动
        Animation ani;
        // Both animations are offsets from the panel's current X. Opening slides from -moveLength
        // by +moveLength to 0; closing slides from 0 to -moveLength. fillAfter holds the last
        // frame until onAnimationEnd clears the animation and sets the real X to targetX.
        if (isShowDrawer) {
            ani = new TranslateAnimation(matrix_parent.getX(), -moveLength, 0, 0);
        } else {
            ani = new TranslateAnimation(0, moveLength, 0, 0);
        }
        ani.setDuration(600);
        ani.setInterpolator(new LinearInterpolator());
        ani.setFillAfter(true);
        // 动画事件
        ani.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                matrix_parent.clearAnimation();
                matrix_parent.setX(targetX);
                isMoveing = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        matrix_parent.startAnimation(ani);
        // Visibility follows the state before the flip: opening hides the tab and shows the touch
        // layer, and closing does the reverse.
        title.setVisibility(isShowDrawer ? View.VISIBLE : View.INVISIBLE);
        touchLayout.setVisibility(isShowDrawer ? View.INVISIBLE : View.VISIBLE);

        isShowDrawer = !isShowDrawer;
        // Set right after the animation starts, so further toggles are ignored until
        // onAnimationEnd clears it.
        isMoveing = true;
    }

    /**
     * 添加导航宫页
     *
     * @param navigate
     */
    public void setNavigateDatas(List<Map<String, String>> navigate) {
        MallCompletionHandler mallHandler = new MallCompletionHandler(this);

        // Each call appends items, and earlier items stay in the list.
        for (Map<String, String> g : navigate) {
            Item view = new Item(mContextReference.get());
            view.setNavigateData(g);
            view.setOnClickListener((v) -> {
                closeDrawer();
                String gameId = g.get("id");

                // A free game is recorded and launched directly. Otherwise the mall dialog opens,
                // but only when the context is an Activity.
                if (PersistenceData.getInstance().checkIsGameFree(gameId)) {
                    DataManager.getInstance().addGameInfo(g);

                    // 游戏开始
                    GameManager gm = new GameManager(mContextReference.get(), gameId);
                    gm.setGameHistory(gameId);
                    gm.runGame();

                    return;
                } else if (mContextReference.get() instanceof Activity) {
                    ((BaseActivity)mContextReference.get()).openMallWithDialog(mallHandler);
                }

            });

            // 宽高各80dp
            int w = UIHelper.dip2px(mContextReference.get(), 80);
            int h = UIHelper.dip2px(mContextReference.get(), 80);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(w, h, 1.0f);
            lp.gravity = Gravity.CENTER;

            matrix_list.addView(view, lp);
        }
    }
}
