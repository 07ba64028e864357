/*
 * Lists products with add-to-cart, remove-from-cart and add-to-favourites buttons, each of which
 * posts a request and updates the shown list only after the server answers with res 1. Every
 * button's listener keeps the row's ViewHolder and reads the row position from the button's tag,
 * which getView refreshes whenever a row is reused. Cart changes keep three counters in step: the
 * element's local count, its buycount and the app-wide unread count kept in AppContoroller, and
 * MainActivity.SetShopCount is then called to refresh the badge. Successful changes edit the
 * shared ProductEntity list in place and call notifyDataSetChanged so the rows are drawn again.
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

public class CateGoryProductAdapter extends BaseAdapter {
    private Activity activity;
    /**
     * Backing data shared by getView and the click handlers; handlers change its elements
     * directly.
     */
    private ProductEntity data;

    public CateGoryProductAdapter(Activity activity, ProductEntity data) {
        this.activity = activity;
        this.data = data;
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

    class ViewHolder {
        ImageView Himg;
        ImageView Himg_add;
        TextView Hname;
        TextView Hprice;
        TextView Hcount;
        ImageView Himg_reduce;
        ImageView Himg_img_collection;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(activity, R.layout.adapter_categoryproductitem, null);
            //初始化控件
            holder.Himg = (ImageView) convertView.findViewById(R.id.img);
            holder.Himg_add = (ImageView) convertView.findViewById(R.id.img_add);
            holder.Hname = (TextView) convertView.findViewById(R.id.name);
            holder.Hprice = (TextView) convertView.findViewById(R.id.price);
            holder.Himg_img_collection = (ImageView) convertView.findViewById(R.id.img_collection);

            //给加购物车添加事件监听
            holder.Himg_add.setTag(position);
            // Listeners are made once per inflated row and bound to its holder, not to a position,
            // so one listener serves every position the row shows later.
            holder.Himg_add.setOnClickListener(new AddButton(holder));

            //给加收藏添加事件监听
            holder.Himg_img_collection.setTag(position);
            holder.Himg_img_collection.setOnClickListener(new AddCollection(holder));

            holder.Hcount = (TextView) convertView.findViewById(R.id.count);
            holder.Himg_reduce = (ImageView) convertView.findViewById(R.id.img_reduce);

            // Like the other two buttons, this tag is the only link from a click back to the list
            // position.
            holder.Himg_reduce.setTag(position);
            holder.Himg_reduce.setOnClickListener(new ReduceButton(holder));


            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();

            // A reused row now shows a new position, so all three button tags are rewritten;
            // without this a click would act on the item the row showed before.
            holder.Himg_add.setTag(position);
            holder.Himg_img_collection.setTag(position);

            holder.Himg_reduce.setTag(position);

        }

        //设置数据
        ProductEntity.Elements entity = getItem(position);

        // The minus button and count label appear only when count is above 0; INVISIBLE keeps
        // their space so the row layout does not shift.
        if (entity.getCount() > 0) {
            holder.Himg_reduce.setVisibility(View.VISIBLE);
            holder.Hcount.setVisibility(View.VISIBLE);
            holder.Hcount.setText(String.valueOf(entity.getCount()));
        } else {
            holder.Himg_reduce.setVisibility(View.INVISIBLE);
            holder.Hcount.setVisibility(View.INVISIBLE);
        }

        holder.Hname.setText(entity.getName());
        // Joins price and unit after the currency sign; e.g. price 3.5 and unit "kg" give
        // "￥3.5kg".
        holder.Hprice.setText(String.format("￥%s%s", entity.getCurrentprice(), entity.getUnit()));
        BitmapUtils bitmapUtils = new BitmapUtils(activity);
        bitmapUtils.display(holder.Himg, entity.getIconimgurl());
        // The icon is set in both branches because a reused row would otherwise keep the previous
        // item's favourite icon.
        if (entity.isIscol()) {
            holder.Himg_img_collection.setImageResource(R.drawable.ic_prodect_collection_yes);
        } else {
            holder.Himg_img_collection.setImageResource(R.drawable.ic_prodect_collection);
        }


        return convertView;
    }

    //重新设置数量
    private void SetUnread(int pos, OnlyEntity onlyEntity) {
        // Runs after a successful add: buycount takes the server's value while count and the
        // global unread count each go up by one, and the returned id is kept as the cart entry id
        // that the remove requests send later.
        data.getElements().get(pos).setBuycount(onlyEntity.getBuycount());

        int shopcount = AppContoroller.getController().getUnreadcount();
        shopcount = shopcount + 1;
        AppContoroller.getController().setUnreadcount(shopcount);

        int count = data.getElements().get(pos).getCount();
        count = count + 1;
        data.getElements().get(pos).setCount(count);
        data.getElements().get(pos).setShopcarid(onlyEntity.getId());

        // Refreshes the cart badge from the global count updated just above.
        MainActivity.SetShopCount();

        notifyDataSetChanged();
    }

    /**
     * Handles the plus button: posts the product id, current member id and a buycount of 1 to the
     * cart-add endpoint.
     */
    class AddButton implements View.OnClickListener {
        private String addurl = "http://203.0.113.10:8099/json/user/shoppingcar/add.aspx";
        private ViewHolder holder;

        public AddButton(ViewHolder holder) {
            this.holder = holder;
        }

        @Override
        public void onClick(View v) {
            // The tag holds an Integer set by getView; the cast unboxes it to the row's present
            // position.
            int pos = (int) holder.Himg_add.getTag();
            AddShoppingCar(pos);
        }

        //加入购物车
        private void AddShoppingCar(int pos) {
            String memberid = AppContoroller.getController().getMemberid();
            int productid = data.getElements().get(pos).getId();
            RequestParams params = new RequestParams();
            params.addQueryStringParameter("productid", String.valueOf(productid));
            params.addQueryStringParameter("memberid", memberid);
            params.addQueryStringParameter("buycount", "1");
            SendAddRequst(params, pos);
        }

        //加入购物车
        private void SendAddRequst(RequestParams params, final int pos) {
            HttpUtils http = new HttpUtils();
            // onStart shows the progress dialog; either result callback dismisses it before giving
            // feedback.
            http.send(HttpRequest.HttpMethod.POST, addurl, params, new RequestCallBack<String>() {
                // One dialog per request, so overlapping requests each close their own dialog.
                private progressDialog dialog;

                @Override
                public void onStart() {
                    dialog = new progressDialog();
                    dialog.ShowDialog(activity);
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    Toast.makeText(activity, "操作失败，请重试！", Toast.LENGTH_SHORT).show();
                    dialog.DisMiss();
                }

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    dialog.DisMiss();
                    Gson gson = new Gson();
                    // The response body is parsed as an OnlyEntity whose res field of 1 means
                    // success; for any other value its msg is shown instead.
                    OnlyEntity onlyEntity = gson.fromJson(responseInfo.result, OnlyEntity.class);
                    if (onlyEntity.getRes() == 1) {
                        Toast.makeText(activity, "已加入购物车", Toast.LENGTH_SHORT).show();
                        SetUnread(pos, onlyEntity);
                    } else {
                        Toast.makeText(activity, onlyEntity.getMsg(), Toast.LENGTH_SHORT).show();
                    }

                }

            });
        }

    }

    /**
     * Handles the favourite button: posts the product id and member id, then marks the item as a
     * favourite once the server answers with res 1.
     */
    class AddCollection implements View.OnClickListener {
        private String url = "http://203.0.113.10:8099/json/collection/add.aspx";
        private ViewHolder holder;

        public AddCollection(ViewHolder holder) {
            this.holder = holder;
        }

        @Override
        public void onClick(View v) {
            int pos = (int) holder.Himg_img_collection.getTag();

            ProductEntity.Elements productentity = getItem(pos);
            // Passes the holder on so the request code can read the position from the tag again.
            OperationColletion(productentity.getId(), holder);
        }

        private void OperationColletion(int id, ViewHolder holder) {
            RequestParams params = new RequestParams();
            params.addQueryStringParameter("productid", String.valueOf(id));
            params.addQueryStringParameter("memberid", AppContoroller.getController().getMemberid());
            SendRequest(params, holder);
        }

        private void SendRequest(RequestParams params, final ViewHolder holder) {
            // The item is resolved before sending and captured by the callback, so the flag lands
            // on the element that was clicked even if the row is reused before the reply arrives.
            final ProductEntity.Elements item = getItem((int) holder.Himg_img_collection.getTag());
            HttpUtils http = new HttpUtils();
            http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
                private progressDialog dialog;

                @Override
                public void onStart() {
                    dialog = new progressDialog();
                    dialog.ShowDialog(activity);
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    Toast.makeText(activity, "操作失败,请重试!", Toast.LENGTH_SHORT).show();
                    dialog.DisMiss();

                }

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    dialog.DisMiss();
                    Log.e("收藏操作", responseInfo.result);
                    Gson gson = new Gson();
                    OnlyEntity onlyEntity = gson.fromJson(responseInfo.result, OnlyEntity.class);
                    if (onlyEntity.getRes() == 1) {
                        item.setIscol(true);
                        // Redraws so getView swaps in the favourite icon from the changed flag.
                        notifyDataSetChanged();
                        Toast.makeText(activity, "收藏成功", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(activity, onlyEntity.getMsg(), Toast.LENGTH_SHORT).show();
                    }

                }
            });
        }
    }

    /**
     * Handles the minus button: either deletes the cart entry or lowers its buycount by one, and
     * on success both paths go through SetReductCount.
     */
    class ReduceButton implements View.OnClickListener {
        private String updateurl = "http://203.0.113.10:8099/json/user/shoppingcar/update.aspx";
        private String delecturl = "http://203.0.113.10:8099/json/user/shoppingcar/delete.aspx";
        private ViewHolder holder;

        public ReduceButton(ViewHolder holder) {
            this.holder = holder;
        }

        @Override
        public void onClick(View view) {
            // Reads the position that getView last stored on this row's minus button.
            int pos = (int) holder.Himg_reduce.getTag();

            ProductEntity.Elements entity = getItem(pos);

            int currentcount = entity.getCount();
            int allcount = entity.getBuycount();
            //只剩最后一件时删除商品,否则减少数量
            if (currentcount == 1 && allcount == 1) {
                DelectProduct(pos);
            } else {
                ReductShoppingCar(pos);
            }

        }

        //减购物车,删除商品
        private void DelectProduct(final int pos) {
            ProductEntity.Elements entity = getItem(pos);
            RequestParams params = new RequestParams();
            // The cart entry id comes from SetUnread, so an item not yet added here has whatever
            // id the data held before.
            params.addQueryStringParameter("id", String.valueOf(entity.getShopcarid()));
            HttpUtils http = new HttpUtils();
            http.send(HttpRequest.HttpMethod.POST, delecturl, params, new RequestCallBack<String>() {
                private progressDialog dialog;

                @Override
                public void onStart() {
                    dialog = new progressDialog();
                    dialog.ShowDialog(activity);
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    dialog.DisMiss();
                    Toast.makeText(activity, "操作失败，请重试！", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    dialog.DisMiss();
                    Gson gson = new Gson();
                    OnlyEntity entity = gson.fromJson(responseInfo.result, OnlyEntity.class);
                    if (entity.getRes() == 1) {
                        SetReductCount(pos);
                    } else {
                        Toast.makeText(activity, entity.getMsg(), Toast.LENGTH_SHORT).show();
                    }

                }
            });
        }


        //减购物车
        private void ReductShoppingCar(int pos) {
            ProductEntity.Elements entity = getItem(pos);
            int allcount = entity.getBuycount();

            RequestParams params = new RequestParams();
            params.addQueryStringParameter("id", String.valueOf(entity.getShopcarid()));
            // Sends the new total, one below the current buycount, rather than a decrement.
            params.addQueryStringParameter("buycount", String.valueOf(allcount - 1));
            updatebuycount(params, pos);
        }

        private void updatebuycount(RequestParams params, final int pos) {
            HttpUtils http = new HttpUtils();
            http.send(HttpRequest.HttpMethod.POST, updateurl, params, new RequestCallBack<String>() {
                private progressDialog dialog;

                @Override
                public void onStart() {
                    dialog = new progressDialog();
                    dialog.ShowDialog(activity);
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    dialog.DisMiss();
                    Toast.makeText(activity, "操作失败，请重试！", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    dialog.DisMiss();
                    Gson gson = new Gson();
                    OnlyEntity entity = gson.fromJson(responseInfo.result, OnlyEntity.class);
                    if (entity.getRes() == 1) {

                        SetReductCount(pos);
                    } else {
                        Toast.makeText(activity, entity.getMsg(), Toast.LENGTH_SHORT).show();
                    }

                }
            });

        }

        //重新设置数量
        private void SetReductCount(int pos) {
            // Both counts and the global unread count drop by one, mirroring SetUnread; e.g. count
            // 1 and buycount 3 become 0 and 2, and getView then hides the minus button.
            ProductEntity.Elements entity = getItem(pos);
            int allcount = entity.getBuycount();
            int count = entity.getCount();

            data.getElements().get(pos).setBuycount(allcount - 1);

            data.getElements().get(pos).setCount(count - 1);
            notifyDataSetChanged();

            // Updates the global count and then the badge, in the same order SetUnread uses.
            int shopcount = AppContoroller.getController().getUnreadcount();
            shopcount = shopcount - 1;
            AppContoroller.getController().setUnreadcount(shopcount);
            MainActivity.SetShopCount();
        }

    }
}
