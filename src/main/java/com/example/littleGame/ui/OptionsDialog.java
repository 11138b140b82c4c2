/*
 * Shows a styled dialog with restart, collect and close buttons, and passes the choices to an
 * onOpListener. The collect button's label reflects the listener's current state.
 */
package com.example.littleGame.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.yywl.Bunnytown.R;

/**
 * The game panel's "more" dialog: restart, collect, close.
 */
public class OptionsDialog extends Dialog {
    private onOpListener mOpListener;
    private Button mCollectBtn;

    public OptionsDialog(Context context) {
        super(context, R.style.CustomDialog);
    }

    public void setOpListener(onOpListener listener) {
        this.mOpListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_options);

        Button restartBtn = findViewById(R.id.options_restart);
        mCollectBtn = findViewById(R.id.options_collect);
        Button closeBtn = findViewById(R.id.options_close);

        // Runs once, on the first show, so setOpListener must come before that for the label to
        // start out right. A missing listener leaves the layout's default text.
        if (mOpListener != null) {
            updateCollectText(mOpListener.getCollect());
        }

        restartBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOpListener != null) {
                    // The listener is called before dismissing, so the restart happens while the
                    // dialog is still on screen.
                    mOpListener.onRestart();
                }
                dismiss();
            }
        });

        mCollectBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOpListener != null) {
                    // setCollect returns the new state, and that value sets the label; the dialog
                    // stays open so the user can toggle again.
                    updateCollectText(mOpListener.setCollect());
                }
            }
        });

        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    private void updateCollectText(boolean isCollect) {
        mCollectBtn.setText(isCollect ? "已收藏" : "收藏");
    }

    public interface onOpListener {
        void onRestart();

        boolean getCollect();

        /**
         * Must return the state after the change, because the label is drawn from that return
         * value.
         */
        boolean setCollect();
    }
}
