/*
 * Lists two fixed payment options and marks one as selected, keeping the chosen index inside the
 * adapter. Callers set the index with Setpayposition and read it back with Getpayposition.
 */
package com.zentezo.baicaibang.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentezo.baicaibang.R;

public class PaywayAdapter extends BaseAdapter {
	/**
	 * Parallel to names, so index 0 is the first icon and label and index 1 the second; getCount
	 * uses names.length, so both arrays have to keep the same length.
	 */
	private int[] picarry = { R.drawable.ic_puy_zfb, R.drawable.ic_puy_weixin };
	private String[] names = { "支付宝", "微信支付" };
	private Activity activity;
	/**
	 * Selected index, 0 until set; getView reads it as this.position because its parameter has the
	 * same name.
	 */
	private int position = 0;

	public PaywayAdapter(Activity activity) {
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return names.length;
	}

	@Override
	public Object getItem(int position) {
		// Items carry no data object, so the selection is read through Getpayposition instead.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(activity, R.layout.adapter_payway, null);
			holder.Hname = (TextView) convertView.findViewById(R.id.tx_name);
			holder.Hicon = (ImageView) convertView.findViewById(R.id.img_icon);
			holder.Hselect = (ImageView) convertView
					.findViewById(R.id.img_isselect);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.Hname.setText(names[position]);
		holder.Hicon.setImageResource(picarry[position]);
		if (this.position == position) {
			holder.Hselect.setImageResource(R.drawable.ic_adresslist_yes);
		} else {
			holder.Hselect.setImageResource(R.drawable.ic_adresslist_no);
		}

		return convertView;
	}

	public void Setpayposition(int index) {
		// Does not refresh the list; call notifyDataSetChanged afterwards so the check icons move.
		position = index;
	}

	public int Getpayposition() {
		return position;
	}

	class ViewHolder {
		TextView Hname;
		ImageView Hicon, Hselect;
	}
}
