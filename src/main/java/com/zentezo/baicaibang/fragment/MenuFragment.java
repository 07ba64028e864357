/*
 * Shows a two-pane category browser. The first request fetches the top-level categories and
 * highlights the one whose id matches MainActivity's GetCatefirst value. It then requests that
 * category's subcategories for the second list. Tapping a top-level row re-highlights it and
 * requests its subcategories, and tapping a subcategory opens the product list for it. All
 * requests go through GetCategory, and currentfatherid records the newest subcategory request so
 * that late replies for earlier taps are ignored.
 */
package com.zentezo.baicaibang.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.zentezo.baicaibang.Information;
import com.zentezo.baicaibang.MainActivity;
import com.zentezo.baicaibang.ProductList;
import com.zentezo.baicaibang.R;
import com.zentezo.baicaibang.SearchActivity;
import com.zentezo.baicaibang.adapter.NewCateGoryAdapter;
import com.zentezo.baicaibang.adapter.CateGoryAdapter;
import com.zentezo.baicaibang.entity.CategoryEntity;

import java.util.List;

public class MenuFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    private ListView lv_first;
    private ListView lv_secondary;
    /**
     * Called without parameters for the top-level list and with a fatherid query parameter for a
     * parent's subcategories.
     */
    private String url = "http://203.0.113.10:8099/json/category/list.aspx";
    private CategoryEntity firstcategoryEntity;
    private CategoryEntity secondarycategoryEntity;
    private NewCateGoryAdapter cateGoryAdapter;
    private CateGoryAdapter secondarycateGoryAdapter;
    private CategoryEntity.Elements elements;
    private MainActivity mainActivity;
    /**
     * Id of the top-level category to preselect. It is refreshed from MainActivity on every
     * GetCategory call and read by GetfirstPosition.
     */
    private int catefirst;
    private String currentfatherid;// 最后请求的二级分类

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View viewFragment = inflater.inflate(R.layout.layout_menufragment, container, false);
        return viewFragment;

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Assumes the host is MainActivity. This must be set before GetCategory runs, because
        // GetCategory reads catefirst through it.
        mainActivity = (MainActivity) getActivity();
        view.findViewById(R.id.tx_msg).setOnClickListener(this);
        view.findViewById(R.id.tx_search).setOnClickListener(this);
        lv_first = (ListView) view.findViewById(R.id.lv_first);
        lv_secondary = (ListView) view.findViewById(R.id.lv_secondary);
        // Both lists share one item listener; onItemClick tells them apart by the parent view's
        // id.
        lv_first.setOnItemClickListener(this);
        lv_secondary.setOnItemClickListener(this);
        // A null fatherid asks for the top level; its success handler then chains the subcategory
        // request itself.
        GetCategory(null);
    }

    /**
     * 获取分类
     */
    public void GetCategory(String fatherid) {
        // The request is asynchronous: null fatherid fills lv_first and then recurses with the
        // selected row's id, while a non-null fatherid fills lv_secondary.
        catefirst = mainActivity.GetCatefirst();
        RequestParams params = new RequestParams();
        if (fatherid != null) {
            params.addQueryStringParameter("fatherid", fatherid);
            // This is recorded before sending, so a reply that arrives after a newer tap is
            // dropped in onSuccess. For example, tapping id 3 and then id 5 leaves currentfatherid
            // at "5", so the reply for 3 is discarded.
            currentfatherid = fatherid;
        }
        new HttpUtils().send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException error, String message) {
                        if (!isAdded()) {
                            return;// 已离开本页面
                        }
                        Toast.makeText(getActivity(), "请求超时，请重试！", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        // Top-level replies (fatherid null) skip the id comparison; they are only
                        // dropped when the fragment is no longer attached.
                        if (!isAdded() || (fatherid != null && !fatherid.equals(currentfatherid))) {
                            return;// 已离开本页面，或已选了别的一级分类
                        }
                        Log.e("分类", responseInfo.result);
                        CategoryEntity categoryEntity = new Gson().fromJson(responseInfo.result, CategoryEntity.class);
                        if (categoryEntity.getRes() == 1) {
                            if (fatherid == null) {
                                if (categoryEntity.getElements().size() > 0) {
                                    // The subcategory request is sent before lv_first gets its
                                    // adapter; the two steps do not depend on each other.
                                    int Position = GetfirstPosition(categoryEntity);
                                    // The preselected row's id becomes the fatherid, so the second
                                    // list fills without any tap.
                                    GetCategory(String.valueOf(categoryEntity.getElements().get(Position).getId()));
                                    firstcategoryEntity = categoryEntity;
                                    cateGoryAdapter = new NewCateGoryAdapter(mainActivity, firstcategoryEntity);
                                    // Setcurrent marks the highlighted row, and setSelection
                                    // scrolls the list so that row is visible.
                                    cateGoryAdapter.Setcurrent(Position);
                                    lv_first.setAdapter(cateGoryAdapter);
                                    lv_first.setSelection(Position);
                                }
                            } else {
                                // When the count is zero, the adapter is removed so the previous
                                // parent's children do not stay on screen.
                                if (categoryEntity.getCount() > 0) {
                                    secondarycategoryEntity = categoryEntity;
                                    secondarycateGoryAdapter = new CateGoryAdapter(getActivity(), secondarycategoryEntity, 1);
                                    lv_secondary.setAdapter(secondarycateGoryAdapter);
                                } else {
                                    lv_secondary.setAdapter(null);
                                }
                            }
                        }else{
                            Toast.makeText(getActivity(), "请求失败，请重试！", Toast.LENGTH_SHORT).show();
                        }
                    }
                }

        );
    }

    /**
     * Returns the index of the element whose id equals catefirst. If several match, the last one
     * wins; if none match, the result is 0, so the first row is chosen. Example: ids [4, 7, 9]
     * with catefirst 7 gives 1.
     */
    private int GetfirstPosition(CategoryEntity categoryEntity) {
        int position = 0;
        List<CategoryEntity.Elements> list = categoryEntity.getElements();
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getId() == catefirst) {
                position = i;
            }
        }
        return position;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tx_search:
                JumpSearch();
                break;
            case R.id.tx_msg:
                JumpMeg();
                break;
        }
    }


    private void JumpMeg() {
        Intent intent = new Intent();
        intent.setClass(getActivity(), Information.class);
        startActivity(intent);
    }

    private void JumpSearch() {
        Intent intent = new Intent();
        intent.setClass(getActivity(), SearchActivity.class);
        startActivity(intent);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The cast assumes both adapters return CategoryEntity.Elements items. The item is kept in
        // the elements field.
        elements = (CategoryEntity.Elements) parent.getItemAtPosition(position);
        switch (parent.getId()) {
            case R.id.lv_first:
                // The highlight moves immediately, before the subcategory reply arrives.
                cateGoryAdapter.Setcurrent(position);
                cateGoryAdapter.notifyDataSetChanged();
                GetCategory(String.valueOf(elements.getId()));
                break;
            case R.id.lv_secondary:
                Intent intent = new Intent();
                // The category id travels to ProductList as a String extra under "cateid".
                intent.putExtra("cateid", String.valueOf(elements.getId()));
                intent.setClass(getActivity(), ProductList.class);
                startActivity(intent);
                break;
        }
    }
}
