/*
 * Binds a list of shipping addresses to rows that show name, phone, address and a default marker,
 * and handles three taps on each row. Listeners are created once, when a row view is inflated, and
 * they find their row through position tags that getView rewrites on every bind. Delete and
 * set-default post to the server. When the reply's res is nonzero they change the shared element
 * list in place and call notifyDataSetChanged. Edit opens AddAddress for a result.
 */
package com.zentezo.baicaibang.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.zentezo.baicaibang.AddAddress;
import com.zentezo.baicaibang.AddressEntity;
import com.zentezo.baicaibang.R;
import com.zentezo.baicaibang.app.AppContoroller;
import com.zentezo.baicaibang.entity.OnlyEntity;
import com.zentezo.baicaibang.utils.progressDialog;

public class ShippingAddressAdapter extends BaseAdapter{

	/**
	 * Host activity, used to inflate rows, load drawables, show toasts and dialogs, and start the
	 * edit screen.
	 */
	private Activity activity ;
	/**
	 * Backing data; getCount and getItem read its element list directly, and the request callbacks
	 * mutate that same list, so removing an element and notifying is enough to drop a row.
	 */
	private AddressEntity data ;
	public ShippingAddressAdapter(Activity activity, AddressEntity data) {
		super();
		this.activity = activity;
		this.data = data;
	}

	@Override
	public int getCount() {
		return data.getElements().size();
	}

	@Override
	public AddressEntity.Elements getItem(int position) {
		return data.getElements().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder ;
		// Only a new row is inflated and wired; the listeners read the position from tags rather
		// than capturing it, because the view is later reused for other positions.
		if (convertView == null) {
			holder = new ViewHolder() ;
			convertView = View.inflate(activity, R.layout.adapter_shippingaddressitem, null) ;
			holder.Hname = (TextView)convertView.findViewById(R.id.name) ;
			holder.Hmobile = (TextView)convertView.findViewById(R.id.phone) ;
			holder.Harea = (TextView)convertView.findViewById(R.id.area) ;
			holder.Hisdefault = (TextView)convertView.findViewById(R.id.isdefault) ;
			
			holder.Heditor = (ImageView)convertView.findViewById(R.id.editor) ;
			holder.Hdelect = (ImageView)convertView.findViewById(R.id.delect) ;
			
			holder.Heditor.setTag(position) ;
			holder.Hdelect.setTag(position) ;
			holder.Hisdefault.setTag(position) ;
			
			holder.Heditor.setOnClickListener(new Editor(holder)) ;
			holder.Hdelect.setOnClickListener(new Delectclick(holder)) ;
			holder.Hisdefault.setOnClickListener(new SetDefault(holder)) ;
			convertView.setTag(holder) ;
		}else {
			// On a recycled row the listeners already point at this holder, so only the position
			// tags need updating.
			holder = (ViewHolder)convertView.getTag() ;
			holder.Heditor.setTag(position) ;
			holder.Hdelect.setTag(position) ;
			holder.Hisdefault.setTag(position) ;
		}
		AddressEntity.Elements item = getItem(position) ;
		holder.Hname.setText(item.getName()) ;
		holder.Harea.setText(item.getAddress()) ;
		holder.Hmobile.setText(item.getMobile()) ;
		// setCompoundDrawables draws a drawable within its bounds, so the bounds are set to the
		// drawable's minimum size before it becomes the left drawable.
		if (item.isIsdefault()) {
			Drawable drawable = activity.getResources().getDrawable(R.drawable.ic_adresslist_yes);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			holder.Hisdefault.setCompoundDrawables(drawable, null, null, null);
		}else {
			Drawable drawable = activity.getResources().getDrawable(R.drawable.ic_adresslist_no);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			holder.Hisdefault.setCompoundDrawables(drawable, null, null, null);
		}
		
		
		return convertView;
	}
	/**
	 * Cached child views of one row, stored as the row view's tag so findViewById runs once per
	 * inflated view.
	 */
	class ViewHolder
	{
		TextView Hname ;
		TextView Hmobile ;
		TextView Harea ;
		TextView Hisdefault ;
		ImageView Heditor ;
		ImageView Hdelect ;
	}
	/**
	 * Deletes the tapped address on the server, then removes it from the local list.
	 */
	class Delectclick implements View.OnClickListener
	{

		private ViewHolder holder ;
		private String delecturl = "http://203.0.113.10:8099/json/user/receiver/delete.aspx" ;
		public Delectclick(ViewHolder holder) {
			this.holder = holder ;
		}
		
		@Override
		public void onClick(View v) {
			// Reads the position getView last wrote; a row view recycled from position 0 to
			// position 7 yields 7.
			int posititn = (Integer)holder.Hdelect.getTag() ;
			AddressEntity.Elements item = getItem(posititn) ;
			DelectItem(item.getId(),posititn) ;
		}
		private void DelectItem(int id, final int position)
		{
			RequestParams params = new RequestParams() ;
			params.addQueryStringParameter("id",String.valueOf(id)) ;
			HttpUtils sendRequest = new HttpUtils() ;
			// The id travels in the query string even though the method is POST; onStart runs
			// first and creates the dialog that onFailure or onSuccess dismisses.
			sendRequest.send(HttpRequest.HttpMethod.POST, delecturl, params, new RequestCallBack<String>() {

				private progressDialog dialog ;
				@Override
				public void onFailure(HttpException error, String msg) {
					Toast.makeText(activity, "请求失败,请重试!", Toast.LENGTH_SHORT).show();
					dialog.DisMiss() ;
				}

				@Override
				public void onStart() {
					dialog = new progressDialog() ;
					dialog.ShowDialog(activity) ;
				}
				
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					dialog.DisMiss() ;
					OnlyEntity onlyentity = new Gson().fromJson(responseInfo.result, OnlyEntity.class) ;
					// A res of 0 means the server refused: its msg is shown and the list stays
					// unchanged; any other value removes the element at the captured position and
					// redraws.
					if (onlyentity.getRes() == 0) {
						Toast.makeText(activity, onlyentity.getMsg(), Toast.LENGTH_SHORT).show();
					}else {
						data.getElements().remove(position) ;
						ShippingAddressAdapter.this.notifyDataSetChanged() ;
					}
				}
			});
			
		}
		
	}
	/**
	 * Passes the tapped element under SER_KEY, which requires Elements to be Serializable, and
	 * starts AddAddress with request code 0 so the host gets the result back.
	 */
	class Editor implements View.OnClickListener
	{
		private ViewHolder holder ;
		public Editor(ViewHolder holder) {
			this.holder = holder ;
		}
		@Override
		public void onClick(View v) {
			int posititn = (Integer)holder.Heditor.getTag() ;
			AddressEntity.Elements item = getItem(posititn) ;
			Intent intent = new Intent() ;
			Bundle mBundle = new Bundle() ;
			mBundle.putSerializable("SER_KEY", item) ;
			intent.setClass(activity, AddAddress.class) ;
			intent.putExtras(mBundle) ;
			activity.startActivityForResult(intent, 0) ;
		}
		
	}
	/**
	 * Marks the tapped address as default on the server; tapping the current default sends
	 * nothing.
	 */
	class SetDefault implements View.OnClickListener
	{

		private ViewHolder holder ;
		private String url = "http://203.0.113.10:8099/json/user/receiver/setdefault.aspx" ;
		public SetDefault(ViewHolder holder) {
			this.holder = holder ;
		}
		@Override
		public void onClick(View v) {
			int position = (Integer)holder.Hisdefault.getTag() ;
			AddressEntity.Elements item = getItem(position) ;
			if (!item.isIsdefault()) {
				RequestParams params = new RequestParams() ;
				params.addQueryStringParameter("isdefault", "true ") ;
				params.addQueryStringParameter("id", String.valueOf(item.getId())) ;
				// The member id comes from the app-wide controller.
				params.addQueryStringParameter("memberid", AppContoroller.getController().getMemberid()) ;
				SendRequest(params,position) ;
			}
		}
		private void SendRequest(RequestParams params,final int position)
		{
			HttpUtils sendRequest = new HttpUtils() ;
			sendRequest.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
				private progressDialog dialog ;
				@Override
				public void onFailure(HttpException error, String msg) {
					dialog.DisMiss() ;
					Toast.makeText(activity, "操作失败，请重试！", Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onStart() {
					dialog = new progressDialog() ;
					dialog.ShowDialog(activity) ;
				}
				
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					dialog.DisMiss() ;
					OnlyEntity onlyentity = new Gson().fromJson(responseInfo.result, OnlyEntity.class) ;
					// On success every element's flag is rewritten so only the tapped one stays
					// default; with 3 rows and position 1, rows 0 and 2 become false and row 1
					// becomes true.
					if (onlyentity.getRes() != 0) {
						for (int i = 0; i < getCount(); i++) {
							if (i == position) {
								data.getElements().get(i).setIsdefault(true) ;
							}else {
								data.getElements().get(i).setIsdefault(false) ;
							}
						}
						ShippingAddressAdapter.this.notifyDataSetChanged() ;
					}else {
						Toast.makeText(activity, onlyentity.getMsg(), Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
		
	}
}
