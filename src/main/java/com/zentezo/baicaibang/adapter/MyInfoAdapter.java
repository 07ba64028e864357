/*
 * Supplies a fixed menu of eight entries for the member's profile screen, each a label with an
 * icon; names and pic are parallel arrays indexed by row position.
 */
package com.zentezo.baicaibang.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentezo.baicaibang.R;

public class MyInfoAdapter extends BaseAdapter {

	/**
	 * getCount uses names.length, so pic must hold at least as many entries in the same order, or
	 * getView throws or shows the wrong icon.
	 */
	private String[] names = { "我的订单", "收藏的商品", "我的收货地址", "领取优惠券", "我的优惠券", "我的积分", "客服", "设置" };
	private int[] pic = { R.drawable.icon_myinfo_order, R.drawable.ic_myinfo_collection, R.drawable.ic_myinfo_address,
			R.drawable.ic_myinfo_coupons_receive, R.drawable.ic_myinfo_coupons, R.drawable.ic_myinfo_bill,
			R.drawable.icon_myinfo_contact, R.drawable.ic_myinfo_setup };
	private Activity activity;

	public MyInfoAdapter(Activity activity) {
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return names.length;
	}

	@Override
	public String getItem(int position) {
		return names[position];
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
			convertView = View.inflate(activity, R.layout.adapter_myinfo_itemlayout, null);
			holder.Hpic = (ImageView) convertView.findViewById(R.id.iv_icon);
			holder.Hname = (TextView) convertView.findViewById(R.id.tx_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Label and icon are both set on every bind because recycled rows still hold the previous
		// entry's values.
		holder.Hname.setText(names[position]);
		holder.Hpic.setImageResource(pic[position]);
		return convertView;
	}

	class ViewHolder {
		ImageView Hpic;
		TextView Hname;
	}
}
