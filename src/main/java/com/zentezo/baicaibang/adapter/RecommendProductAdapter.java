/*
 * Lists recommended products with a picture, name, price, sales volume and an add/reduce stepper
 * that edits the shopping cart on the server. getView stores each row's position in the tags of
 * both stepper buttons. AddButton and ReduceButton read those tags on click and post to the add,
 * update or delete cart endpoints. When the response has res 1, they update the item's counters,
 * the app-wide unread count held by AppContoroller and MainActivity's cart badge, then redraw the
 * list. Each item carries two counters: count, which this adapter raises or lowers by one per tap,
 * and buycount, the cart quantity taken from the server after an add.
 */
package com.zentezo.baicaibang.adapter;

import android.app.Activity;
import android.util.Log;
import android.view.View;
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
import com.lidroid.xutils.http.client.HttpRequest;
import com.zentezo.baicaibang.MainActivity;
import com.zentezo.baicaibang.R;
import com.zentezo.baicaibang.app.AppContoroller;
import com.zentezo.baicaibang.entity.OnlyEntity;
import com.zentezo.baicaibang.entity.ProductEntity;
import com.zentezo.baicaibang.utils.progressDialog;

public class RecommendProductAdapter extends BaseAdapter {
	private ProductEntity data;
	private Activity activity;
	/**
	 * Side length in pixels applied to both the width and the height of every row's picture.
	 */
	private int PicSize;
	public RecommendProductAdapter(Activity activity, ProductEntity data,int PicSize) {
		this.data=data;
		this.activity=activity;
		this.PicSize=PicSize;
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
		ViewHolder holder=null;
		if (convertView==null){
			holder=new ViewHolder();
			convertView=View.inflate(activity, R.layout.adapter_recommendproduct_item,null);
			holder.Hname=(TextView)convertView.findViewById(R.id.name);
			holder.Hvolume=(TextView)convertView.findViewById(R.id.volume);
			holder.Hprice=(TextView)convertView.findViewById(R.id.price);
			holder.Hcount=(TextView)convertView.findViewById(R.id.count);
			holder.Hpic=(ImageView)convertView.findViewById(R.id.pic);
			holder.Himg_add=(ImageView)convertView.findViewById(R.id.img_add);
			holder.Himg_reduce=(ImageView)convertView.findViewById(R.id.img_reduce);
			//更改图片大小
			ViewGroup.LayoutParams params = holder.Hpic.getLayoutParams();
			params.width=PicSize;
			params.height=PicSize;
			holder.Hpic.setLayoutParams(params);
			// Both buttons carry the row position in their tags, and both are reset on each rebind
			// below, so a click always acts on the row currently shown.
			holder.Himg_add.setTag(position);
			holder.Himg_reduce.setTag(position);
			holder.Himg_add.setOnClickListener(new AddButton(holder));
			holder.Himg_reduce.setOnClickListener(new ReduceButton(holder));
			convertView.setTag(holder);
		}else {
			holder=(ViewHolder)convertView.getTag();
			holder.Himg_add.setTag(position);
			holder.Himg_reduce.setTag(position);
		}
		ProductEntity.Elements item=getItem(position);
		// A new BitmapUtils is built on every bind. The blank background is shown while the image
		// loads and also if loading fails.
		BitmapUtils utils=new BitmapUtils(activity);
		utils.configDefaultLoadingImage(R.drawable.ic_blank_background);
		utils.configDefaultLoadFailedImage(R.drawable.ic_blank_background);
		utils.display(holder.Hpic,item.getIconimgurl());
		holder.Hname.setText(item.getName());
		holder.Hprice.setText(String.format("￥%s",item.getCurrentprice()));
		holder.Hvolume.setText(String.format("销量: %s",String.valueOf(item.getVolume())));
		holder.Hcount.setText(String.valueOf(item.getCount()));
		// With count 0, the reduce button and the count text become INVISIBLE, which keeps their
		// space so the row layout does not shift. A count of 3 shows both controls and displays
		// "3".
		if (item.getCount()>0){
			holder.Himg_reduce.setVisibility(View.VISIBLE);
			holder.Hcount.setVisibility(View.VISIBLE);
			holder.Hcount.setText(String.valueOf(item.getCount()));
		}else {
			holder.Himg_reduce.setVisibility(View.INVISIBLE);
			holder.Hcount.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}

	class ViewHolder{
		TextView Hname;
		TextView Hvolume;
		TextView Hprice;
		TextView Hcount;
		ImageView Hpic;
		ImageView Himg_add;
		ImageView Himg_reduce;

	}
	/**
	 * 添加按钮
	 * */
	class AddButton implements View.OnClickListener{
		private ViewHolder holder;
		/**
		 * Endpoint for adding one unit; productid, memberid and buycount are sent as query string
		 * parameters.
		 */
		private String addurl= "http://203.0.113.10:8099/json/user/shoppingcar/add.aspx";

		public AddButton(ViewHolder holder) {
			this.holder = holder;
		}

		@Override
		public void onClick(View v) {
			int position= (int) holder.Himg_add.getTag();
			AddShoppingCar(position);
		}
		private void AddShoppingCar(int position){
			String memberid = AppContoroller.getController().getMemberid();
			int productid=data.getElements().get(position).getId();

			RequestParams params=new RequestParams();
			params.addQueryStringParameter("productid",String.valueOf(productid));
			params.addQueryStringParameter("memberid",memberid);
			// Each tap on add requests exactly one more unit.
			params.addQueryStringParameter("buycount","1");
			SendAddRequst(params,position);
		}
		private void SendAddRequst(RequestParams params, final int position){
			HttpUtils h=new HttpUtils();
			h.send(HttpRequest.HttpMethod.POST,addurl,params,new RequestCallBack<String>() {
				private progressDialog dialog;
				@Override
				public void onStart() {
					dialog = new progressDialog();
					dialog.ShowDialog(activity);
				}

				@Override
				public void onFailure(HttpException e, String s) {
					Toast.makeText(activity,"操作失败，请重试！",Toast.LENGTH_SHORT).show();
					dialog.DisMiss();
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					Log.e("添加成功",responseInfo.result);
					dialog.DisMiss();
					OnlyEntity onlyEntity = new Gson().fromJson(responseInfo.result,OnlyEntity.class);
						// Only res 1 updates local state through SetUnread; any other result just
						// toasts the server's message.
						if (onlyEntity.getRes()==1){
							SetUnread(position,onlyEntity);
						}else {
							Toast.makeText(activity,onlyEntity.getMsg(),Toast.LENGTH_SHORT).show();
						}

				}
			});
		}
	}
	/**
	 * After a successful add, this takes buycount from the server's response and raises both count
	 * and the global unread count by 1. It also stores the response id as shopcarid, which the
	 * reduce paths later use to address this cart entry. For example, count going from 0 to 1
	 * makes the reduce button and count text visible on the next bind.
	 */
	private void SetUnread(int position,OnlyEntity onlyEntity){
		data.getElements().get(position).setBuycount(onlyEntity.getBuycount());
		AppContoroller.getController().setUnreadcount(AppContoroller.getController().getUnreadcount() + 1);
		data.getElements().get(position).setCount(data.getElements().get(position).getCount() + 1);
		data.getElements().get(position).setShopcarid(onlyEntity.getId());
		MainActivity.SetShopCount();
		notifyDataSetChanged();
	}
	/**
	 * 减按钮
	 * */
	class ReduceButton implements View.OnClickListener{
		private ViewHolder holder;
		private String updateurl= "http://203.0.113.10:8099/json/user/shoppingcar/update.aspx";
		/**
		 * Deletion removes the whole cart entry identified by shopcarid; update instead sets a new
		 * buycount on that entry.
		 */
		private String delecturl= "http://203.0.113.10:8099/json/user/shoppingcar/delete.aspx";
		public ReduceButton(ViewHolder holder) {
			this.holder = holder;
		}

		@Override
		public void onClick(View view) {
			int position= (int) holder.Himg_reduce.getTag();
			ProductEntity.Elements item = getItem(position);
			int count= item.getCount();
			int allcount=item.getBuycount();
			// The entry is deleted only when both counters are exactly 1. For example, count 1
			// with buycount 3 takes the update path and sends a buycount of 2.
			if (count==1 && allcount==1){
				DelectProduct(position);
			}else {
				ReductShoppingCar(position);
			}
		}

		/**
		 * 从购物车完全删除该产品（当购物车的当前商品只剩1个的情况下）
		 * @param position
		 * */
		private void DelectProduct(final int position){
			final ProductEntity.Elements item = getItem(position);
			RequestParams par=new RequestParams();
			// The entry is addressed by the shopcarid stored in SetUnread, not by the product id.
			par.addQueryStringParameter("id",String.valueOf(item.getShopcarid()));
			HttpUtils h=new HttpUtils();
			h.send(HttpRequest.HttpMethod.POST,delecturl,par,new RequestCallBack<String>() {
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
					if (onlyEntity.getRes()==1){
						// A successful delete runs the same decrement as an update, taking count
						// and buycount from 1 to 0, so the next bind hides the reduce controls.
						SetReductCount(position);
					}else {
						Toast.makeText(activity,onlyEntity.getMsg(),Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
		/**
		 * 将购物车中该商品的数量减1
		 * @param position
		 * */
		private void ReductShoppingCar(int position){
			ProductEntity.Elements item = getItem(position);
			int allcount=item.getBuycount();
			RequestParams param=new RequestParams();
			param.addQueryStringParameter("id",String.valueOf(item.getShopcarid()));
			// The server receives the new absolute quantity rather than a delta: buycount 3 sends
			// 2.
			param.addQueryStringParameter("buycount",String.valueOf(allcount-1));
			updatebuycount(param,position);
		}
		/**
		 * 将所有数值-1
		 * @param position
		 * */
		private void SetReductCount(int position){
			ProductEntity.Elements item = getItem(position);
			int allcount=item.getBuycount();
			int count= item.getCount();
			data.getElements().get(position).setBuycount(allcount-1);
			data.getElements().get(position).setCount(count-1);
			notifyDataSetChanged();
			AppContoroller.getController().setUnreadcount(AppContoroller.getController().getUnreadcount()-1);
			// Refreshes the cart badge from the unread count that was just lowered.
			MainActivity.SetShopCount();
		}

		private void updatebuycount(RequestParams params, final int position){
			HttpUtils h=new HttpUtils();
			h.send(HttpRequest.HttpMethod.POST, updateurl, params, new RequestCallBack<String>() {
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
					if (onlyEntity.getRes()==1){
						// On res 1 the local counters are lowered only after the server confirms
						// the update; otherwise the server's message is toasted and nothing
						// changes.
						SetReductCount(position);
					}else{
						Toast.makeText(activity,onlyEntity.getMsg(),Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
	}

}
