/*
 * Shows the signed-in member's cart for the current city. onViewCreated looks up the views and
 * POSTs for the list. A successful reply is parsed with Gson and either bound to a new adapter or
 * switches the page to its empty placeholder, and then the total of the selected rows is written
 * to the price label. The parsed entity is kept in a field that SetPrice and Settlement both read,
 * so neither has data before a successful reply. The settle button passes the selected rows to the
 * order screen, and a RESULT_OK from that screen triggers a fresh fetch.
 */
package com.zentezo.baicaibang.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.zentezo.baicaibang.MakeSureOrder;
import com.zentezo.baicaibang.R;
import com.zentezo.baicaibang.adapter.ShoppingCarFragmentAdapter;
import com.zentezo.baicaibang.app.AppContoroller;
import com.zentezo.baicaibang.entity.ShoppingCarListEntity;
import com.zentezo.baicaibang.utils.progressDialog;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 购物车
 */
public class ShoppingCarFragment extends Fragment implements View.OnClickListener {

    /**
     * Request code for the order screen; onActivityResult matches it so that only replies from
     * Settlement cause a refetch.
     */
    private static final int ORDER = 0;// 确认订单
    private ListView listview;
    private LinearLayout ll_empty;
    private TextView tx_allprice;
    /**
     * Holds the last reply whose res was 1; a failed or rejected fetch leaves the previous value
     * and views in place.
     */
    private ShoppingCarListEntity shoppingCarListEntity;
    private String listurl = "http://203.0.113.10:8099/json/user/shoppingcar/list.aspx";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View viewFragment = inflater.inflate(R.layout.layout_shoppingcarfragment, container, false);
        return viewFragment;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // The views are looked up after onCreateView has inflated the layout, so the fetch started
        // below can use them when its reply arrives.
        listview = (ListView) view.findViewById(R.id.listview);
        ll_empty = (LinearLayout) view.findViewById(R.id.ll_empty);
        tx_allprice = (TextView) view.findViewById(R.id.tx_allprice);
        view.findViewById(R.id.bt_settlement).setOnClickListener(this);
        GetShoppingListData();
    }

    /**
     * 获取购物车列表
     */
    public void GetShoppingListData() {
        RequestParams params = new RequestParams();
        // Member id and city are read from the app controller on every call, so a refetch picks up
        // a changed city.
        params.addQueryStringParameter("memberid", AppContoroller.getController().getMemberid());
        params.addQueryStringParameter("city", AppContoroller.getController().getDefaultcity());
        new HttpUtils().send(HttpRequest.HttpMethod.POST, listurl, params, new RequestCallBack<String>() {

            // Each request gets its own dialog, created in onStart and dismissed in both outcomes
            // before anything else runs.
            private progressDialog dialog;

            @Override
            public void onStart() {
                dialog = new progressDialog();
                dialog.ShowDialog(getActivity());
            }

            @Override
            public void onFailure(HttpException error, String message) {
                dialog.DisMiss();
                // The reply can arrive after the fragment has been detached, and then getActivity
                // can be null, so the callback stops before showing a toast.
                if (!isAdded()) {
                    return;// 已离开本页面
                }
                Toast.makeText(getActivity(), getString(R.string.connect_failure), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                dialog.DisMiss();
                if (!isAdded()) {
                    return;// 已离开本页面
                }
                ShoppingCarListEntity entity = new Gson().fromJson(responseInfo.result, ShoppingCarListEntity.class);
                // A res of 1 means success; any other value shows the server's msg and keeps the
                // old list.
                if (entity.getRes() == 1) {
                    shoppingCarListEntity = entity;
                    // A non-empty list gets a fresh adapter on every fetch, and the placeholder is
                    // hidden in case an earlier fetch had shown it.
                    if (shoppingCarListEntity.getElements().size() > 0) {
                        ShoppingCarFragmentAdapter adapter = new ShoppingCarFragmentAdapter(getActivity(), shoppingCarListEntity);
                        listview.setAdapter(adapter);
                        listview.setVisibility(View.VISIBLE);
                        ll_empty.setVisibility(View.GONE);
                        SetPrice();
                    } else {
                        Setll_empty();
                    }
                } else {
                    Toast.makeText(getActivity(), entity.getMsg(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * 购物车为空
     */
    public void Setll_empty() {
        // Clearing the adapter and hiding the list leaves only the placeholder, and SetPrice then
        // runs over the stored entity.
        listview.setAdapter(null);
        listview.setVisibility(View.GONE);
        ll_empty.setVisibility(View.VISIBLE);
        SetPrice();
    }

    /**
     * 计算选中商品的总价
     */
    public void SetPrice() {
        // Sums buycount times currentprice over the selected rows only. For example, selected rows
        // with counts 2 and 1 at 4.50 and 3.20 give 9.00 + 3.20 = 12.20, which is shown through
        // floatValue as ￥12.2.
        BigDecimal allprice = new BigDecimal(0.0);
        for (int i = 0; i < shoppingCarListEntity.getElements().size(); i++) {
            ShoppingCarListEntity.Elements product = shoppingCarListEntity.getElements().get(i);
            if (product.isIsselector()) {
                // buycount arrives as text and is parsed as an int; text that is not a number
                // throws NumberFormatException here.
                BigDecimal buycount = new BigDecimal(Integer.parseInt(product.getBuycount()));
                BigDecimal buyprice = new BigDecimal(product.getCurrentprice());
                allprice = allprice.add(buycount.multiply(buyprice));
            }
        }
        tx_allprice.setText(String.format("￥%s", String.valueOf(allprice.floatValue())));
    }

    @Override
    public void onClick(View v) {
        // Only the settle button is registered with this listener, in onViewCreated.
        switch (v.getId()) {
            case R.id.bt_settlement:
                Settlement();
                break;
        }
    }

    /**
     * 结算：选中的商品去确认订单
     */
    private void Settlement() {
        // Gathers the selected rows in list order; the new list holds the same element objects as
        // the stored entity.
        List<ShoppingCarListEntity.Elements> selectorshopping = new ArrayList<>();
        for (int i = 0; i < shoppingCarListEntity.getElements().size(); i++) {
            ShoppingCarListEntity.Elements elements = shoppingCarListEntity.getElements().get(i);
            if (elements.isIsselector()) {
                selectorshopping.add(elements);
            }
        }
        Intent intent = new Intent();
        intent.setClass(getActivity(), MakeSureOrder.class);
        Bundle mBundle = new Bundle();
        // The order screen reads the list back under SER_KEY; the cast works because ArrayList
        // implements Serializable.
        mBundle.putSerializable("SER_KEY", (Serializable) selectorshopping);
        intent.putExtras(mBundle);
        // Started for a result so that onActivityResult can refresh the cart after the order
        // screen returns.
        startActivityForResult(intent, ORDER);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case ORDER:
                // Only RESULT_OK refetches; any other result leaves the cart as it is shown.
                if (resultCode == Activity.RESULT_OK) {
                    GetShoppingListData();
                }
                break;
        }
    }
}
