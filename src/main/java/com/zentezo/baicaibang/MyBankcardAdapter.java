/*
 * Supplies a fixed two-row list, a bound-card row followed by a final add-card row, each inflated
 * from its own layout. Rows carry no data: getView inflates a layout when no view is recycled and
 * caches its child views in a ViewHolder tag.
 */
package com.zentezo.baicaibang;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public class MyBankcardAdapter extends BaseAdapter {
	private static final int BANDCAR = 1; // 已绑定了银行卡
	private static final int ADD = 2; // 添加银行卡
	private Context context;
	private LayoutInflater inflater;

	public MyBankcardAdapter(Context context) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// The count is fixed, and getItemViewType treats the last position, here 1, as the add
		// row.
		return 2;
	}

	@Override
	public int getViewTypeCount() {
		// ListView needs each getItemViewType result to lie between 0 and this count minus one;
		// the values 1 and 2 both fit.
		return 3;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int viewType = getItemViewType(position);
		// ListView recycles views per type, so a view inflated for one row type is not handed back
		// for the other.
		if (convertView == null) {
			ViewHolder Holder = new ViewHolder();
			convertView = createViewByMessage(position);
			Holder.Hlogo = (ImageView) convertView.findViewById(R.id.iv_logo);
			Holder.Hname = (TextView) convertView.findViewById(R.id.name);
			// Only the bound-card layout has the type and card number views.
			if (viewType == BANDCAR) {
				Holder.Htype = (TextView) convertView.findViewById(R.id.tv_type);
				Holder.Hnumber = (TextView) convertView.findViewById(R.id.tv_card);
			}
			convertView.setTag(Holder);
		} else {
			ViewHolder Holder = (ViewHolder) convertView.getTag();
		}
		
		return convertView;
	}
	
	/**
	 * 设置item的布局
	 */
	@Override
	public int getItemViewType(int position) {
		// Example: with a count of 2, position 1 returns ADD and position 0 returns BANDCAR.
		if (position == getCount() - 1) {
			return ADD;
		} else {
			return BANDCAR;
		}
	}
	
	class ViewHolder {
		ImageView Hlogo;// 银行卡的标志
		TextView Hname;// 银行类型名字
		TextView Htype;
		TextView Hnumber;//银行卡的卡号
	}

	private View createViewByMessage(int position) {
		View view = null;
		int itemViewType = getItemViewType(position);
		switch (itemViewType) {
		case BANDCAR:
			view = inflater.inflate(R.layout.adapter_mybankcard_item, null);
			break;
		case ADD:
			view = inflater.inflate(R.layout.adapter_addbankcard_item, null);
			break;
		}
		return view;
	}
}
