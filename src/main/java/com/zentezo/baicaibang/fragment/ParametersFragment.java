/*
 * Shows a product's attribute list. The owner calls SetAttrList once the view exists, and each
 * call wraps the given list in a new ProductAttrAdapter on the list found in onViewCreated.
 */
package com.zentezo.baicaibang.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zentezo.baicaibang.R;
import com.zentezo.baicaibang.adapter.ProductAttrAdapter;
import com.zentezo.baicaibang.entity.ProductDetailsEntity;
import com.zentezo.baicaibang.view.MyListView;

import java.util.List;

public class ParametersFragment extends Fragment {

    private MyListView listview;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View viewFragment = inflater.inflate(R.layout.layout_parameterfragment, container, false);
        return viewFragment;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        listview = (MyListView) view.findViewById(R.id.list);

    }

    /**
     * Must not be called before onViewCreated, because listview is null until then. Each call
     * replaces the previous adapter.
     */
    public void SetAttrList(List<ProductDetailsEntity.Attr> attr) {

        ProductAttrAdapter attrAdapter = new ProductAttrAdapter(getActivity(), attr);
        listview.setAdapter(attrAdapter);

    }
}
