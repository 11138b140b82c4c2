/*
 * Shows a system alert with one message and one confirm button, and calls an optional listener
 * when that button is pressed.
 */
package com.example.littleGame.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * A plain alert with one "确定" button.
 */
public class ShowDialog {

    public void show(Activity activity, String content, final OnBottomClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(content);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Dismissing comes before the listener, so the listener can open another dialog.
                // Cancelling the alert, for example with back, does not call the listener.
                dialog.dismiss();
                if (listener != null) {
                    listener.onBottomClick();
                }
            }
        });
        builder.show();
    }

    public interface OnBottomClickListener {
        void onBottomClick();
    }
}
