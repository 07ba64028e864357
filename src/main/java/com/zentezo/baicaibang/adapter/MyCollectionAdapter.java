/*
 * Backs a list of the member's collected products, where each row shows name, price, image and an
 * in-cart count with add, reduce and delete buttons. getView binds the rows and gives each button
 * a listener that reads the row's current position from the button's tag at click time. Each
 * button sends an asynchronous xUtils HttpUtils request and shows a progress dialog until it
 * returns. On a success flag in the Gson-parsed OnlyEntity, the callback edits the shared
 * CollectionEntity list, adjusts the global unread count in AppContoroller, refreshes the badge
 * via MainActivity.SetShopCount and calls notifyDataSetChanged.
 */
package com.zentezo.baicaibang.adapter;

import android.app.Activity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.zentezo.baicaibang.MainActivity;
import com.zentezo.baicaibang.R;
import com.zentezo.baicaibang.app.AppContoroller;
import com.zentezo.baicaibang.entity.CollectionEntity;
import com.zentezo.baicaibang.entity.CollectionEntity.Elements;
import com.zentezo.baicaibang.entity.OnlyEntity;
import com.zentezo.baicaibang.utils.progressDialog;

public class MyCollectionAdapter extends BaseAdapter {

	private Activity activity;
	/**
	 * Live list behind the rows; the request callbacks remove and edit its elements in place, so
	 * getCount and getItem see those changes once notifyDataSetChanged triggers a rebind.
	 */
	private CollectionEntity data;

	public MyCollectionAdapter(Activity activity, CollectionEntity data) {
		this.activity = activity;
		this.data = data;
	}

	@Override
	public int getCount() {
		// Requires getElements to be non-null once the adapter is attached to a list.
		return data.getElements().size();
	}

	@Override
	public CollectionEntity.Elements getItem(int position) {
		return data.getElements().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Listeners are attached only when a row is inflated; they keep the holder rather than a
		// position, so a recycled row keeps its listeners and only the tags change.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(activity, R.layout.adapter_mycollectionitem, null);
			holder.Hname = (TextView) convertView.findViewById(R.id.name);
			holder.Hprice = (TextView) convertView.findViewById(R.id.price);
			holder.Hdelect = (ImageView) convertView.findViewById(R.id.delect);
			holder.Himg = (ImageView) convertView.findViewById(R.id.img);
			holder.Himg_add = (ImageView) convertView.findViewById(R.id.img_add);
			holder.Hdelect.setTag(position);
			holder.Hdelect.setOnClickListener(new DelectColltction(holder));
			holder.Himg_add.setTag(position);
			holder.Himg_add.setOnClickListener(new AddButton(holder));
			holder.Hcount = (TextView) convertView.findViewById(R.id.count);
			holder.Himg_reduce = (ImageView) convertView.findViewById(R.id.img_reduce);
			holder.Himg_reduce.setTag(position);
			holder.Himg_reduce.setOnClickListener(new ReduceButton(holder));
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
			// A recycled row may have served another position, so the tags are rewritten here;
			// without this a click would act on the element the row showed before.
			holder.Hdelect.setTag(position);
			holder.Himg_add.setTag(position);
			holder.Himg_reduce.setTag(position);
		}
		Elements item = getItem(position);
		// Reduce button and count appear only for a positive count; e.g. count 2 shows "2", while
		// count 0 hides both.
		if (0 < item.getCount()) {
			holder.Himg_reduce.setVisibility(View.VISIBLE);
			holder.Hcount.setVisibility(View.VISIBLE);
			holder.Hcount.setText(String.valueOf(item.getCount()));
		} else {
			// INVISIBLE rather than GONE keeps their space, so the row layout does not shift when
			// the count drops to zero.
			holder.Himg_reduce.setVisibility(View.INVISIBLE);
			holder.Hcount.setVisibility(View.INVISIBLE);
		}
		holder.Hname.setText(item.getName());
		holder.Hprice.setText(String.format("￥%s", item.getCurrentprice()));
		// A new BitmapUtils is made on each bind and loads the image from getIconimgurl into the
		// row's ImageView.
		new BitmapUtils(activity).display(holder.Himg, item.getIconimgurl());
		return convertView;
	}

	class ViewHolder {
		TextView Hname;
		TextView Hprice, Hcount;
		ImageView Hdelect, Himg, Himg_add, Himg_reduce;
	}

	class DelectColltction implements OnClickListener {

		private ViewHolder holder;

		public DelectColltction(ViewHolder holder) {
			this.holder = holder;
		}

		@Override
		public void onClick(View v) {
			// Position comes from the tag written in getView, since the same listener serves every
			// position its row is recycled for.
			int position = (Integer) holder.Hdelect.getTag();
			DelectProduct(position);
		}

		private void DelectProduct(final int position) {
			String url = "http://203.0.113.10:8099/json/collection/delete.aspx";
			RequestParams params = new RequestParams();
			// Removes the product from the member's collection with a GET carrying productid and
			// the memberid held by the app-wide controller.
			params.addQueryStringParameter("productid", String.valueOf(getItem(position).getProductid()));
			params.addQueryStringParameter("memberid", AppContoroller.getController().getMemberid());
			HttpUtils httpUtils = new HttpUtils();
			httpUtils.send(HttpMethod.GET, url, params, new RequestCallBack<String>() {
				private progressDialog dialog;

				@Override
				public void onStart() {
					dialog = new progressDialog();
					dialog.ShowDialog(activity);
				}

				@Override
				public void onFailure(HttpException arg0, String arg1) {
					dialog.DisMiss();
					Toast.makeText(activity, "操作失败，请重试！", Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onSuccess(ResponseInfo<String> arg0) {
					dialog.DisMiss();
					OnlyEntity onlyEntity = new Gson().fromJson(arg0.result, OnlyEntity.class);
					// A res of 0 means the server refused; its message is shown and the list is
					// left unchanged.
					if (0 == onlyEntity.getRes()) {
						Toast.makeText(activity, onlyEntity.getMsg(), Toast.LENGTH_SHORT).show();
					} else {
						Elements item = getItem(position);
						int count = item.getCount();
						// Units of this product counted in the cart are subtracted from the global
						// count before the element is dropped, e.g. unread 5 and count 2 gives 3.
						if (0 < count) {
							int unreadcount = AppContoroller.getController().getUnreadcount();
							AppContoroller.getController().setUnreadcount(unreadcount - count);
							MainActivity.SetShopCount();
						}
						// Removal uses the position captured when the request started, and
						// notifyDataSetChanged makes getView rebind every row with its new
						// position tag.
						data.getElements().remove(position);
						notifyDataSetChanged();
					}
				}
			});
		}

	}

	class ReduceButton implements OnClickListener {

		private ViewHolder holder;

		public ReduceButton(ViewHolder holder) {
			this.holder = holder;
		}

		@Override
		public void onClick(View v) {
			int position = (Integer) holder.Himg_reduce.getTag();
			Elements item = getItem(position);
			int count = item.getCount();
			int allcount = item.getBuycount();
			// Deletes the cart entry only when the row count and the cart's buycount are both 1;
			// otherwise buycount is lowered by one, e.g. count 1 and buycount 3 sends buycount 2.
			if (1 == count && 1 == allcount) {
				DelectProduct(position);
			} else {
				ReductShoppingCar(position);
			}
		}

		private void DelectProduct(final int position) {
			Elements item = getItem(position);
			RequestParams params = new RequestParams();
			// The cart entry is addressed by its shopping id, which SetUnread stores from the add
			// response.
			params.addQueryStringParameter("id", String.valueOf(item.getShoppingid()));
			HttpUtils httpUtils = new HttpUtils();
			httpUtils.send(HttpMethod.POST, delecturl, params, new RequestCallBack<String>() {
				private progressDialog dialog;

				@Override
				public void onStart() {
					dialog = new progressDialog();
					dialog.ShowDialog(activity);
				}

				@Override
				public void onFailure(HttpException arg0, String arg1) {
					dialog.DisMiss();
					Toast.makeText(activity, "操作失败，请重试！", Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onSuccess(ResponseInfo<String> arg0) {
					dialog.DisMiss();
					OnlyEntity onlyEntity = new Gson().fromJson(arg0.result, OnlyEntity.class);
					// Here success is res 1, and both the delete and the update paths end in
					// SetReductCount, so local state changes only after the server accepts.
					if (1 == onlyEntity.getRes()) {
						SetReductCount(position);
					} else {
						Toast.makeText(activity, onlyEntity.getMsg(), Toast.LENGTH_SHORT).show();
					}
				}
			});
		}

		private String delecturl = "http://203.0.113.10:8099/json/user/shoppingcar/delete.aspx";
		private String updateurl = "http://203.0.113.10:8099/json/user/shoppingcar/update.aspx";

		private void ReductShoppingCar(int position) {
			Elements item = getItem(position);
			int allcount = item.getBuycount();
			RequestParams params = new RequestParams();
			params.addQueryStringParameter("id", String.valueOf(item.getShoppingid()));
			// buycount carries the new total, not a delta: the current buycount minus one.
			params.addQueryStringParameter("buycount", String.valueOf(allcount - 1));
			updatebuycount(params, position);
		}

		private void updatebuycount(RequestParams params, final int position) {
			HttpUtils httpUtils = new HttpUtils();
			httpUtils.send(HttpMethod.POST, updateurl, params, new RequestCallBack<String>() {
				private progressDialog dialog;

				@Override
				public void onStart() {
					dialog = new progressDialog();
					dialog.ShowDialog(activity);
				}

				@Override
				public void onFailure(HttpException arg0, String arg1) {
					dialog.DisMiss();
					Toast.makeText(activity, "操作失败，请重试！", Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onSuccess(ResponseInfo<String> arg0) {
					dialog.DisMiss();
					OnlyEntity onlyEntity = new Gson().fromJson(arg0.result, OnlyEntity.class);
					if (1 == onlyEntity.getRes()) {
						SetReductCount(position);
					} else {
						Toast.makeText(activity, onlyEntity.getMsg(), Toast.LENGTH_SHORT).show();
					}
				}
			});
		}

		/**
		 * Mirrors a confirmed reduction locally: buycount, count and the global unread count each
		 * drop by one, e.g. count 1 and buycount 3 become 0 and 2, which hides the reduce button
		 * and count on redraw.
		 */
		private void SetReductCount(int position) {
			Elements item = getItem(position);
			int allcount = item.getBuycount();
			int count = item.getCount();
			data.getElements().get(position).setBuycount(--allcount);
			data.getElements().get(position).setCount(--count);
			notifyDataSetChanged();
			int unreadcount = AppContoroller.getController().getUnreadcount();
			AppContoroller.getController().setUnreadcount(--unreadcount);
			MainActivity.SetShopCount();
		}

	}

	class AddButton implements OnClickListener {

		private ViewHolder holder;
		private String addurl = "http://203.0.113.10:8099/json/user/shoppingcar/add.aspx";

		public AddButton(ViewHolder holder) {
			this.holder = holder;
		}

		@Override
		public void onClick(View v) {
			int tag = (Integer) holder.Himg_add.getTag();
			AddShoppingCar(tag);
		}

		/**
		 * Adds one unit of the row's product to the member's cart via POST with productid,
		 * memberid and a fixed buycount of 1.
		 */
		private void AddShoppingCar(int position) {
			String memberid = AppContoroller.getController().getMemberid();
			int productid = getItem(position).getProductid();
			RequestParams params = new RequestParams();
			params.addQueryStringParameter("productid", String.valueOf(productid));
			params.addQueryStringParameter("memberid", memberid);
			params.addQueryStringParameter("buycount", "1");
			SendAddRequst(params, position);
		}

		private void SendAddRequst(RequestParams params, final int position) {
			HttpUtils httpUtils = new HttpUtils();
			httpUtils.send(HttpMethod.POST, addurl, params, new RequestCallBack<String>() {
				private progressDialog dialog;

				@Override
				public void onStart() {
					dialog = new progressDialog();
					dialog.ShowDialog(activity);
				}

				@Override
				public void onFailure(HttpException arg0, String arg1) {
					Toast.makeText(activity, "操作失败，请重试！", Toast.LENGTH_SHORT).show();
					dialog.DisMiss();
				}

				@Override
				public void onSuccess(ResponseInfo<String> arg0) {
					dialog.DisMiss();
					OnlyEntity onlyEntity = new Gson().fromJson(arg0.result, OnlyEntity.class);
					// On res 1 the local row is updated before the server message is shown; any
					// other res only shows the message.
					if (1 == onlyEntity.getRes()) {
						SetUnread(position, onlyEntity);
						Toast.makeText(activity, onlyEntity.getMsg(), Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(activity, onlyEntity.getMsg(), Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
	}

	/**
	 * Applies a confirmed add: buycount is taken from the server response rather than incremented,
	 * while count and the global unread count each rise by one. The response id becomes the
	 * shopping id that later reduce requests send.
	 */
	private void SetUnread(int position, OnlyEntity onlyEntity) {
		data.getElements().get(position).setBuycount(onlyEntity.getBuycount());
		int unreadcount = AppContoroller.getController().getUnreadcount();
		AppContoroller.getController().setUnreadcount(++unreadcount);
		int count = data.getElements().get(position).getCount();
		data.getElements().get(position).setCount(++count);
		data.getElements().get(position).setShoppingid(onlyEntity.getId());
		MainActivity.SetShopCount();
		notifyDataSetChanged();
	}
}
