/*
 * Shows each element of a CommentEntity as a row with the author's nickname, date, text and a star
 * rating taken from its score. Rows are recycled through a ViewHolder stored as the view tag, so
 * each getView call only looks up the item and fills in the four views.
 */
package com.zentezo.baicaibang.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.zentezo.baicaibang.R;
import com.zentezo.baicaibang.entity.CommentEntity;

public class CommentAdapter extends BaseAdapter {

    private Activity activity;
    private CommentEntity data;

    public CommentAdapter(Activity activity, CommentEntity data) {
        this.activity = activity;
        this.data = data;
    }

    @Override
    public int getCount() {
        return data.getElements().size();
    }

    @Override
    public CommentEntity.Elements getItem(int position) {
        return data.getElements().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    class ViewHolder {
        TextView Hname;
        TextView Htime;
        TextView Hconts;
        RatingBar Hratingbar;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflates a row and looks up its four views only when the list has no row to recycle.
        if(convertView==null){
            holder=new ViewHolder();
            convertView=View.inflate(activity,R.layout.adapter_commentitem,null);
            //初始化控件
            holder.Hname= (TextView) convertView.findViewById(R.id.name);
            holder.Htime= (TextView) convertView.findViewById(R.id.time);
            holder.Hconts= (TextView) convertView.findViewById(R.id.conts);
            holder.Hratingbar= (RatingBar) convertView.findViewById(R.id.productscore);
            convertView.setTag(holder);
        }else{
            holder= (ViewHolder) convertView.getTag();
        }
        CommentEntity.Elements entity=getItem(position);
        holder.Hname.setText(entity.getNickname());
        holder.Htime.setText(entity.getDate());
        holder.Hconts.setText(entity.getContents());
        // Float.valueOf turns the score into the float that RatingBar needs; e.g. a score of 4
        // sets a rating of 4.0.
        holder.Hratingbar.setRating(Float.valueOf(entity.getScore()));
        return convertView;
    }
}
