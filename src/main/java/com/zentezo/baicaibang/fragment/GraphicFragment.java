/*
 * Shows a stack of images inside a fragment. onViewCreated finds the container; SetListImg then
 * clears it and adds one full-width ImageView per Imglist entry, loading each URL through a new
 * xUtils BitmapUtils. SetListImg must run after onViewCreated, or ll_img is still null.
 */
package com.zentezo.baicaibang.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lidroid.xutils.BitmapUtils;
import com.zentezo.baicaibang.R;
import com.zentezo.baicaibang.entity.ProductDetailsEntity;

import java.util.List;

public class GraphicFragment extends Fragment {

    private LinearLayout ll_img;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View viewFragment = inflater.inflate(R.layout.layout_graphicfragment, container, false);
        return viewFragment;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        ll_img = (LinearLayout) view.findViewById(R.id.ll_img);
    }

    public void SetListImg(List<ProductDetailsEntity.Imglist> imglist) {
        // Clearing first means repeated calls replace the previous images instead of appending to
        // them; an empty list leaves the container empty.
        ll_img.removeAllViews();
        BitmapUtils bitmapUtils = new BitmapUtils(getActivity());
        for (int i = 0; i < imglist.size(); i++) {
            ImageView iv = new ImageView(getActivity());
            iv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
            // Adjusting view bounds with a WRAP_CONTENT height lets each image take the height
            // that keeps its aspect ratio at full width.
            iv.setAdjustViewBounds(true);
            iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
            bitmapUtils.display(iv, imglist.get(i).getIconimgurl());
            ll_img.addView(iv);
        }
    }
}
