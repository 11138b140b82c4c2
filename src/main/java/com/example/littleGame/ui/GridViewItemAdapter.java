/*
 * Turns a list of GameInfo into grid cells showing an icon, a name and a lock overlay. Tapping a
 * cell's icon passes the game's id to the listener set through setOnJuzhenItemOnClickListener,
 * which BMatrixDialog uses to launch a game or open the mall.
 */
package com.example.littleGame.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.example.littleGame.model.GameInfo;
import com.example.littleGame.model.PersistenceData;
import com.yywl.Bunnytown.R;

import java.lang.ref.WeakReference;
import java.util.List;

class GridViewItemAdapter extends BaseAdapter {

    private List<GameInfo> mList;
    private JuzhenItemOnclickListener mListener;
    private WeakReference<Context> mContextReference;

    public GridViewItemAdapter(List<GameInfo> pList, Context pContext) {
        this.mList = pList;
        this.mContextReference = new WeakReference<>(pContext);
    }

    @Override
    public int getCount() {
        // mList must be non-null, and its size is the number of cells.
        return mList.size();
    }

    @Override
    public Object getItem(int i) {
        return mList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position also serves as the item id.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A new cell is inflated on every call; the recycled view argument is overwritten, not
        // reused.
        view = LayoutInflater.from(mContextReference.get()).inflate(R.layout.juzhen_item, viewGroup, false);
        ImageView itme_icon = view.findViewById(R.id.itme_icon);
        TextView item_name = view.findViewById(R.id.text1);
        ImageView item_lock = view.findViewById(R.id.item_lock);
        GameInfo data = (GameInfo) this.getItem(i);
        showImage(data.getImgurl(), itme_icon);
        item_name.setText(data.getName());
        // The lock shows only for games that PersistenceData does not report as free, the same
        // check BMatrixDialog applies on a tap.
        item_lock.setVisibility(PersistenceData.getInstance().checkIsGameFree(data.getId()) ? View.INVISIBLE : View.VISIBLE);
        itme_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener must be set before any icon is tapped; the id comes from the
                // GameInfo captured for this position.
                mListener.itemClick(data.getId());
            }
        });
        return view;
    }

    private void showImage(String uri, ImageView view) {
        // Glide loads the icon from the URL into the ImageView asynchronously, tied to the context
        // held here.
        Glide.with(mContextReference.get()).load(uri).into(view);
    }

    public void setOnJuzhenItemOnClickListener(JuzhenItemOnclickListener pListener) {
        this.mListener = pListener;
    }

    interface JuzhenItemOnclickListener {
        void itemClick(String pId);
    }
}
