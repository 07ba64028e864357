/*
 * Feeds a ListView with area names from an AreaEntity, one text row per element. Recycled rows are
 * reused through a ViewHolder stored in each row's tag.
 */
package com.zentezo.baicaibang.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zentezo.baicaibang.R;
import com.zentezo.baicaibang.entity.AreaEntity;

/**
 * 省、市、区列表
 */
public class AreaAdapter extends BaseAdapter {
    private Activity activity;
    private AreaEntity data;

    public AreaAdapter(Activity activity, AreaEntity data) {
        this.activity = activity;
        this.data = data;
    }

    @Override
    public int getCount() {
        // Count and items read the entity's list live, so the list must be non-null. Changes to it
        // appear after notifyDataSetChanged.
        return data.getElements().size();
    }

    @Override
    public AreaEntity.Elements getItem(int position) {
        return data.getElements().get(position);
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
        // A row is inflated only when no recycled view is offered. Otherwise the cached holder
        // avoids repeated findViewById lookups.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(activity, R.layout.adapter_textitem, null);
            holder.Hname = (TextView) convertView.findViewById(R.id.tv_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.Hname.setText(getItem(position).getName());
        return convertView;
    }
}
