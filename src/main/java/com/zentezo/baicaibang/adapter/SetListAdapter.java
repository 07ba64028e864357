/*
 * Supplies the settings menu from five fixed labels, each drawn in the shared text-row layout. The
 * item id is the row index.
 */
package com.zentezo.baicaibang.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zentezo.baicaibang.R;

/**
 * 设置列表
 */
public class SetListAdapter extends BaseAdapter {

    /**
     * Row positions follow this order, e.g. position 1 is the clear-cache entry. Reordering the
     * array shifts every index.
     */
    private String[] names = {"关于我们", "清空缓存", "版本更新", "推荐好友", "意见反馈"};
    private Activity activity;

    public SetListAdapter(Activity activity) {
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return names.length;
    }

    @Override
    public String getItem(int position) {
        return names[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    class ViewHolder {
        TextView Hname;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflates only when no recycled view is given, and otherwise reuses the holder from the
        // tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(activity, R.layout.adapter_textitem, null);
            holder.Hname = (TextView) convertView.findViewById(R.id.tv_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Reads the label from the array directly, the same way getItem does.
        holder.Hname.setText(names[position]);
        return convertView;
    }
}
