/*
 * Binds exchange records from a RecordEntity to list rows that show the name, the points value and
 * the date. A ViewHolder caches the three text views for each row.
 */
package com.zentezo.baicaibang.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zentezo.baicaibang.R;
import com.zentezo.baicaibang.entity.RecordEntity;

/**
 * 兑换记录
 */
public class ConvertRecordAdapter extends BaseAdapter {
    private Activity activity;
    private RecordEntity data;

    public ConvertRecordAdapter(Activity activity, RecordEntity data) {
        this.activity = activity;
        this.data = data;
    }

    @Override
    public int getCount() {
        // Size and items come straight from the entity's list, which the adapter holds by
        // reference.
        return data.getElements().size();
    }

    @Override
    public RecordEntity.Elements getItem(int position) {
        return data.getElements().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    class ViewHolder {
        TextView Hname;
        TextView Hintegral;
        TextView Hdate;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Views are inflated and looked up only for new rows. Recycled rows get their holder back
        // from the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(activity, R.layout.adapter_convertrecorditem, null);
            holder.Hname = (TextView) convertView.findViewById(R.id.tv_name);
            holder.Hintegral = (TextView) convertView.findViewById(R.id.tv_integral);
            holder.Hdate = (TextView) convertView.findViewById(R.id.tv_date);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        RecordEntity.Elements item = getItem(position);
        holder.Hname.setText(item.getName());
        // Points are shown with the 积分 suffix, e.g. 200 becomes 200积分. %s works whether
        // getIntegral returns a number or text.
        holder.Hintegral.setText(String.format("%s积分", item.getIntegral()));
        holder.Hdate.setText(item.getDate());
        return convertView;
    }
}
