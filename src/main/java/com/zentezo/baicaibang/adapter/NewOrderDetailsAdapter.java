/*
 * Shows the product lines of one order, taking each Details element from an OrderDetailsEntity and
 * binding image, name, unit price and quantity into a reused row.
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
import com.zentezo.baicaibang.entity.OrderDetailsEntity;
import com.zentezo.baicaibang.entity.OrderListEntity.Details;

public class NewOrderDetailsAdapter extends BaseAdapter {

	private Activity activity;
	private OrderDetailsEntity data;

	public NewOrderDetailsAdapter(Activity activity, OrderDetailsEntity data) {
		this.activity = activity;
		this.data = data;
	}

	@Override
	public int getCount() {
		// The row count follows getDetails, so the entity's details list must be non-null before
		// the adapter is attached.
		return data.getDetails().size();
	}

	@Override
	public Details getItem(int position) {
		// Items are of type OrderListEntity.Details even though the list comes from an
		// OrderDetailsEntity.
		return data.getDetails().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(activity, R.layout.adapter_orderproductitem, null);
			holder.Himg = (ImageView) convertView.findViewById(R.id.img);
			holder.Hname = (TextView) convertView.findViewById(R.id.name);
			holder.Hprice = (TextView) convertView.findViewById(R.id.price);
			holder.Hpuycount = (TextView) convertView.findViewById(R.id.puycount);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Details item = getItem(position);
		new BitmapUtils(activity).display(holder.Himg, item.getIconimgurl());
		holder.Hname.setText(item.getName());
		// Price is prefixed with ￥ and quantity with ×, e.g. a buycount of 3 shows "×3".
		holder.Hprice.setText(String.format("￥%s", item.getPrice()));
		holder.Hpuycount.setText(String.format("×%s", item.getBuycount()));
		return convertView;
	}

	class ViewHolder {
		ImageView Himg;
		TextView Hname;
		TextView Hprice;
		TextView Hpuycount;
	}
}
