/*
 * Shows each element of a CategoryEntity as a grid or list cell with a rounded image loaded from
 * its image URL and its name below. Rows are recycled through a ViewHolder kept in the view tag,
 * and every getView call creates a BitmapUtils to load that cell's picture.
 */
package com.zentezo.baicaibang.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.zentezo.baicaibang.R;
import com.zentezo.baicaibang.entity.CategoryEntity;
import com.zentezo.baicaibang.view.XCRoundImageViewByXfermode;

public class HomeCategoryAdapter extends BaseAdapter {
    private Activity activity;
    private CategoryEntity data;

    public HomeCategoryAdapter(Activity activity, CategoryEntity data) {
        this.activity = activity;
        this.data = data;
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
        XCRoundImageViewByXfermode Hpic;
        TextView Hname;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflates the cell and caches its two views only when there is no row to reuse.
        if(convertView==null){
            holder=new ViewHolder();
            convertView=View.inflate(activity,R.layout.adapter_home_categoryitem,null);
            //初始化控件
            holder.Hpic= (XCRoundImageViewByXfermode) convertView.findViewById(R.id.iv_icon);
            holder.Hname= (TextView) convertView.findViewById(R.id.tx_name);
            convertView.setTag(holder);
        }else{
            holder= (ViewHolder) convertView.getTag();
        }
        CategoryEntity.Elements entity=getItem(position);
        //设置图片
        BitmapUtils bitmapUtils=new BitmapUtils(activity);
        // The same blank background is shown while the image loads and if loading fails, so a cell
        // never keeps a recycled row's old picture.
        bitmapUtils.configDefaultLoadingImage(R.drawable.ic_blank_background);
        bitmapUtils.configDefaultLoadFailedImage(R.drawable.ic_blank_background);
        // Loading runs asynchronously, and the result is placed in the view passed here when it
        // arrives.
        bitmapUtils.display(holder.Hpic,entity.getImgurl());
        //设置名字
        holder.Hname.setText(entity.getName());
        return convertView;
    }
}
