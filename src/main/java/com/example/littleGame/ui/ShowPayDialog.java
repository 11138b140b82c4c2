/*
 * Shows the dialog_showpay dialog and plays a sound when it is created. Clicks on its two buttons
 * go to one listener set by the caller, which tells them apart by an int. The pay button reports 0
 * and then closes the dialog; the mall button reports 1 and leaves it open.
 */
package com.example.littleGame.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.example.littleGame.utils.MyAudioManager;
import com.yywl.Bunnytown.R;

public class ShowPayDialog  extends Dialog {

    private Animation animation;
    private DialogLinstener dialogLinstener;

    public ShowPayDialog(Context context) {
        super(context, R.style.CustomDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_showpay);
        // This runs inside onCreate, so the sound plays when the dialog is first shown, not when
        // it is constructed.
        MyAudioManager.getInstance().init(getContext()).playKaitongSound();

        // Any touch on the showpay view dismisses the dialog; returning false lets the touch pass
        // on.
        this.findViewById(R.id.showpay).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                dismiss();
                return false;
            }
        });
        this.findViewById(R.id.showpayBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dialogLinstener != null) {
                    dialogLinstener.onClick(view, 0);
                }
                dismiss();
            }
        });
        this.findViewById(R.id.goMallBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dialogLinstener != null) {
                    dialogLinstener.onClick(view, 1);
                }
            }
        });

        // Adds the press animations. Their touch listeners return false, so the click listeners
        // set above still fire.
        setClickAction(findViewById(R.id.showpayBtn));
        setClickAction(findViewById(R.id.goMallBtn));
    }



    private void setClickAction(View button) {
        button.setOnTouchListener(new View.OnTouchListener() {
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
    }

    public interface DialogLinstener {
        void onClick(View v, int arg);
    }

    /**
     * The listener is read at click time, so it may be set before or after show. With null, the
     * pay button only dismisses and the mall button does nothing.
     */
    public void setDialogLinstener(DialogLinstener dialogLinstener) {
        this.dialogLinstener = dialogLinstener;
    }
}
