/*
 * Feeds a RecyclerView from the type list held in a HomeTypeEntity, showing an icon and a name for
 * each entry. Each bind tags the clickable layout with its position and attaches a Jump listener.
 * On a tap, the listener reads that position back, passes the entry's id to the hosting
 * MainActivity through SetCateFirst, and then calls JumpMenufragment. The context given to the
 * constructor must therefore be a MainActivity.
 */
package com.zentezo.baicaibang.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.zentezo.baicaibang.MainActivity;
import com.zentezo.baicaibang.R;
import com.zentezo.baicaibang.entity.HomeTypeEntity;

public class HomeTypeAdapter extends RecyclerView.Adapter<HomeTypeAdapter.myViewHolder>{
    private HomeTypeEntity data;
    private Context context;

    public HomeTypeAdapter(Context context, HomeTypeEntity data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public myViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        myViewHolder holder=new myViewHolder(LayoutInflater.from(context).
                inflate(R.layout.adapter_homecarousel_item, parent, false));
        return holder;
    }

    @Override
    public void onBindViewHolder(myViewHolder holder, int position) {
        HomeTypeEntity.Type item = data.getElements().get(position);
        holder.tx_name.setText(item.getName());
        BitmapUtils bitmapUtils=new BitmapUtils(context);
        bitmapUtils.display(holder.iv_icon,item.getImgurl());
        // Rebinding a recycled holder overwrites this tag, so Jump resolves the entry the holder
        // shows now, not the one it first held.
        holder.ll_jump.setTag(position);
        holder.ll_jump.setOnClickListener(new Jump(holder));

    }

    @Override
    public int getItemCount() {
        return data.getElements().size();
    }


    class Jump implements View.OnClickListener {
        private myViewHolder holder;

        public Jump(myViewHolder holder) {
            this.holder = holder;
        }

        @Override
        public void onClick(View v) {
            // The position is read at tap time from the tag and indexes the same element list that
            // getItemCount counts.
            int position=(Integer)holder.ll_jump.getTag();
            HomeTypeEntity.Type item = data.getElements().get(position);
            int id = item.getId();
            // The cast requires the adapter's context to be a MainActivity; otherwise a tap throws
            // ClassCastException.
            MainActivity mainActivity=(MainActivity)context;
            mainActivity.SetCateFirst(id);
            mainActivity.JumpMenufragment();
        }
    }

    class myViewHolder extends RecyclerView.ViewHolder{
        private ImageView iv_icon;
        private TextView tx_name;
        private LinearLayout ll_jump;

        /**
         * The three views are looked up once per inflated item, so each bind only sets text, image
         * and listener.
         */
        public myViewHolder(View itemView) {
            super(itemView);
            iv_icon= (ImageView) itemView.findViewById(R.id.iv_icon);
            tx_name= (TextView) itemView.findViewById(R.id.tx_name);
            ll_jump= (LinearLayout) itemView.findViewById(R.id.ll_jump);
        }
    }
}
