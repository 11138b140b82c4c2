/*
 * Builds one drawer entry from the item layout: an icon, a lock overlay and an optional name
 * label. setNavigateData reads id, name and imgurl from a map and shows the lock when the game is
 * not free. It then loads the icon from a cached PNG, downloading the file first if it is missing.
 * The icon stays invisible until decoding has been posted to the UI thread.
 */
package com.example.littleGame.ui.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.littleGame.model.PersistenceData;
import com.example.littleGame.utils.Downloader;
import com.example.littleGame.utils.FileInner;
import com.yywl.Bunnytown.R;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.Map;

import wendu.dsbridge.CompletionHandler;

public class Item extends RelativeLayout {

    private WeakReference<Context> mContextReference;
    ImageView imgLock;
    TextView textView;
    boolean isShowText = false;
    private ImageView imageView;
    private Map<String, String> navigateData;

    public Item(Context context) {
        super(context);

        mContextReference = new WeakReference<>(context);
        LayoutInflater.from(context).inflate(R.layout.item, this, true);
        imageView = findViewById(R.id.item_icon);
        imgLock = findViewById(R.id.item_lock);
        textView = findViewById(R.id.text);
    }

    /**
     * Must be called before setNavigateData, which fills the label only when this flag is true.
     */
    public void setTextVisible(boolean isVisibe) {
        isShowText = isVisibe;
        textView.setVisibility(isVisibe ? VISIBLE : GONE);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    /**
     * 设置导航数据
     *
     * @param data
     */
    public void setNavigateData(Map<String, String> data) {
        imageView.setVisibility(INVISIBLE);
        this.navigateData = data;
        String imgurl = this.navigateData.get("imgurl");
        String id = this.navigateData.get("id");
        String name = this.navigateData.get("name");

        boolean isFree = PersistenceData.getInstance().checkIsGameFree(id);
        imgLock.setVisibility(isFree ? INVISIBLE : VISIBLE);

        if (isShowText) {
            textView.setText(name);
        }


        // Icons are cached per game id under the app's files directory, so id 12 maps to
        // files/jzs/12.png.
        String path = mContextReference.get().getFilesDir().getPath() + "/jzs/" + id + ".png";
        if (!FileInner.Exists(path)) {

            CompletionHandler<String> handler = new CompletionHandler<String>() {
                @Override
                public void complete(String retValue) {
                    // A null result leaves the icon hidden.
                    if (retValue != null) {
                        setIcon(path);
                    }
                }

                @Override
                public void complete() {

                }

                @Override
                public void setProgressData(String value) {

                }
            };


            Downloader.addLoadTask(
                    path,
                    imgurl,
                    handler,
                    false);
        } else {
            setIcon(path);
        }
    }

    /**
     * 设置图片
     *
     * @param path 文件路径
     */
    private void setIcon(String path) {
        try {
            // The stream is opened on the calling thread, which may be the download callback's
            // thread. Decoding and closing happen on the UI thread, so the context must be an
            // Activity. If the file cannot be opened, the exception is printed and the icon stays
            // hidden.
            InputStream is = new FileInputStream(path);
            ((Activity) mContextReference.get()).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    imageView.setImageBitmap(BitmapFactory.decodeStream(is));
                    imageView.setVisibility(VISIBLE);
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


}
