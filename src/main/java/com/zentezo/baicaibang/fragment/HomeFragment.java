/*
 * Builds the home screen. After the view is created it starts three independent xUtils GET
 * requests, for categories, home sections and recommended products, and fills a horizontal
 * RecyclerView, a category grid and two lists from Gson-parsed replies. The default city from
 * AppContoroller goes with the last two requests; picking a new city through CitySelection stores
 * it and reruns those two. Each callback returns early once the fragment is no longer added, and
 * tapping a category opens ProductList with its id.
 */
package com.zentezo.baicaibang.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.zentezo.baicaibang.CitySelection;
import com.zentezo.baicaibang.ProductList;
import com.zentezo.baicaibang.R;
import com.zentezo.baicaibang.adapter.HomeCategoryAdapter;
import com.zentezo.baicaibang.adapter.HomeProductAdapter;
import com.zentezo.baicaibang.adapter.HomeTypeAdapter;
import com.zentezo.baicaibang.adapter.RecommendProductAdapter;
import com.zentezo.baicaibang.app.AppContoroller;
import com.zentezo.baicaibang.entity.CategoryEntity;
import com.zentezo.baicaibang.entity.HomeShowEntity;
import com.zentezo.baicaibang.entity.HomeTypeEntity;
import com.zentezo.baicaibang.entity.ProductEntity;
import com.zentezo.baicaibang.utils.ScreenSize;
import com.zentezo.baicaibang.utils.progressDialog;
import com.zentezo.baicaibang.view.MyGridView;
import com.zentezo.baicaibang.view.MyListView;

import java.util.List;

/**
 * 首页
 */
public class HomeFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Request code for CitySelection; onActivityResult matches it to know that the result carries
     * a city name.
     */
    private static final int CITY = 0;// 选择城市
    private TextView tx_city;
    private RecyclerView recyclerview;
    private MyGridView gv_category;
    private MyListView lv_show;
    private MyListView lv_recommend;
    /**
     * Endpoint for the top-level categories; its single reply feeds both the horizontal type strip
     * and the category grid.
     */
    private String categoryurl = "http://203.0.113.10:8099/json/category/list.aspx";
    private String showurl = "http://203.0.113.10:8099/json/home/show.aspx";
    private String producturl = "http://203.0.113.10:8099/json/product/list.aspx";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View viewFragment = inflater.inflate(R.layout.layout_homefragment, container, false);
        return viewFragment;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        tx_city = (TextView) view.findViewById(R.id.tx_city);
        tx_city.setOnClickListener(this);
        // The label shows the stored default city before any request, the same city that
        // GetHomeShow and GetRecommendProduct send.
        tx_city.setText(AppContoroller.getController().getDefaultcity());
        recyclerview = (RecyclerView) view.findViewById(R.id.recyclerview);
        recyclerview.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        gv_category = (MyGridView) view.findViewById(R.id.gv_category);
        gv_category.setOnItemClickListener(this);
        lv_show = (MyListView) view.findViewById(R.id.lv_show);
        lv_recommend = (MyListView) view.findViewById(R.id.lv_recommend);
        // The three loads run asynchronously and may finish in any order, because each callback
        // only touches its own view.
        GetCategory();
        GetHomeShow();
        GetRecommendProduct();
    }

    /**
     * 获取一级分类
     */
    private void GetCategory() {
        // No progress dialog is shown for this request, unlike the other two.
        new HttpUtils().send(HttpRequest.HttpMethod.GET, categoryurl, new RequestParams(), new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException error, String message) {
                // isAdded guards against the callback arriving after the fragment was removed,
                // when getActivity could be null and getString would throw.
                if (!isAdded()) {
                    return;// 已离开本页面
                }
                Toast.makeText(getActivity(), getString(R.string.connect_failure), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                if (!isAdded()) {
                    return;// 已离开本页面
                }
                // The reply is parsed first as CategoryEntity, both to read res and to get the
                // grid data.
                CategoryEntity categoryEntity = new Gson().fromJson(responseInfo.result, CategoryEntity.class);
                if (categoryEntity.getRes() == 1) {
                    // The same JSON string is parsed a second time into HomeTypeEntity because the
                    // strip's adapter takes that type; both views therefore show the same elements
                    // list.
                    HomeTypeEntity homeTypeEntity = new Gson().fromJson(responseInfo.result, HomeTypeEntity.class);
                    recyclerview.setAdapter(new HomeTypeAdapter(getActivity(), homeTypeEntity));
                    gv_category.setAdapter(new HomeCategoryAdapter(getActivity(), categoryEntity));
                } else {
                    // Any res other than 1, including 0 when the field is absent, falls here.
                    Toast.makeText(getActivity(), "请求失败，请重试！", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * 获取首页栏目
     */
    private void GetHomeShow() {
        // The city parameter is read at call time, so a rerun after a city change sends the new
        // city.
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("city", AppContoroller.getController().getDefaultcity());
        new HttpUtils().send(HttpRequest.HttpMethod.GET, showurl, params, new RequestCallBack<String>() {

            // Each callback keeps its own progressDialog, created in onStart and used again in
            // onFailure or onSuccess, so the two loads never share one.
            private progressDialog dialog;

            @Override
            public void onStart() {
                dialog = new progressDialog();
                dialog.ShowDialog(getActivity());
            }

            @Override
            public void onFailure(HttpException error, String message) {
                // DisMiss is called before the isAdded check, so it runs even when the fragment
                // has already left.
                dialog.DisMiss();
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
                // HomeShowList is a private shape that reads res, msg and the section list from
                // this reply.
                HomeShowList homeShowList = new Gson().fromJson(responseInfo.result, HomeShowList.class);
                if (homeShowList.res == 1) {
                    lv_show.setAdapter(new HomeProductAdapter(getActivity(), homeShowList.elements));
                } else {
                    // On failure the server's msg is shown as it is, unlike the fixed texts of the
                    // other requests.
                    Toast.makeText(getActivity(), homeShowList.msg, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * 获取推荐商品
     */
    private void GetRecommendProduct() {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("city", AppContoroller.getController().getDefaultcity());
        params.addQueryStringParameter("memberid", AppContoroller.getController().getMemberid());
        // ps and pn are fixed at 10000 and 1 on every call, including reruns after a city change.
        params.addQueryStringParameter("ps", "10000");
        params.addQueryStringParameter("pn", "1");
        new HttpUtils().send(HttpRequest.HttpMethod.GET, producturl, params, new RequestCallBack<String>() {

            private progressDialog dialog;

            @Override
            public void onStart() {
                dialog = new progressDialog();
                dialog.ShowDialog(getActivity());
            }

            @Override
            public void onFailure(HttpException error, String message) {
                dialog.DisMiss();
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
                ProductEntity productEntity = new Gson().fromJson(responseInfo.result, ProductEntity.class);
                if (productEntity.getRes() == 1) {
                    // Thumbnails are a quarter of the width that ScreenSize.getwidthsize returns:
                    // 1080 gives 270, and integer division drops any remainder, so 1081 also gives
                    // 270.
                    int picsize = ScreenSize.getwidthsize(getActivity()) / 4;
                    lv_recommend.setAdapter(new RecommendProductAdapter(getActivity(), productEntity, picsize));
                } else {
                    Toast.makeText(getActivity(), "请求失败，请重试！", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tx_city:
                Intent intent = new Intent();
                intent.setClass(getActivity(), CitySelection.class);
                // startActivityForResult is called on the fragment, so the result comes back to
                // this fragment's onActivityResult with the code CITY.
                startActivityForResult(intent, CITY);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The grid adapter must return CategoryEntity.Elements from getItemAtPosition, or this
        // cast fails.
        CategoryEntity.Elements elements = (CategoryEntity.Elements) parent.getItemAtPosition(position);
        Intent intent = new Intent();
        // The int id is turned into a string before being put as the cateid extra, so 12 becomes
        // "12".
        intent.putExtra("cateid", String.valueOf(elements.getId()));
        intent.setClass(getActivity(), ProductList.class);
        startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case CITY:
                // A cancelled selection or a null Intent leaves the city and the loaded lists
                // unchanged.
                if (resultCode == Activity.RESULT_OK && data != null) {
                    String name = data.getStringExtra("name");
                    // The new city is stored in AppContoroller before reloading, because
                    // GetHomeShow and GetRecommendProduct read it from there at call time.
                    AppContoroller.getController().setDefaultcity(name);
                    tx_city.setText(name);
                    // Categories are not reloaded, since that request sends no city.
                    GetHomeShow();
                    GetRecommendProduct();
                }
                break;
        }
    }

    /**
     * /json/home/show.aspx 的返回
     */
    private static class HomeShowList {
        /**
         * The enclosing class reads these fields directly; Gson fills them reflectively even
         * though they are private and have no setters.
         */
        private int res;
        private String msg;
        private List<HomeShowEntity> elements;
    }
}
