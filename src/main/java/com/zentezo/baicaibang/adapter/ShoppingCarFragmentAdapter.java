/*
 * Shows the cart items of a ShoppingCarListEntity as rows with an image, name, price, quantity and
 * a selection checkbox, and lets the user change quantities or delete items. Listeners are
 * attached once per inflated row and read the current position from tags that getView refreshes.
 * Plus and minus send the new count through UpdateCount; minus at a count of 1 deletes the item
 * instead. After the server accepts a change, the element list is updated in place and the list is
 * redrawn. The host, which must be a MainActivity, then recomputes the price or shows the empty
 * cart.
 */
package com.zentezo.baicaibang.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.zentezo.baicaibang.MainActivity;
import com.zentezo.baicaibang.R;
import com.zentezo.baicaibang.entity.OnlyEntity;
import com.zentezo.baicaibang.entity.ShoppingCarListEntity;
import com.zentezo.baicaibang.utils.progressDialog;

public class ShoppingCarFragmentAdapter extends BaseAdapter
{

	/**
	 * Cast to MainActivity in the listeners and callbacks, so the adapter works only when hosted
	 * by that activity.
	 */
	private Activity activity;
	private ShoppingCarListEntity data;
	private String updateurl = "http://203.0.113.10:8099/json/user/shoppingcar/update.aspx";

	public ShoppingCarFragmentAdapter(Activity activity,
			ShoppingCarListEntity data)
	{
		super();
		this.activity = activity;
		this.data = data;
	}

	@Override
	public int getCount()
	{
		return data.getElements().size();
	}

	@Override
	public ShoppingCarListEntity.Elements getItem(int position)
	{
		return data.getElements().get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder;
		if (convertView == null)
		{
			holder = new ViewHolder();
			convertView = View.inflate(activity,
					R.layout.adapter_shoppingcarfragmentitem, null);
			holder.Himg = (ImageView) convertView.findViewById(R.id.img);
			holder.Himg_add = (ImageView) convertView.findViewById(R.id.img_add);
			holder.Himg_reduce = (ImageView) convertView.findViewById(R.id.img_reduce);
			holder.Hname = (TextView) convertView.findViewById(R.id.name);
			holder.Hprice = (TextView) convertView.findViewById(R.id.price);
			holder.Hbuycount = (TextView) convertView.findViewById(R.id.buycount);
			holder.Hcatename = (CheckBox) convertView.findViewById(R.id.catename);
			// Positions live in tags so the listeners created here still act on the right row
			// after the view is recycled.
			holder.Himg_add.setTag(position);
			holder.Himg_reduce.setTag(position);

			holder.Himg_add.setOnClickListener(new AddButton(holder));
			holder.Himg_reduce.setOnClickListener(new ReduceButton(holder));
			holder.Hcatename.setTag(position);
			holder.Hcatename.setOnClickListener(new Chooseproduct(holder));
			convertView.setTag(holder);
		}
		else
		{
			// A reused row keeps its listeners; only the tags move to the new position.
			holder = (ViewHolder) convertView.getTag();
			holder.Himg_add.setTag(position);
			holder.Himg_reduce.setTag(position);
			holder.Hcatename.setTag(position);
		}
		ShoppingCarListEntity.Elements item = getItem(position);
		// buycount is shown as given; the plus and minus handlers parse this text back with
		// parseInt, so it must hold an integer.
		holder.Hbuycount.setText(item.getBuycount());
		holder.Hcatename.setText(item.getCatename());
		holder.Hname.setText(item.getName());
		// Formats currentprice after a yen sign, so 12.5 becomes ￥12.5.
		holder.Hprice.setText(String.format("￥%s",
				item.getCurrentprice()));
		// BitmapUtils loads the icon URL into the ImageView.
		BitmapUtils getImg = new BitmapUtils(activity);
		getImg.display(holder.Himg, item.getIconimgurl());
		// The checked state is restored from the element on each bind, because a recycled checkbox
		// would otherwise keep the previous row's state.
		holder.Hcatename.setChecked(item.isIsselector());
		return convertView;
	}

	class ViewHolder
	{
		CheckBox Hcatename;
		ImageView Himg;
		TextView Hname;
		TextView Hprice;
		TextView Hbuycount;
		ImageView Himg_add;
		ImageView Himg_reduce;
	}

	/**
	 * Copies the checkbox state into the element after the click has toggled it, then has the host
	 * refresh the shopping price.
	 */
	class Chooseproduct implements View.OnClickListener
	{
		private ViewHolder holder;

		public Chooseproduct(ViewHolder holder)
		{
			super();
			this.holder = holder;
		}

		@Override
		public void onClick(View v)
		{
			int position = (Integer) holder.Hcatename.getTag();
			data.getElements().get(position)
					.setIsselector(holder.Hcatename.isChecked());
			MainActivity myact = (MainActivity) activity;
			myact.SetShoppingPrice();
		}
	}

	class ReduceButton implements View.OnClickListener
	{
		private ViewHolder holder;

		public ReduceButton(ViewHolder holder)
		{
			this.holder = holder;
		}

		@Override
		public void onClick(View v)
		{
			// The quantity comes from the displayed text, which getView keeps equal to the
			// element's buycount.
			int position = (Integer) holder.Himg_reduce.getTag();
			ShoppingCarListEntity.Elements item = getItem(position);
			
			// 取出初始数值
			int initvalues = Integer.parseInt(holder.Hbuycount.getText()
					.toString());

			// 判断所选品牌的初始数值大于1时,赋值并修改初始数
			if (initvalues > 1)
			{
				// For example, 3 becomes 2 and is sent; at 1 the item is deleted rather than sent
				// as 0.
				initvalues = initvalues - 1 ;
				UpdateCount(String.valueOf(item.getId()),
						String.valueOf(initvalues), holder, position);
			}
			else
			{
				// 执行删除功能
				DelectProduct(position);
			}
		}

		private String delecturl = "http://203.0.113.10:8099/json/user/shoppingcar/delete.aspx";

		/**
		 * Sends the item id with GET. On a nonzero res it removes the element, and if the list is
		 * then empty the host shows the empty cart instead of recomputing the price.
		 */
		private void DelectProduct(final int position)
		{
			ShoppingCarListEntity.Elements item = getItem(position);
			RequestParams params = new RequestParams();
			params.addQueryStringParameter("id", String.valueOf(item.getId()));
			HttpUtils sendRequest = new HttpUtils();
			sendRequest.send(HttpRequest.HttpMethod.GET, delecturl, params,
					new RequestCallBack<String>()
					{

						private progressDialog dialog;

						@Override
						public void onStart()
						{
							dialog = new progressDialog();
							dialog.ShowDialog(activity);
						}

						@Override
						public void onFailure(HttpException error, String msg)
						{
							Toast.makeText(activity, "操作失败，请重试！",
									Toast.LENGTH_SHORT).show();
							dialog.DisMiss();
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo)
						{
							dialog.DisMiss();
							OnlyEntity onlyentity = new Gson().fromJson(
									responseInfo.result, OnlyEntity.class);
							// A res of 0 means refused, so the server's msg is shown and nothing
							// changes locally.
							if (onlyentity.getRes() == 0)
							{
								Toast.makeText(activity, onlyentity.getMsg(),
										Toast.LENGTH_SHORT).show();
							}
							else
							{
								data.getElements().remove(position);
								ShoppingCarFragmentAdapter.this
										.notifyDataSetChanged();
								MainActivity myact = (MainActivity) activity;
								if (data.getElements().size() == 0)
								{
									myact.SetShoppingFragmentIsEnpty();
								}
								else
								{
									myact.SetShoppingPrice();
								}
							}
						}
					});

		}

	}

	class AddButton implements View.OnClickListener
	{
		private ViewHolder holder;

		public AddButton(ViewHolder holder)
		{
			this.holder = holder;
		}

		@Override
		public void onClick(View v)
		{
			int position = (Integer) holder.Himg_add.getTag();
			ShoppingCarListEntity.Elements item = getItem(position);
			// 取出初始数值
			int initvalues = Integer.parseInt(holder.Hbuycount.getText()
					.toString());

			// 判断所选品牌的初始数值小于99时,赋值并修改初始数
			if (initvalues < 99)
			{
				// The upper bound is 99: 98 becomes 99, and a tap at 99 does nothing.
				initvalues = initvalues + 1 ;
				UpdateCount(String.valueOf(item.getId()),
						String.valueOf(initvalues), holder, position);
			}
		}

	}

	/**
	 * Sends the item id and new buycount as strings. The element and display change only after a
	 * nonzero res, so a refused or failed request leaves the old count shown.
	 */
	private void UpdateCount(final String id, final String count,
			final ViewHolder holder, final int position)
	{

		// 拼接请求参数
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("id", id);
		params.addQueryStringParameter("buycount", count);

		HttpUtils sendRequest = new HttpUtils();

		sendRequest.send(HttpRequest.HttpMethod.GET, updateurl, params,
				new RequestCallBack<String>()
				{
					// Created in onStart and dismissed by whichever of onFailure or onSuccess
					// runs.
					private progressDialog dialog;

					@Override
					public void onStart()
					{
						dialog = new progressDialog();
						dialog.ShowDialog(activity);
					}

					@Override
					public void onFailure(HttpException error, String msg)
					{
						Toast.makeText(activity, "操作失败，请重试！",
								Toast.LENGTH_SHORT).show();
						dialog.DisMiss();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo)
					{
						dialog.DisMiss();
						OnlyEntity onlyentity = new Gson().fromJson(
								responseInfo.result, OnlyEntity.class);
						if (onlyentity.getRes() == 0)
						{
							Toast.makeText(activity, onlyentity.getMsg(),
									Toast.LENGTH_SHORT).show();
						}
						else
						{
							// Stores the confirmed count, redraws so the row shows it, and asks
							// the host to recompute the total.
							data.getElements().get(position)
									.setBuycount(count);
							notifyDataSetChanged();
							MainActivity myact = (MainActivity) activity;
							myact.SetShoppingPrice();
						}
					}
				});

	}

}
