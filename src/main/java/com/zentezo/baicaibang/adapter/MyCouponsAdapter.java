/*
 * Binds a member's coupons from a MyCouponsEntity into list rows showing price, name, validity
 * range and a status badge. The badge text and background depend only on typeid, which is the same
 * for every row, while the other fields come from each Coupons element.
 */
package com.zentezo.baicaibang.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zentezo.baicaibang.R;
import com.zentezo.baicaibang.entity.MyCouponsEntity;
import com.zentezo.baicaibang.entity.MyCouponsEntity.Coupons;

public class MyCouponsAdapter extends BaseAdapter {

	private Context context;
	private MyCouponsEntity data;
	/**
	 * Public and read on each bind, so changing it affects rows drawn afterwards; TextUtils.equals
	 * treats a null value as not matching "1".
	 */
	public String typeid;

	public MyCouponsAdapter(Context context, MyCouponsEntity data, String typeid) {
		this.context = context;
		this.data = data;
		this.typeid = typeid;
	}

	@Override
	public int getCount() {
		return data.getElements().size();
	}

	@Override
	public MyCouponsEntity.Coupons getItem(int position) {
		return data.getElements().get(position);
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
			convertView = View.inflate(context, R.layout.adapter_mycouponsitem, null);
			holder.Hprice = (TextView) convertView.findViewById(R.id.price);
			holder.Hcouponsname = (TextView) convertView.findViewById(R.id.couponsname);
			holder.Htime = (TextView) convertView.findViewById(R.id.time);
			holder.H_ll_status = (LinearLayout) convertView.findViewById(R.id.ll_status);
			holder.H_tx_status = (TextView) convertView.findViewById(R.id.tx_status);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Coupons item = getItem(position);
		// Both branches set text and background, since a recycled row may still carry the other
		// type's styling.
		if (TextUtils.equals(typeid, "1")) {
			holder.H_tx_status.setText("失效");
			holder.H_ll_status.setBackgroundResource(R.drawable.ic_coupons_green_background);
		} else {
			holder.H_tx_status.setText("使用");
			holder.H_ll_status.setBackgroundResource(R.drawable.ic_coupons_red_background);
		}
		holder.Hprice.setText(String.format("￥%s", item.getPrice()));
		holder.Hcouponsname.setText(item.getCouponName());
		// Validity shows as start and end joined by " - ", with the dates as the entity returns
		// them.
		holder.Htime.setText(String.format("%s - %s", item.getStartDate(), item.getEndingDate()));
		return convertView;
	}

	class ViewHolder {
		TextView Hprice;
		TextView Hcouponsname;
		TextView Hconditions;
		TextView Hlimit;
		TextView Htime;
		LinearLayout H_ll_status;
		TextView H_tx_status;
	}

}
