/*
 * Shows each product line of one order as a row with its image, name, price and quantity, reading
 * directly from the supplied list by position.
 */
package com.zentezo.baicaibang.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.zentezo.baicaibang.R;
import com.zentezo.baicaibang.entity.OrderListEntity;

import java.util.List;

public class OrderDetailsInfoAdapter extends BaseAdapter {
	private Activity activity;
	private List<OrderListEntity.Details> data;

	public OrderDetailsInfoAdapter(Activity activity, List<OrderListEntity.Details> data) {
		this.activity = activity;
		// The list is kept by reference, so later changes to it appear once notifyDataSetChanged
		// is called.
		this.data = data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public OrderListEntity.Details getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Child views are looked up once per inflated row and cached in the holder tag; recycled
		// rows skip the lookups.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(activity,
					R.layout.adapter_orderdetailsinfoitem, null);
			holder.Himg = (ImageView) convertView.findViewById(R.id.img);
			holder.Hname = (TextView) convertView.findViewById(R.id.name);
			holder.Hprice = (TextView) convertView.findViewById(R.id.price);
			holder.Hpuycount = (TextView) convertView
					.findViewById(R.id.puycount);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		OrderListEntity.Details item = data.get(position);
		// A new BitmapUtils is built on every bind to load the icon URL into the row's image.
		BitmapUtils bitmapUtils = new BitmapUtils(activity);
		bitmapUtils.display(holder.Himg, item.getIconimgurl());
		holder.Hname.setText(item.getName());
		// For price "12.5" and buy count 3, the row reads "￥12.5" and "×3".
		holder.Hprice.setText(String.format("￥%s", item.getPrice()));
		holder.Hpuycount.setText(String.format("×%s", item.getBuycount()));

		return convertView;
	}

	class ViewHolder {
		ImageView Himg;
		TextView Hname, Hprice, Hpuycount;
	}
}
