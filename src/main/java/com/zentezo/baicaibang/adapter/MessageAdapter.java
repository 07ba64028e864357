/*
 * Lists messages from a MessageEntity, showing each element's date, text and sender in one row.
 * getCount, getItem and getView all read the entity's element list on every call. Rows are reused
 * through a ViewHolder whose three text views are looked up once per inflated view.
 */
package com.zentezo.baicaibang.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zentezo.baicaibang.R;
import com.zentezo.baicaibang.entity.MessageEntity;

public class MessageAdapter extends BaseAdapter {
    private MessageEntity data;
    private Activity activity;

    public MessageAdapter(Activity activity, MessageEntity data) {
        this.data = data;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return data.getElements().size();
    }

    @Override
    public MessageEntity.Elements getItem(int position) {
        return data.getElements().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Only a fresh inflation looks up the text views, and recycled rows get them back from the
        // tag. All three views are rewritten below, so no old text remains.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(activity, R.layout.adapter_messageitem, null);
            holder.Htime = (TextView) convertView.findViewById(R.id.time);
            holder.Hcont = (TextView) convertView.findViewById(R.id.conts);
            holder.Hname=(TextView)convertView.findViewById(R.id.name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        MessageEntity.Elements item = data.getElements().get(position);
        holder.Htime.setText(item.getDate());
        holder.Hcont.setText(item.getMsg());
        holder.Hname.setText(item.getSender());

        return convertView;
    }

    class ViewHolder {
        TextView Htime;
        TextView Hcont;
        TextView Hname;

    }
}
