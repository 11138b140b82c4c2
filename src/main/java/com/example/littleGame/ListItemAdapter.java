/*
 * Shows each string of a list as a row with a text and a button, and passes the row's string to an
 * optional listener when that button is tapped. The list is read on every getCount, getItem and
 * getView call, so setList takes effect on the next refresh.
 */
package com.example.littleGame;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.yywl.Bunnytown.R;

import java.util.List;

class ListItemAdapter extends BaseAdapter {
    private List<String> mList;
    private Context mContext;
    public ListItemAdapter(List<String> list , Context context){
        this.mList = list;
        this.mContext = context;
    }

    /**
     * Swaps the backing list without notifying the view; the caller must call notifyDataSetChanged
     * for the rows to update.
     */
    public void setList(List<String> list){
        mList = list;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, so ids change whenever items move.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated on every call and convertView is ignored.
        View v = LayoutInflater.from(mContext).inflate(R.layout.list_item,parent,false);
        TextView textView = v.findViewById(R.id.text1);
        // Captured so the click listener reports the string this row was bound to.
        final String textstr = mList.get(position);
        textView.setText(textstr);
        Button button = v.findViewById(R.id.btn);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // Taps are ignored until a listener is set.
               if(mListener != null)
                   mListener.itemClick(textstr);
            }
        });
        return v;
    }

    interface InnerItemOnclickListener{
        void itemClick(String s);
    }

    private InnerItemOnclickListener mListener;
    public void setOnInnerItemOnClickListener(InnerItemOnclickListener listener){
        this.mListener = listener;
    }


}
