/*
 * Shows a product list where each row has a square image of the size given to the constructor,
 * plus the name, unit, selling price and, when the product is discounted, the regular price struck
 * through. The selling price is the current price when it is set and the regular price otherwise.
 */
package com.zentezo.baicaibang.adapter;

import android.app.Activity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.zentezo.baicaibang.R;
import com.zentezo.baicaibang.entity.ProductEntity;

/**
 * 商品列表Adapter
 * 
 */
public class ProductAdapter extends BaseAdapter {
	private Activity activity;
	private ProductEntity data;
	/**
	 * Width and height for the product image, applied once when a row is inflated.
	 */
	private int picsize;

	public ProductAdapter(Activity activity, ProductEntity data, int imgsize) {
		this.activity = activity;
		this.data = data;
		this.picsize = imgsize;
	}

	@Override
	public int getCount() {
		return data.getElements().size();
	}

	@Override
	public ProductEntity.Elements getItem(int position) {
		return data.getElements().get(position);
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
			convertView = View.inflate(activity, R.layout.adapter_productlist,
					null);
			holder.Hname = (TextView) convertView.findViewById(R.id.name);
			holder.Hprice = (TextView) convertView.findViewById(R.id.price);
			holder.Holdprice = (TextView) convertView.findViewById(R.id.oldprice);
			holder.Hspec = (TextView) convertView.findViewById(R.id.tv_spec);
			holder.Hpic = (ImageView) convertView.findViewById(R.id.pic);
			// Sizing happens only on inflate; recycled rows keep the size already set, so every
			// row shares picsize.
			ViewGroup.LayoutParams layoutParams = holder.Hpic.getLayoutParams();
			layoutParams.width = picsize;
			layoutParams.height = picsize;
			holder.Hpic.setLayoutParams(layoutParams);// 重新设置宽高
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ProductEntity.Elements items = getItem(position);
		// The blank background shows while the image loads and stays if loading fails, so a
		// recycled row does not keep showing the previous product's picture.
		BitmapUtils utils = new BitmapUtils(activity);// 图片加载
		utils.configDefaultLoadingImage(R.drawable.ic_blank_background);
		utils.configDefaultLoadFailedImage(R.drawable.ic_blank_background);
		utils.display(holder.Hpic, items.getIconimgurl());
		holder.Hname.setText(items.getName());
		String currentprice = items.getCurrentprice();
		// An empty current price falls back to the regular price; current "" with price "9.9"
		// shows "￥9.9".
		holder.Hprice
				.setText(String.format("￥%s",
						TextUtils.isEmpty(currentprice) ? items.getPrice()
								: currentprice));
		holder.Hspec.setText(items.getUnit());
		String price = items.getPrice();
		// The struck-through regular price shows only when both prices are non-empty and differ.
		// For example, current "8.8" and price "9.9" show ￥8.8 with " ￥9.9 " struck through.
		if (!TextUtils.isEmpty(currentprice) && !TextUtils.isEmpty(price)
				&& !TextUtils.equals(currentprice, price)) {
			SpannableString msp = new SpannableString(String.format(" ￥%s ",
					price));
			msp.setSpan(new StrikethroughSpan(), 0, msp.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			holder.Holdprice.setText(msp);
		} else {
			// Clearing is needed because a recycled row may still hold another product's
			// struck-through price.
			holder.Holdprice.setText("");
		}
		return convertView;
	}

	class ViewHolder {
		TextView Hname, Holdprice, Hprice;
		TextView Hspec;// 规格
		ImageView Hpic;// 图片
	}
}
