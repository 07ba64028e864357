/*
 * Backs a list of orders by choosing one of five row layouts from each order's status value and
 * wiring per-status buttons for paying, cancelling, reminding, confirming receipt and reviewing.
 * getItemViewType maps the status to a type, createViewByMessage inflates the matching layout, and
 * getView fills in the order number, total, status text and a nested product list. Every click
 * handler reads the row position from a view tag that getView rewrites on each bind. It then
 * either starts another activity for a result or posts to the server. Cancelling and confirming go
 * through Updateorder and SendRequest, which drop the row from the shared list once the server
 * reports success.
 */
package com.zentezo.baicaibang.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.zentezo.baicaibang.Evaluate;
import com.zentezo.baicaibang.NewOrderDetails;
import com.zentezo.baicaibang.PayWayActivity;
import com.zentezo.baicaibang.R;
import com.zentezo.baicaibang.app.AppContoroller;
import com.zentezo.baicaibang.entity.OnlyEntity;
import com.zentezo.baicaibang.entity.OrderListEntity;
import com.zentezo.baicaibang.utils.progressDialog;
import com.zentezo.baicaibang.view.MyListView;

import java.io.Serializable;

/**
 * 订单Adapter
 * 
 */
public class OrderAdapter extends BaseAdapter {
	/**
	 * Host activity, used as the context for inflating, toasts and progress dialogs, and as the
	 * caller of every startActivityForResult in this adapter.
	 */
	private Activity activity;
	private LayoutInflater inflater;
	/**
	 * Shared with whoever created the adapter; SendRequest removes entries from its element list
	 * directly, so that list has to be mutable.
	 */
	private OrderListEntity data;

	// 显示模式
	private static final int WAITPAYMENT = 0;// 待付款
	/**
	 * View-type codes run from 0 to 3, with 4 as the catch-all; getViewTypeCount returns 5 so that
	 * each code gets its own recycling pool.
	 */
	private static final int WAITDELIVERY = 1;// 待发货
	private static final int WAITRECEIVING = 2;// 待收货
	private static final int WAITEVALUATE = 3;// 待评价

	/**
	 * Both cancelling and confirming receipt post to this address; only the status parameter
	 * differs.
	 */
	private String cancelledurl = "http://203.0.113.10:8099/json/order/update.aspx";
	/**
	 * Static because the static RemindOrder reads it.
	 */
	private static String remindurl = "http://203.0.113.10:8099/json/order/remind.aspx";

	public OrderAdapter(Activity activity, OrderListEntity data) {
		this.activity = activity;
		this.data = data;
		inflater = LayoutInflater.from(activity);
	}

	@Override
	public int getCount() {
		return data.getElements().size();
	}

	@Override
	public OrderListEntity.Entity getItem(int position) {
		return data.getElements().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		int style = getItemViewType(position);
		// Each view type has its own pool, so a recycled convertView has the layout and wired
		// buttons of this row's type, and the else branch can reuse the holder's buttons without
		// checking which ones exist.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = createViewByMessage(position);
			holder.Hserialnumber = (TextView) convertView
					.findViewById(R.id.tx_serialnumber);
			holder.Hstatusname = (TextView) convertView
					.findViewById(R.id.tx_statusname);
			holder.Hallprice = (TextView) convertView
					.findViewById(R.id.tx_allprice);
			holder.Hlistview = (MyListView) convertView
					.findViewById(R.id.mylistview);
			// Positions go into tags rather than being captured by the listeners, because each
			// listener lives as long as its view while the view is rebound to other positions.
			holder.Hlistview.setTag(position);
			holder.Hlistview.setOnItemClickListener(new ItemClick(holder));
			// Pending payment gets pay and cancel, and awaiting shipment gets remind and cancel.
			// Awaiting receipt and awaiting review each get a single button, and type 4 gets no
			// listeners.
			if (style == WAITPAYMENT) {
				holder.Hbt_one = (Button) convertView.findViewById(R.id.bt_one);
				holder.Hbt_two = (Button) convertView.findViewById(R.id.bt_two);
				holder.Hbt_one.setTag(position);// 设置Tag
				holder.Hbt_two.setTag(position);
				holder.Hbt_one.setOnClickListener(new PuyOrder(holder));
				holder.Hbt_two.setOnClickListener(new CancelledOrder(holder));
			} else if (style == WAITDELIVERY) {
				holder.Hbt_one = (Button) convertView.findViewById(R.id.bt_one);
				holder.Hbt_two = (Button) convertView.findViewById(R.id.bt_two);
				holder.Hbt_one.setTag(position);// 设置Tag
				holder.Hbt_two.setTag(position);
				holder.Hbt_one.setOnClickListener(new RemindingOrder(holder));
				holder.Hbt_two.setOnClickListener(new CancelledOrder(holder));
			} else if (style == WAITRECEIVING) {
				holder.Hbt_one = (Button) convertView.findViewById(R.id.bt_one);
				holder.Hbt_one.setTag(position);
				holder.Hbt_one.setOnClickListener(new ConfirmGood(holder));
			} else if (style == WAITEVALUATE) {
				holder.Hbt_one = (Button) convertView.findViewById(R.id.bt_one);
				holder.Hbt_one.setTag(position);
				holder.Hbt_one.setOnClickListener(new GoEvaluate(holder));
			}

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
			holder.Hlistview.setTag(position);
			// Only the buttons this type's layout was wired with are retagged; type 4 has none, so
			// its branch is empty.
			if (style == WAITPAYMENT || style == WAITDELIVERY) {
				holder.Hbt_one.setTag(position);
				holder.Hbt_two.setTag(position);
			} else if (style == 4) {

			} else {
				holder.Hbt_one.setTag(position);
			}
		}
		OrderListEntity.Entity entity = data.getElements().get(position);

		holder.Hserialnumber.setText(String.format("订单号：%s",
				entity.getSerialnumber()));
		holder.Hallprice.setText(String.format("￥%s", entity.getOrderprice()));
		holder.Hstatusname.setText(entity.getStatus());
		// A fresh product adapter is set on every bind, so the nested list shows this order's
		// details and not those of the order the view last held.
		OrderProductAdapter productAdapter = new OrderProductAdapter(activity,
				entity.getDetails());
		holder.Hlistview.setAdapter(productAdapter);
		return convertView;
	}

	@Override
	public int getViewTypeCount() {
		return 5;
	}

	@Override
	public int getItemViewType(int position) {
		// Status values 1 to 4 map to types 0 to 3; any other value, such as 0 or 7, becomes type
		// 4 and gets the plain layout with no button listeners.
		OrderListEntity.Entity entity = data.getElements().get(position);
		int statusvalue = entity.getStatusvalue();
		int viewType;
		switch (statusvalue) {
		case 1:
			viewType = WAITPAYMENT;
			break;
		case 2:
			viewType = WAITDELIVERY;
			break;
		case 3:
			viewType = WAITRECEIVING;
			break;
		case 4:
			viewType = WAITEVALUATE;
			break;
		default:
			viewType = 4;
			break;
		}
		return viewType;
	}

	/**
	 * Called only for a freshly created row; it uses the same getItemViewType result that getView
	 * branches on, so the inflated layout matches the buttons getView looks up.
	 */
	private View createViewByMessage(int position) {
		int style = getItemViewType(position);
		View view;
		switch (style) {
		case WAITPAYMENT:
			// 待付款
			view = inflater.inflate(R.layout.adapter_orderitem_payment, null);
			break;
		case WAITDELIVERY:
			// 待发货
			view = inflater.inflate(R.layout.adapter_orderitem_delivery, null);
			break;
		case WAITRECEIVING:
			// 待收货
			view = inflater.inflate(R.layout.adapter_orderitem_receiving, null);
			break;
		case WAITEVALUATE:
			// 待评价
			view = inflater.inflate(R.layout.adapter_orderitem_evaluate, null);
			break;
		default:
			// 其他状态
			view = inflater.inflate(R.layout.adapter_orderitem_all, null);
			break;
		}
		return view;
	}

	/**
	 * Looks up the order id by list position, so tag must still point at the same order when the
	 * click happens; the caller supplies status, "10" from cancel and "4" from confirm receipt.
	 */
	private void Updateorder(int tag, String status) {
		String memberid = AppContoroller.getController().getMemberid();
		String id = String.valueOf((data.getElements().get(tag)).getId());
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("memberid", memberid);
		params.addQueryStringParameter("orderid", id);
		params.addQueryStringParameter("status", status);
		SendRequest(params, tag);
	}

	// 发送请求
	private void SendRequest(RequestParams params, final int tag) {
		// The progress dialog opens in onStart and is closed in both onFailure and onSuccess.
		new HttpUtils().send(HttpRequest.HttpMethod.POST, cancelledurl, params,
				new RequestCallBack<String>() {
					private progressDialog dialog;

					@Override
					public void onStart() {
						dialog = new progressDialog();
						dialog.ShowDialog(activity);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(activity, "操作失败，请重试！", Toast.LENGTH_SHORT)
								.show();
						dialog.DisMiss();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						dialog.DisMiss();
						Gson gson = new Gson();
						OnlyEntity onlyEntity = gson.fromJson(
								responseInfo.result, OnlyEntity.class);
						// A res of 0 shows the server's message and keeps the row. Any other value
						// removes the order at tag and refreshes; removing tag 2 from five orders,
						// for example, shifts orders 3 and 4 up to positions 2 and 3.
						if (onlyEntity.getRes() == 0) {
							Toast.makeText(activity, onlyEntity.getMsg(),
									Toast.LENGTH_SHORT).show();
						} else {
							data.getElements().remove(tag);
							notifyDataSetChanged();
						}
					}
				});
	}

	/**
	 * Hbt_two stays null for the receiving and evaluate layouts, and both buttons stay null for
	 * type 4.
	 */
	class ViewHolder {
		TextView Hserialnumber, Hstatusname, Hallprice;
		MyListView Hlistview;
		Button Hbt_one, Hbt_two;
	}

	class ItemClick implements android.widget.AdapterView.OnItemClickListener {
		/**
		 * Request code passed to startActivityForResult when opening the order details screen.
		 */
		private static final int LISTCHANGE = 0;// 商品列表更新
		private ViewHolder holder;

		public ItemClick(ViewHolder holder) {
			this.holder = holder;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Uses the nested list's tag, which is the order's row position, rather than the
			// clicked product's position, so tapping any product opens the whole order.
			int tag = (Integer) holder.Hlistview.getTag();
			OrderListEntity.Entity entity = data.getElements().get(tag);
			Intent intent = new Intent();
			intent.setClass(activity, NewOrderDetails.class);
			intent.putExtra("id", String.valueOf(entity.getId()));
			activity.startActivityForResult(intent, LISTCHANGE);
		}
	}

	/**
	 * 去支付Click
	 * 
	 */
	class PuyOrder implements View.OnClickListener {
		private ViewHolder holder;

		public PuyOrder(ViewHolder holder) {
			this.holder = holder;
		}

		@Override
		public void onClick(View v) {
			int tag = (Integer) holder.Hbt_one.getTag();// 获取Tag数值
			OrderListEntity.Entity entity = getItem(tag);
			Intent intent = new Intent();
			intent.setClass(activity, PayWayActivity.class);
			intent.putExtra("serialnumber", entity.getSerialnumber());
			intent.putExtra("orderprice", entity.getOrderprice());
			intent.putExtra("orderid", String.valueOf(entity.getId()));
			// Besides the order's serial number, price and id as a string, the intent carries the
			// row position; the screen is started with request code 1.
			intent.putExtra("position", tag);
			activity.startActivityForResult(intent, 1);
		}
	}

	/**
	 * 取消订单Click
	 * 
	 */
	class CancelledOrder implements View.OnClickListener {
		private ViewHolder holder;

		public CancelledOrder(ViewHolder holder) {
			this.holder = holder;
		}

		@Override
		public void onClick(View v) {
			// Cancel sits on the second button in both the payment and delivery layouts, so the
			// position comes from Hbt_two's tag.
			int tag = (Integer) holder.Hbt_two.getTag();
			Updateorder(tag, "10");// 请求数据
		}
	}

	/**
	 * 提醒我们为您发货Click
	 * 
	 */
	class RemindingOrder implements View.OnClickListener {
		private ViewHolder holder;

		public RemindingOrder(ViewHolder holder) {
			this.holder = holder;
		}

		@Override
		public void onClick(View v) {
			int tag = (Integer) holder.Hbt_one.getTag();
			// Passes this row's order id to the static request; the row stays in the list whatever
			// the server answers.
			RemindOrder(activity, String.valueOf(getItem(tag).getId()));
		}

	}

	/**
	 * 提醒发货请求, shows the server's msg; the order's details screen sends it too.
	 */
	public static void RemindOrder(final Activity activity, String orderid) {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("memberid", AppContoroller.getController().getMemberid());
		params.addQueryStringParameter("orderid", orderid);
		new HttpUtils().send(HttpRequest.HttpMethod.POST, remindurl, params,
				new RequestCallBack<String>() {
					private progressDialog dialog;

					@Override
					public void onStart() {
						dialog = new progressDialog();
						dialog.ShowDialog(activity);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(activity, "操作失败，请重试！", Toast.LENGTH_SHORT)
								.show();
						dialog.DisMiss();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						dialog.DisMiss();
						// Unlike SendRequest, res is not checked here; the server's message is
						// shown whatever its value.
						OnlyEntity onlyEntity = new Gson().fromJson(
								responseInfo.result, OnlyEntity.class);
						Toast.makeText(activity, onlyEntity.getMsg(),
								Toast.LENGTH_SHORT).show();
					}
				});
	}

	/**
	 * 确认收货
	 * 
	 */
	class ConfirmGood implements View.OnClickListener {
		private ViewHolder holder;

		public ConfirmGood(ViewHolder holder) {
			this.holder = holder;
		}

		@Override
		public void onClick(View v) {
			int tag = (Integer) holder.Hbt_one.getTag();
			// Goes through the same update path as cancelling, so a successful confirm also
			// removes the row from the list.
			Updateorder(tag, "4");// 请求数据
		}
	}

	/**
	 * 评价Click
	 * 
	 */
	class GoEvaluate implements View.OnClickListener {
		private ViewHolder holder;

		public GoEvaluate(ViewHolder holder) {
			this.holder = holder;
		}

		@Override
		public void onClick(View v) {
			int tag = (Integer) holder.Hbt_one.getTag();
			OrderListEntity.Entity entity = data.getElements().get(tag);
			Intent intent = new Intent();
			intent.setClass(activity, Evaluate.class);
			Bundle mBundle = new Bundle();
			// The order's product details go into a Bundle as a Serializable under "SER_KEY",
			// alongside the serial number and the id as a string; the screen is started with
			// request code 0.
			mBundle.putSerializable("SER_KEY", (Serializable) entity.getDetails());
			intent.putExtras(mBundle);
			intent.putExtra("serialnumber", entity.getSerialnumber());
			intent.putExtra("id", String.valueOf(entity.getId()));
			activity.startActivityForResult(intent, 0);
		}
	}
}
