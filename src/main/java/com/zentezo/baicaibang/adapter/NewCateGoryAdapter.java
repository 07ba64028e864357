/*
 * Lists categories as rows with a name and a logo, and highlights one selected row. Setcurrent
 * stores the selected position, and getView compares each row against it to choose the highlight
 * or normal colours.
 */
package com.zentezo.baicaibang.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.zentezo.baicaibang.R;
import com.zentezo.baicaibang.entity.CategoryEntity;
import com.zentezo.baicaibang.entity.CategoryEntity.Elements;

public class NewCateGoryAdapter extends BaseAdapter {

	private CategoryEntity data;
	private Context context;
	/**
	 * Starts at 0, so the first category is highlighted before any selection is made.
	 */
	private int currentposition = 0;

	public NewCateGoryAdapter(Context context, CategoryEntity data) {
		this.context = context;
		this.data = data;
	}

	@Override
	public int getCount() {
		return data.getElements().size();
	}

	@Override
	public Elements getItem(int arg0) {
		return data.getElements().get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.adapter_newcategory_item, null);
			holder.Hname = (TextView) convertView.findViewById(R.id.tv_name);
			holder.Hlogo = (ImageView) convertView.findViewById(R.id.iv_logo);
			holder.Hgroup = (LinearLayout) convertView.findViewById(R.id.ll_group);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Elements item = getItem(position);
		// The selected row gets green text on white and the others grey text on light grey; both
		// colours are reset on every bind because rows are recycled.
		if (currentposition == position) {
			holder.Hname.setTextColor(Color.parseColor("#23AD37"));
			holder.Hgroup.setBackgroundColor(Color.parseColor("#FFFFFF"));
		} else {
			holder.Hname.setTextColor(Color.parseColor("#666666"));
			holder.Hgroup.setBackgroundColor(Color.parseColor("#F3F4F3"));
		}
		holder.Hname.setText(item.getName());
		// The logo loads from getImgurl through a new BitmapUtils created on each bind.
		new BitmapUtils(context).display(holder.Hlogo, item.getImgurl());
		return convertView;
	}

	/**
	 * Only stores the position; the caller must call notifyDataSetChanged for the list to redraw
	 * with the new highlight.
	 */
	public void Setcurrent(int current) {
		currentposition = current;
	}

	class ViewHolder {
		TextView Hname;
		ImageView Hlogo;
		LinearLayout Hgroup;
	}
}
