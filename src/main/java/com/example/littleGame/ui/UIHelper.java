/*
 * Static helpers that put game-list UI on screen and convert dp to pixels.
 */
package com.example.littleGame.ui;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.example.littleGame.BaseActivity;
import com.example.littleGame.model.DataManager;
import com.example.littleGame.ui.view.DrawerMatrix;

public class UIHelper {

    /**
     * A drawer of 5 random games in root, leaving out the screen's own game.
     */
    public static void ShowDrawerMatrix(Activity activity, ViewGroup root) {
        // A non-BaseActivity gives an empty id, which is passed on as the game to leave out.
        String appId = activity instanceof BaseActivity ? ((BaseActivity) activity).appId : "";
        DrawerMatrix drawerMatrix = new DrawerMatrix(activity, root);
        drawerMatrix.setNavigateDatas(DataManager.getInstance().getRandomNavigateList(5, appId));
    }

    public static void ShowBMatrixDialog(Activity activity) {
        BMatrixDialog dialog = new BMatrixDialog(activity);
        dialog.show();
    }

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncation rounds to the nearest pixel: 10 dp at density 2.75 gives
        // 27.5 + 0.5 = 28.
        return (int) (dpValue * scale + 0.5f);
    }
}
