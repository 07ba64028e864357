/*
 * Lists products that can be exchanged for points, each with an image, a name and a points cost,
 * and sends an exchange request when a row's convert button is tapped. getView reuses rows through
 * a ViewHolder and keeps the row's position in the button's tag. The convert listener reads that
 * tag back and posts the product id, the member id from AppContoroller and the cost, showing a
 * progress dialog while it waits. When the reply's res is 1, the hosting MyIntegral is told to
 * subtract the cost, so the context must be a MyIntegral.
 */
package com.zentezo.baicaibang.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.zentezo.baicaibang.MyIntegral;
import com.zentezo.baicaibang.R;
import com.zentezo.baicaibang.app.AppContoroller;
import com.zentezo.baicaibang.entity.IntegralProductEntity;
import com.zentezo.baicaibang.entity.OnlyEntity;
import com.zentezo.baicaibang.utils.progressDialog;

public class IntegralAdapter extends BaseAdapter {
    private IntegralProductEntity data;
    private Context context;
    /**
     * The image width in pixels is supplied by the caller, and the image height is derived from
     * it.
     */
    private int logosize;

    public IntegralAdapter(Context context, int logosize, IntegralProductEntity data) {
        this.logosize = logosize;
        this.context = context;
        this.data = data;
    }

    @Override
    public int getCount() {
        return data.getElements().size();
    }

    @Override
    public IntegralProductEntity.Product getItem(int position) {
        return data.getElements().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.adapter_integral_item, null);
            holder.Hname = (TextView) convertView.findViewById(R.id.tv_name);
            holder.Hscore = (TextView) convertView.findViewById(R.id.tv_score);
            holder.Hconvert = (TextView) convertView.findViewById(R.id.tv_convert);
            holder.Hlogo = (ImageView) convertView.findViewById(R.id.iv_logo);

            ViewGroup.LayoutParams layoutParams = holder.Hlogo.getLayoutParams();
            layoutParams.width = logosize;
            // The height is four fifths of the width in integer math: a logosize of 300 gives 240,
            // and 301 gives 1204 / 5 = 240 as well.
            layoutParams.height = logosize * 4 / 5;
            holder.Hlogo.setLayoutParams(layoutParams);

            // The listener is made once per inflated row and finds its product through this tag,
            // which the recycled branch refreshes on every bind.
            holder.Hconvert.setTag(position);
            holder.Hconvert.setOnClickListener(new convert(holder));

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            holder.Hconvert.setTag(position);
        }
        IntegralProductEntity.Product item = getItem(position);
        // The same cost string shown here is later sent as the integral parameter and passed to
        // ReduceScore.
        holder.Hscore.setText(String.format("%s积分", item.getIntegral()));
        holder.Hname.setText(item.getName());
        BitmapUtils bitmapUtils = new BitmapUtils(context);
        bitmapUtils.display(holder.Hlogo, item.getIconimgurl());

        return convertView;
    }

    class ViewHolder {
        ImageView Hlogo;
        TextView Hname;
        TextView Hscore;
        TextView Hconvert;
    }

    class convert implements View.OnClickListener {
        private ViewHolder holder;
        /**
         * The parameters are added as query string parameters, even though the request method is
         * POST.
         */
        private String converturl = "http://203.0.113.10:8099/json/product/cashProduct.aspx";

        public convert(ViewHolder holder) {
            this.holder = holder;
        }

        @Override
        public void onClick(View v) {
            String memberid = AppContoroller.getController().getMemberid();
            // The position is read at tap time, so a recycled row exchanges the product it
            // currently shows.
            int position = (Integer) holder.Hconvert.getTag();
            IntegralProductEntity.Product item = getItem(position);
            RequestParams params = new RequestParams();
            params.addQueryStringParameter("productid", item.getId());
            params.addQueryStringParameter("memberid", memberid);
            params.addQueryStringParameter("integral", item.getIntegral());
            SendRequset(params, item.getIntegral());
        }

        /**
         * Score is final so the anonymous callback can pass the same cost to ReduceScore after a
         * successful reply.
         */
        private void SendRequset(RequestParams params, final String Score) {
            HttpUtils httpUtils = new HttpUtils();
            httpUtils.send(HttpRequest.HttpMethod.POST, converturl, params, new RequestCallBack<String>() {
                //菊花
                private progressDialog dialog;

                @Override
                public void onStart() {
                    super.onStart();
                    // A new dialog is made for each request. Both onFailure and onSuccess dismiss
                    // it and rely on onStart having created it first.
                    dialog = new progressDialog();
                    dialog.ShowDialog(context);
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    dialog.DisMiss();
                    Toast.makeText(context, context.getString(R.string.connect_failure), Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    dialog.DisMiss();
                    Gson gson = new Gson();
                    OnlyEntity onlyEntity = null;
                    // Malformed JSON is only logged and leaves onlyEntity null, so it gets the
                    // same failure toast as a network error.
                    try {
                        onlyEntity = gson.fromJson(responseInfo.result, OnlyEntity.class);
                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                    }
                    if (onlyEntity == null) {
                        Toast.makeText(context, context.getString(R.string.connect_failure), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The server's message is shown whether or not the exchange worked, but only a
                    // res of 1 calls ReduceScore.
                    Toast.makeText(context, onlyEntity.getMsg(), Toast.LENGTH_SHORT).show();
                    if (onlyEntity.getRes() == 1) {
                        // This cast requires the adapter's context to be a MyIntegral activity;
                        // otherwise it throws ClassCastException.
                        MyIntegral myIntegral = (MyIntegral) context;
                        myIntegral.ReduceScore(Score);
                    }
                }
            });
        }
    }
}
