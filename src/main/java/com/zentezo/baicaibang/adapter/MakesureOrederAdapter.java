/*
 * Shows the items of an order being confirmed as a list, with one row per shopping cart element
 * giving its image, name, current price and buy count. Rows are inflated once and reused through a
 * ViewHolder. Each bind rewrites all four views from the element at that position, so a recycled
 * row keeps nothing from its previous item.
 */
package com.zentezo.baicaibang.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.zentezo.baicaibang.R;
import com.zentezo.baicaibang.entity.ShoppingCarListEntity;

import java.util.List;

public class MakesureOrederAdapter extends BaseAdapter {
    private List<ShoppingCarListEntity.Elements> data;
    private Context context;

    public MakesureOrederAdapter(Context context, List<ShoppingCarListEntity.Elements> data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public ShoppingCarListEntity.Elements getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A view is inflated and its four children are looked up only when the list has no view to
        // recycle.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.adapter_makesureorederitem, null);
            holder.Himg = (ImageView) convertView.findViewById(R.id.img);
            holder.Hname = (TextView) convertView.findViewById(R.id.name);
            holder.Hprice = (TextView) convertView.findViewById(R.id.price);
            holder.Hpuycount = (TextView) convertView.findViewById(R.id.puycount);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ShoppingCarListEntity.Elements item = data.get(position);
        holder.Hname.setText(item.getName());
        // The price gets a leading currency sign and the count a leading multiplication sign, with
        // each value inserted unchanged through %s.
        holder.Hprice.setText(String.format("￥%s", item.getCurrentprice()));
        holder.Hpuycount.setText(String.format("×%s", item.getBuycount()));

        BitmapUtils bitmapUtils = new BitmapUtils(context);
        bitmapUtils.display(holder.Himg, item.getIconimgurl());
        return convertView;
    }

    class ViewHolder {
        ImageView Himg;
        TextView Hname;
        TextView Hprice;
        TextView Hpuycount;
    }
}
