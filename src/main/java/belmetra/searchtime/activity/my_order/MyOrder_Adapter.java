/*
 * Binds order rows from a list it shares with the fragment, so rows appear once the fragment
 * appends to that list and notifies. Each bind loads the order image with Glide as a circle, then
 * fills the state label, shop name and payment line through oldLogic. Clicking a row opens
 * MyOrder_Detail_Activity with the order and its shop name, started for a result with code 5000
 * through the adapter's context, which must be a MyOrder_Activity.
 */
package belmetra.searchtime.activity.my_order;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;

import belmetra.searchtime.R;
import belmetra.searchtime.data.shop.OrderInfoData;
import belmetra.searchtime.util.NetworkUtil;

public class MyOrder_Adapter extends RecyclerView.Adapter<MyOrder_Adapter.ViewHolder> {
    Context context;
    /**
     * The fragment's arrayList itself, so its size and contents follow the fragment's clears and
     * appends.
     */
    ArrayList<OrderInfoData.Data> items;


    public MyOrder_Adapter(Context context,  ArrayList<OrderInfoData.Data> arrayList) {
        this.context = context;
        this.items = arrayList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent, so the layout's own root params are not applied; the explicit
        // params make each row full width and as tall as its content.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.myorder_list_item, null);
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        ViewHolder vh = new ViewHolder(view);


        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // o_img is appended to the image path, and the result goes through NetworkUtil.rewriteUrl
        // before Glide loads it. DiskCacheStrategy.ALL caches both the downloaded image and the
        // circle-cropped version.
        String url = "https://shop.example:444/app/image/shop_list/" + items.get(position).o_img;
        Glide
                .with(context)
                .load(NetworkUtil.rewriteUrl(url))
                .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL).circleCrop()).into(holder.thum_iv);


        oldLogic(holder, position);

    }



    private void setting(ViewHolder holder, int position) {
        holder.order_state_tv.setText(context.getResources().getString(R.string.my_order_state_complete));
        holder.order_state_tv.setBackgroundResource(R.drawable.bg_order_02);

        holder.textView1.setText(items.get(position).shop_name);
        holder.textView2.setText(items.get(position).use_amount +context.getResources().getString(R.string.custom_payment_won));


    }

    private void oldLogic(ViewHolder holder, int position) {
        // Maps o_step "1" to "7" to state labels. Steps 1-4 use bg_order_01 and 5-7 use
        // bg_order_02; only step 3 is green, so a recycled row gets the layout's white back first.
        // o_step must be non-null.
        holder.order_state_tv.setTextColor(Color.parseColor("#FFFFFF"));
        if (items.get(position).o_step.equals("1")) {
            holder.order_state_tv.setText(context.getResources().getString(R.string.my_order_state_waiting));
            holder.order_state_tv.setBackgroundResource(R.drawable.bg_order_01);
        } else if (items.get(position).o_step.equals("2")) {
            holder.order_state_tv.setText(context.getResources().getString(R.string.my_order_state_processing));
            holder.order_state_tv.setBackgroundResource(R.drawable.bg_order_01);
        } else if (items.get(position).o_step.equals("3")) {
            holder.order_state_tv.setText(context.getResources().getString(R.string.my_order_state_ready));
            holder.order_state_tv.setBackgroundResource(R.drawable.bg_order_01);
            holder.order_state_tv.setTextColor(Color.parseColor("#01DF01"));

        } else if (items.get(position).o_step.equals("4")) {
            holder.order_state_tv.setText(context.getResources().getString(R.string.my_order_state_cancel_request));
            holder.order_state_tv.setBackgroundResource(R.drawable.bg_order_01);
        } else if (items.get(position).o_step.equals("5")) {
            holder.order_state_tv.setText(context.getResources().getString(R.string.my_order_state_complete));
            holder.order_state_tv.setBackgroundResource(R.drawable.bg_order_02);
        } else if (items.get(position).o_step.equals("6")) {
            holder.order_state_tv.setText(context.getResources().getString(R.string.my_order_state_user_cancel));
            holder.order_state_tv.setBackgroundResource(R.drawable.bg_order_02);
        } else if (items.get(position).o_step.equals("7")) {
            holder.order_state_tv.setText(context.getResources().getString(R.string.my_order_state_shop_cancel));
            holder.order_state_tv.setBackgroundResource(R.drawable.bg_order_02);
        }

        // Any o_step outside 1 to 7 leaves the text and background the recycled row already had.
        holder.textView1.setText(items.get(position).shop_name);
        // use_type must be non-null; only its upper-cased form is shown.
        String typeString = items.get(position).use_type.toUpperCase();
        String amountString = items.get(position).use_amount;
        String coinString = items.get(position).use_coin;
        String pointString = items.get(position).use_point;


        // An empty use_type shows the point amount, so use_point "150" gives "Point: 150".
        // Otherwise the type is paired with the coin amount, so "coin" and "300" give "COIN: 300".
        if (typeString.equals(""))
            typeString = "Point: " + pointString;
        else
            typeString = typeString + ": " + coinString;


        holder.textView2.setText(typeString);
    }

    @Override
    public int getItemCount() {
        // Reads the shared list on each call, so the count grows as the fragment appends pages.
        return items.size();
    }


    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView thum_iv;
        TextView textView1, textView2;
        TextView order_state_tv;
        public ViewHolder(View view) {
            super(view);

            thum_iv = view.findViewById(R.id.thum_iv);
            order_state_tv = (TextView) view.findViewById(R.id.order_state_tv);
            textView1 = (TextView) view.findViewById(R.id.textView1);
            textView2 = (TextView) view.findViewById(R.id.textView2);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A row without a position (the list is being rebuilt) opens nothing.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                        return;
                    }
                    // The cast below requires the adapter's context to be a MyOrder_Activity, so
                    // the detail result with code 5000 reaches that activity.
                    Intent intent = new Intent(context, MyOrder_Detail_Activity.class);
                    // The whole order row goes as the "data" extra, so the detail screen receives
                    // every field, not just an identifier.
                    intent.putExtra("data", items.get(getAdapterPosition()));
                    intent.putExtra("title", items.get(getAdapterPosition()).shop_name);
                    ((MyOrder_Activity)context).startActivityForResult(intent, 5000);
                }
            });
        }
    }
}
