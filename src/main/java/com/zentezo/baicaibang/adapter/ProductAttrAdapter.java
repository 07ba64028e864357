/*
 * Shows a product's attributes as name and value rows from a list of ProductDetailsEntity.Attr. A
 * ViewHolder caches both text views for each row.
 */
package com.zentezo.baicaibang.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zentezo.baicaibang.R;
import com.zentezo.baicaibang.entity.ProductDetailsEntity;

import java.util.List;

/**
 * 商品参数
 */
public class ProductAttrAdapter extends BaseAdapter {
    private Activity activity;
    private List<ProductDetailsEntity.Attr> data;

    /**
     * The list is kept by reference, so a null list throws in getCount. Later changes to the list
     * appear after notifyDataSetChanged.
     */
    public ProductAttrAdapter(Activity activity, List<ProductDetailsEntity.Attr> data) {
        this.activity = activity;
        this.data = data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public ProductDetailsEntity.Attr getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    class ViewHolder {
        TextView Hname;
        TextView Hvalue;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled row keeps its holder in the tag, so only fresh rows pay for inflation and
        // view lookups.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(activity, R.layout.adapter_productattritem, null);
            holder.Hname = (TextView) convertView.findViewById(R.id.tv_name);
            holder.Hvalue = (TextView) convertView.findViewById(R.id.tv_value);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Both texts are set on every call, so a recycled row never shows a previous attribute.
        ProductDetailsEntity.Attr item = getItem(position);
        holder.Hname.setText(item.getName());
        holder.Hvalue.setText(item.getValue());
        return convertView;
    }
}
