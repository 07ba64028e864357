/*
 * Fills a list in which each row shows a category's banner image, its name and a nested grid of
 * that category's products. getView reuses row views through a ViewHolder, refreshes the position
 * stored in the name's tag on every bind, and gives each row a new SubHomeProductAdapter over the
 * entity's product list. Tapping the name goes through JumpProductList, which reads that tag back
 * to open ProductList. Tapping a grid cell goes to onItemClick, which opens ProductDetails for
 * that product. Both inner adapters use the outer context for inflating, sizing and starting
 * activities.
 */
package com.zentezo.baicaibang.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.zentezo.baicaibang.ProductDetails;
import com.zentezo.baicaibang.ProductList;
import com.zentezo.baicaibang.R;
import com.zentezo.baicaibang.entity.ChooseProduct;
import com.zentezo.baicaibang.entity.HomeShowEntity;
import com.zentezo.baicaibang.utils.ScreenSize;
import com.zentezo.baicaibang.view.MyGridView;

import java.util.List;

public class HomeProductAdapter extends BaseAdapter implements AdapterView.OnItemClickListener{
    /**
     * The list is read and never copied, so its size gives getCount and each position indexes it
     * directly.
     */
    private List<HomeShowEntity> data;
    private Context context;

    public HomeProductAdapter(Context context, List<HomeShowEntity> data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public HomeShowEntity getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Sizes and listeners are set only when a row is first inflated, because recycled rows
        // already carry them. The else branch only refreshes the position tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.adapter_homeproduct_item, null);
            holder.Hlogo = (ImageView) convertView.findViewById(R.id.iv_logo);

            //设置背景图片的高度
            int h = ScreenSize.getwidthsize(context)/3;
            // The height is one third of the screen width, so a 1080 px wide screen gives 360,
            // while the width fills the row.
            ViewGroup.LayoutParams layoutParams = holder.Hlogo.getLayoutParams();
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = h;
            holder.Hlogo.setLayoutParams(layoutParams);

            holder.Hname = (TextView) convertView.findViewById(R.id.tv_name);
            // The listener is created once per view, so it finds its row through this tag rather
            // than through a captured position.
            holder.Hname.setTag(position);
            holder.Hname.setOnClickListener(new JumpProductList(holder));

            holder.Hgridview = (MyGridView) convertView.findViewById(R.id.mygridview);
            // The adapter itself handles grid taps, so onItemClick receives the row's inner grid
            // as parent, not this list.
            holder.Hgridview.setOnItemClickListener(this);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            // Without this, a recycled row's name would still point at the position it was first
            // built for and open the wrong category.
            holder.Hname.setTag(position);
        }
        HomeShowEntity entity = getItem(position);
        holder.Hname.setText(entity.getName());
        BitmapUtils bitmapUtils = new BitmapUtils(context);
        bitmapUtils.display(holder.Hlogo, entity.getImgurl());

        // A new inner adapter on each bind keeps the grid in step with whichever entity the
        // recycled row now shows.
        SubHomeProductAdapter subHomeProductAdapter = new SubHomeProductAdapter( entity.getListdata());
        holder.Hgridview.setAdapter(subHomeProductAdapter);

        return convertView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // parent is the row's grid, so the item is a ChooseProduct from SubHomeProductAdapter. Its
        // id goes to ProductDetails as a string extra named id.
        ChooseProduct elements = (ChooseProduct) parent.getItemAtPosition(position);
        Intent intent=new Intent();
        intent.putExtra("id",String.valueOf(elements.getId()));
        intent.setClass(context,ProductDetails.class);
        context.startActivity(intent);
    }


    class ViewHolder {
        ImageView Hlogo;
        TextView Hname;
        MyGridView Hgridview;
    }

    class JumpProductList implements View.OnClickListener {
        private ViewHolder holder;


        public JumpProductList(ViewHolder holder) {
            this.holder = holder;
        }

        @Override
        public void onClick(View v) {
            int position=(Integer) holder.Hname.getTag();
            HomeShowEntity showEntity = getItem(position);
            Intent intent=new Intent();
            int cateid =showEntity.getId();
            // An id of -1 leaves out the cateid extra, so ProductList starts with no category
            // passed.
            if(cateid!=-1){
                intent.putExtra("cateid",String.valueOf(cateid));
            }
            intent.setClass(context,ProductList.class);
            context.startActivity(intent);

        }

    }


    /**
     * This is a non-static inner class so it can reach the outer context. There is one instance
     * per bound row.
     */
    class SubHomeProductAdapter extends BaseAdapter {
        private List<ChooseProduct> data;
        private int picsize;

        public SubHomeProductAdapter(List<ChooseProduct> data) {
            this.data = data;
            // Three equal cells come from the screen width less a fixed dip margin. With a width
            // of 1080 and dip2px returning 156, picsize is (1080 - 156) / 3 = 308.
            picsize=(ScreenSize.getwidthsize(context)-ScreenSize.dip2px(context,52))/3;
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public ChooseProduct getItem(int position) {
            return data.get(position);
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
                    convertView = View.inflate(context, R.layout.adapter_subhomeproduct_item, null);
                    holder.Hlogo = (ImageView) convertView.findViewById(R.id.iv_logo);
                    holder.Hname = (TextView) convertView.findViewById(R.id.tv_name);
                    holder.Hprice = (TextView) convertView.findViewById(R.id.tv_price);
                    holder.Hunit = (TextView) convertView.findViewById(R.id.tv_unit);
                    // The image cells are made square at picsize, and this is set only when a cell
                    // view is first inflated.
                    ViewGroup.LayoutParams layoutParams = holder.Hlogo.getLayoutParams();
                    layoutParams.width = picsize;
                    layoutParams.height = picsize;
                    holder.Hlogo.setLayoutParams(layoutParams);

                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();

                }
                ChooseProduct elements = getItem(position);
                holder.Hname.setText(elements.getName());
                String price = String.format("￥%s", elements.getPrice());
                holder.Hprice.setText(price);
                BitmapUtils bitmapUtils = new BitmapUtils(context);
                bitmapUtils.display(holder.Hlogo, elements.getIconimgurl());

                holder.Hunit.setText(elements.getNetweight());
            return convertView;
        }

        class ViewHolder {
            ImageView Hlogo;
            TextView Hname;
            TextView Hprice;
            TextView Hunit;
        }
    }
}
