/*
 * Adds a loading layer on top of the parent view as soon as it is constructed, and removes it in
 * quit. The text can change while it shows, and its button can be hidden.
 */
package com.example.littleGame.ui;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.yywl.Bunnytown.R;

/**
 * Not a Dialog: a loading layer (root id loading_layer) put into the parent view.
 */
public class LoadingDialog {
    private ViewGroup mParent;
    private View mLayer;
    private TextView mText;
    private Button mBtn;

    public LoadingDialog(Activity activity, ViewGroup parent) {
        mParent = parent;
        // Inflating with attachToRoot false gives the layer the parent's layout params; addView
        // then attaches it exactly once.
        mLayer = LayoutInflater.from(activity).inflate(R.layout.loading_layer, parent, false);
        parent.addView(mLayer);
        mText = mLayer.findViewById(R.id.loading_text);
        mBtn = mLayer.findViewById(R.id.loading_btn);
    }

    public void setText(String s) {
        mText.setText(s);
    }

    public void hideOprationBtn() {
        // GONE, not INVISIBLE, so the button no longer takes up layout space.
        mBtn.setVisibility(View.GONE);
    }

    public void quit() {
        // After this the instance is not re-added, so a new loading layer needs a new
        // LoadingDialog.
        mParent.removeView(mLayer);
    }
}
