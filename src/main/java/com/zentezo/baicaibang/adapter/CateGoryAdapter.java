/*
 * Shows each element of a CategoryEntity as one text row and picks out the row whose index equals
 * current with the highlight text colour. The level given at construction chooses the styling:
 * level 1 changes only the text colour, and level 2 also paints a row background. Setcurrent only
 * moves the highlight index, so the list has to be redrawn afterwards before the new row shows as
 * selected.
 */
package com.zentezo.baicaibang.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zentezo.baicaibang.R;
import com.zentezo.baicaibang.entity.CategoryEntity;

public class CateGoryAdapter extends BaseAdapter {

    private Activity activity;
    private CategoryEntity data;
    /**
     * Styling mode read in every getView; only 1 and 2 are handled, and for any other value no
     * colour is set at all.
     */
    private int level=0;
    /**
     * Index of the highlighted row; it starts at the first row.
     */
    private int current=0;

    public CateGoryAdapter(Activity activity, CategoryEntity data,int level) {
        this.activity = activity;
        this.data=data;
        this.level=level;
    }

    @Override
    public int getCount() {
        return data.getElements().size();
    }

    @Override
    public CategoryEntity.Elements getItem(int position) {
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
        // A row is inflated only when the list has none to recycle; its holder is stored as the
        // view tag so reused rows skip the findViewById lookup.
        if(convertView==null){
            holder=new ViewHolder();
            convertView=View.inflate(activity,R.layout.adapter_categoryitem,null);
            //初始化控件
            holder.Hname= (TextView) convertView.findViewById(R.id.name);
            convertView.setTag(holder);
        }else{
            holder= (ViewHolder) convertView.getTag();
        }
        CategoryEntity.Elements entity=getItem(position);
        holder.Hname.setText(entity.getName());
        // Each level sets the same properties on both the selected and unselected paths because a
        // recycled row keeps the colours of its old position; e.g. at level 2 with current 0, a
        // row reused from position 0 for position 3 gets its background reset.
        if(current==position&&level==1){
            holder.Hname.setTextColor(Color.parseColor("#4FB85C"));
        }else if(current==position&&level==2){
            holder.Hname.setTextColor(Color.parseColor("#4FB85C"));
            holder.Hname.setBackgroundColor(Color.parseColor("#FFFFFF"));
        }else{
            if(level==1){
                holder.Hname.setTextColor(Color.parseColor("#5E6264"));
            }else if(level==2){
                holder.Hname.setTextColor(Color.parseColor("#5E6264"));
                holder.Hname.setBackgroundColor(Color.parseColor("#F3F4F3"));
            }
        }
        return convertView;
    }

    /**
     * Stores the index without calling notifyDataSetChanged.
     */
    public void Setcurrent(int pos){
        current = pos;
    }
}
