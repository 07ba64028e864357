/*
 * Shows a list of coupons and lets the user claim one by tapping its status text. getView fills
 * each row's price, name and date range. It also writes the row's current position into the status
 * view's tag, so the Receive listener can find the right coupon when tapped. Receive posts the
 * coupon id and the logged-in member id to the server and shows the server's message. When the
 * response has res 1, the coupon is removed from the backing list and the list redraws.
 */
package com.zentezo.baicaibang.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.zentezo.baicaibang.R;
import com.zentezo.baicaibang.app.AppContoroller;
import com.zentezo.baicaibang.entity.CouponEntity;
import com.zentezo.baicaibang.entity.OnlyEntity;
import com.zentezo.baicaibang.utils.progressDialog;

public class ReceiveCouponsAdapter extends BaseAdapter{
	private Activity activity;
	private CouponEntity data;
	public ReceiveCouponsAdapter(Activity activity,CouponEntity data) {
		this.activity=activity;
		this.data=data;
	}

	@Override
	public int getCount() {
		return  data.getElements().size();
	}

	@Override
	public CouponEntity.CouponElements getItem(int position) {
		return  data.getElements().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder=null;
		if (convertView==null){
			holder=new ViewHolder();
			convertView=View.inflate(activity,R.layout.adapter_receiveouponsitem,null);
			holder.Hprice=(TextView)convertView.findViewById(R.id.price);
			holder.Hcouponsname=(TextView)convertView.findViewById(R.id.couponsname);
			holder.Htime=(TextView)convertView.findViewById(R.id.time);
			holder.H_ll_status=(LinearLayout)convertView.findViewById(R.id.ll_status);
			holder.H_tx_status=(TextView)convertView.findViewById(R.id.tx_status);
			// The tag is the only link from a click back to its row. It is set here on first
			// inflation and set again below whenever a recycled view is rebound, so a tap always
			// resolves to the position the row currently shows.
			holder.H_tx_status.setTag(position);
			// Each inflated view gets its own Receive bound to its holder. The listener reads the
			// tag at click time instead of capturing position, because the view may later be
			// recycled for another row.
			holder.H_tx_status.setOnClickListener(new Receive(holder));
			convertView.setTag(holder);
		}else {
			holder=(ViewHolder)convertView.getTag();
			holder.H_tx_status.setTag(position);
		}
		CouponEntity.CouponElements item = getItem(position);
		// A price of "20" is displayed as "￥20".
		holder.Hprice.setText(String.format("￥%s",item.getPrice()));
		holder.Hcouponsname.setText(item.getCouponName());
		holder.Htime.setText(String.format("%s - %s",item.getStartDate(),item.getEndingDate()));
		return convertView;
	}


	class ViewHolder{
		TextView Hprice;
		TextView Hcouponsname;
		TextView Htime;
		TextView Hconditions;
		TextView Hlimit;
		LinearLayout H_ll_status;
		TextView H_tx_status;

	}

	/**
	* 领取优惠券
	* */
	class Receive implements View.OnClickListener{
		private ViewHolder holder;
		/**
		 * Both couponid and memberid go on the query string, even though the request method is
		 * POST.
		 */
		private String addurl="http://203.0.113.10:8099/json/membercoupon/GetCoupon.aspx";
		public Receive(ViewHolder holder) {
			this.holder = holder;
		}


		@Override
		public void onClick(View view) {
			// setTag(position) stored a boxed Integer, and this cast unboxes it back to the
			// current row index.
			int position= (int) holder.H_tx_status.getTag();
			CouponEntity.CouponElements item = getItem(position);
			Addcoupon(item.getId(),position);
		}

		private void Addcoupon(String couponid,final int position){
			String memberid = AppContoroller.getController().getMemberid();
			RequestParams par=new RequestParams();
			par.addQueryStringParameter("couponid",couponid);
			par.addQueryStringParameter("memberid",memberid);
			HttpUtils h=new HttpUtils();
			h.send(HttpRequest.HttpMethod.POST, addurl,par, new RequestCallBack<String>() {
				// The dialog is created in onStart, which xUtils calls before either outcome, and
				// is dismissed in both onFailure and onSuccess.
				private progressDialog dialog;
				@Override
				public void onStart() {
					dialog = new progressDialog();
					dialog.ShowDialog(activity);
				}

				@Override
				public void onFailure(HttpException e, String s) {
					dialog.DisMiss();
					Toast.makeText(activity,"操作失败，请重试！",Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					dialog.DisMiss();
					OnlyEntity onlyEntity = new Gson().fromJson(responseInfo.result, OnlyEntity.class);
					// The server's message is toasted whatever res is, so the user also sees why a
					// claim was refused.
					Toast.makeText(activity,onlyEntity.getMsg(),Toast.LENGTH_SHORT).show();
					// Removing by position shifts every later coupon up by one.
					// notifyDataSetChanged then rebinds the visible rows, which resets their tags
					// to the new positions.
					if (onlyEntity.getRes()==1){
						data.getElements().remove(position);
						notifyDataSetChanged();
					}
				}
			});
		}
	}
}
