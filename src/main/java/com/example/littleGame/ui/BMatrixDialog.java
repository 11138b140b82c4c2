/*
 * Shows a grid of games taken from DataManager.randomJuzhenData in a dialog. GridViewItemAdapter
 * builds the cells and reports the id of a tapped game back here. A game that PersistenceData
 * reports as free is added to the history and launched through GameManager. Any other game opens
 * the mall dialog of the host BaseActivity instead. The dialog dismisses itself after every tap.
 */
package com.example.littleGame.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.example.littleGame.BaseActivity;
import com.example.littleGame.game.GameManager;
import com.example.littleGame.model.DataManager;
import com.example.littleGame.model.PersistenceData;
import com.yywl.Bunnytown.R;

import java.lang.ref.WeakReference;

import wendu.dsbridge.CompletionHandler;

public class BMatrixDialog extends Dialog {

    private ImageView juzhen_close_btn;
    private GridView gridView;
    /**
     * A weak reference, so the dialog does not keep the host alive; each use below reads it at the
     * moment of the call.
     */
    private WeakReference<Context> mContextReference;

    public BMatrixDialog(Context context) {
        super(context, R.style.CustomDialog);
        mContextReference = new WeakReference<>(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //基础配置信息
        setContentView(R.layout.juzhen_dialog);
        // Touching outside does not close the grid; the close button or a tap on a game does.
        this.setCanceledOnTouchOutside(false);

        initView();
    }

    /**
     * 初始化界面
     */
    private void initView() {
        //初始化界面数据
        gridView = findViewById(R.id.juzhen_grid);
        juzhen_close_btn = findViewById(R.id.juzhen_close_btn);
        juzhen_close_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        // The adapter receives the same context the dialog was built with and the game list
        // fetched once, when the dialog is created.
        GridViewItemAdapter adapter = new GridViewItemAdapter(DataManager.getInstance().randomJuzhenData(), mContextReference.get());
        adapter.setOnJuzhenItemOnClickListener(new GridViewItemAdapter.JuzhenItemOnclickListener() {

            @Override
            public void itemClick(String id) {
                // An empty or null id skips both branches but still reaches the dismiss at the
                // end.
                if (!TextUtils.isEmpty(id)) {
                    if (PersistenceData.getInstance().checkIsGameFree(id)) {
                        GameManager gameManager = new GameManager(mContextReference.get(), id);
                        gameManager.setGameHistory(id);
                        gameManager.runGame();
                    } else {
                        // Only an Activity host can open the mall. The callback ignores every
                        // result, so nothing here depends on the mall's outcome.
                        if (mContextReference.get() instanceof Activity) {
                            BaseActivity context = (BaseActivity) mContextReference.get();
                            context.openMallWithDialog(new CompletionHandler<Integer>() {
                                @Override
                                public void complete() {
                                }

                                @Override
                                public void complete(Integer retValue) {
                                }

                                @Override
                                public void setProgressData(Integer value) {
                                }
                            });
                        }
                    }
                }
                // Runs for every tap, including empty ids and locked games, so the grid closes
                // once a game or the mall has been started.
                BMatrixDialog.this.dismiss();
            }
        });
        gridView.setAdapter(adapter);
    }
}
