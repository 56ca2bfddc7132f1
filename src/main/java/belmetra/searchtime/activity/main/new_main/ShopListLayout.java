/*
 * Shows shops as a vertical RecyclerView list that NewMainActivity fills with setAdapter and
 * extends with addData as further pages arrive. An endless-scroll listener asks the activity for
 * the next page through nextPage(). The outer datas list is the same object the adapter reads, so
 * rows appended by addData show up once notifyDataSetChanged runs. Tapping a row starts a
 * background blacklist check for that shop and the current user. Only a "200" result opens
 * Shop_Detail_Activity for a result; any other code, or an exception, shows an error popup.
 */
package belmetra.searchtime.activity.main.new_main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.StringTokenizer;

import belmetra.searchtime.R;
import belmetra.searchtime.activity.base.ApplicationBase;
import belmetra.searchtime.activity.shop.detail.Shop_Detail_Activity;
import belmetra.searchtime.data.etc.BlackListCheckData;
import belmetra.searchtime.data.shop.ShopData;
import belmetra.searchtime.util.CDialog;
import belmetra.searchtime.util.CommonUtil;
import belmetra.searchtime.util.EndlessRecyclerOnScrollListener;
import belmetra.searchtime.util.ObjectUtils;
import belmetra.searchtime.util.NetworkUtil;

public class ShopListLayout extends RelativeLayout {
    private RecyclerView mRecyclerView;
    private ShopListAdapter adapter;
    private ArrayList<ShopData> datas;
    private CDialog cDialog = new CDialog();
    private Context context;
    /**
     * Replaced by each initScroll call, so it always holds the most recently built listener, which
     * may or may not be the one attached to the RecyclerView.
     */
    public EndlessRecyclerOnScrollListener endlessRecyclerOnScrollListener;
    private NewMainActivity newMainActivity;

    public ShopListLayout(Context context, NewMainActivity newMainActivity) {
        super(context);
        this.newMainActivity = newMainActivity;
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.main_shop_list, this, true);
        this.context = context;
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        // Registering the listener during construction means scrolling can request more pages as
        // soon as the first adapter is set.
        add();
    }

    /**
     * The old listener has to be detached before add() overwrites the field; otherwise it would
     * stay attached and could no longer be removed. The new instance also drops whatever state the
     * old one held.
     */
    public void resetLayout() {
        remove();
        add();
    }

    public void add() {
        initScroll();
        mRecyclerView.addOnScrollListener(endlessRecyclerOnScrollListener);
    }

    /**
     * Detaches only the instance currently in the field, so it has to run before initScroll
     * replaces that instance.
     */
    public void remove() {
        mRecyclerView.removeOnScrollListener(endlessRecyclerOnScrollListener);
    }

    /**
     * The list is kept by reference both here and in the new adapter. A fresh adapter replaces the
     * old one, so the visible rows restart from this list.
     */
    public void setAdapter(ArrayList<ShopData> datas) {
        this.datas = datas;
        adapter = new ShopListAdapter(context, datas);
        mRecyclerView.setAdapter(adapter);
    }

    /**
     * setAdapter must have run first, or this.datas is null. New items go into the shared list the
     * adapter reads, and one full notifyDataSetChanged then redraws every row.
     */
    public void addData(ArrayList<ShopData> datas) {
        for (int i = 0; i < datas.size(); i++) {
            this.datas.add(datas.get(i));
        }
        adapter.notifyDataSetChanged();
    }
    /**
     * Only builds the listener; add() is what registers it.
     */
    public void initScroll(){
        endlessRecyclerOnScrollListener=new EndlessRecyclerOnScrollListener(){

            @Override
            public void onLoadMore(int current_page) {
                // Every load-more callback is handed to the activity, and the page number supplied
                // by the listener is ignored.
                newMainActivity.nextPage();
            }
        };
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView thum_iv, comingsoon_iv;
        TextView textView1, textView2, order_state_tv, distance_tv;
        LinearLayout feature_layout;

        public ViewHolder(View v) {
            super(v);
            thum_iv = (ImageView) v.findViewById(R.id.thum_iv);
            comingsoon_iv = (ImageView) v.findViewById(R.id.comingsoon_iv);
            order_state_tv = (TextView) v.findViewById(R.id.order_state_tv);
            textView1 = (TextView) v.findViewById(R.id.textView1);
            textView2 = (TextView) v.findViewById(R.id.textView2);
            distance_tv = (TextView) v.findViewById(R.id.distance_tv);
            feature_layout = (LinearLayout) v.findViewById(R.id.feature_layout);
            v.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is read at click time rather than bind time, so it follows the
                    // row after pages are appended. The layout position is the row as shown; the
                    // adapter position is unknown (-1) from an append until the next layout pass.
                    new BlackListCheckAsyncTask(datas.get(getLayoutPosition()).s_id, ApplicationBase.u_id, getLayoutPosition()).execute();
                }
            });
        }

        /**
         * Shows the call label in its grey; the row background and the name and description colors
         * are left as they were.
         */
        public void setTell(){
            order_state_tv.setText(context.getResources().getString(R.string.shop_list_call));
            order_state_tv.setTextColor(Color.parseColor("#8D8E8D"));
        }

        /**
         * Resets the row to a white background with black name and description text, then shows
         * the given status string in the given color.
         */
        public void setOrder(int str_idx, int color){
            itemView.setBackgroundColor(Color.parseColor("#FFFFFF"));
            textView1.setTextColor(Color.parseColor("#000000"));
            textView2.setTextColor(Color.parseColor("#000000"));
            order_state_tv.setText(context.getResources().getString(str_idx));
            order_state_tv.setTextColor(color);
        }

        public void setComingSoonEnable(boolean visable){
            if(visable){
                comingsoon_iv.setVisibility(View.VISIBLE);
            }else{
                comingsoon_iv.setVisibility(View.GONE);
            }
        }
    }
    /**
     * Runs on the main thread around a background step. onPreExecute shows the loading dialog,
     * doInBackground constructs BlackListCheckData, and onPostExecute hides the dialog and acts on
     * meta.code.
     */
    private class BlackListCheckAsyncTask extends AsyncTask<Void, Void, Void> {
        private BlackListCheckData blackListCheckData = null;
        private String shop_id = "";
        private String user_id = "";
        private int position = 0;

        public BlackListCheckAsyncTask(String shop_id, String user_id, int position) {
            this.shop_id = shop_id;
            this.user_id = user_id;
            this.position = position;
        }

        @Override
        protected void onPreExecute() {
            cDialog.showLoading(context);
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // The first argument joins the fixed prefix "searchtime " with the stored session key;
            // the shop id and user id follow.
            blackListCheckData = new BlackListCheckData("searchtime "+ ApplicationBase.sessionkey, shop_id, user_id);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            cDialog.hideLoading();
            // Any exception in this block, such as a response without meta, is shown as a popup
            // with the exception message instead of propagating.
            try {
                if (blackListCheckData.meta.code.equals("200")) {
                    Intent intent = new Intent(context, Shop_Detail_Activity.class);
                    // position is the layout position captured at click time, so datas must still
                    // hold that shop at the same index when the check returns.
                    intent.putExtra("s_data", datas.get(position));
                    intent.putExtra("title", datas.get(position).s_name);
                    // Request 1: 0 is the location-settings check in NewMainActivity.onActivityResult.
                    ((Activity) context).startActivityForResult(intent, 1);
                } else {
                    CommonUtil.showErrorPopup(context, blackListCheckData.meta.code + " : " + blackListCheckData.meta.msg);
                }
            } catch (Exception e) {
                CommonUtil.showErrorPopup(context, e.getMessage());
            }
        }
    }

    /**
     * Its datas field is the same list object the outer layout holds, which is why getItemCount
     * follows addData appends.
     */
    public class ShopListAdapter extends RecyclerView.Adapter<ViewHolder> {
        private ArrayList<ShopData> datas = new ArrayList<>();
        private Context context;

        public ShopListAdapter(Context context, ArrayList<ShopData> datas) {
            this.context = context;
            this.datas = datas;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated without a parent, so the layout params are set explicitly on the next line
            // to give full width and wrapped height.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.shop_list_item, null);
            view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            ViewHolder viewHolder = new ViewHolder(view);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {
            // When ObjectUtils.isEmpty reports the item empty, nothing is bound and the recycled
            // holder keeps what a previous row put in it.
            if (!ObjectUtils.isEmpty(datas.get(position))) {
                // A non-empty s_thumbnail is used as is; otherwise the URL is built from s_img
                // under the shop_list image path. Either way it goes through
                // NetworkUtil.rewriteUrl, and Glide loads it at 150x150 with full disk caching.
                String url = datas.get(position).s_thumbnail.equals("") ? "https://images.example:444/app/image/shop_list/" + datas.get(position).s_img : datas.get(position).s_thumbnail;
                Glide.with(context).load(NetworkUtil.rewriteUrl(url)).apply(new RequestOptions().override(150, 150).diskCacheStrategy(DiskCacheStrategy.ALL)).into(holder.thum_iv);

                //s_activation : 0(전화 아이콘, Coming Soon 아이콘)
                //s_condition : 1(원활), 2(약간 대기), 3(전화 아이콘)
                if (datas.get(position).s_activation.equals("0")) {
                     // Coming Soon visible 상태
                    holder.setTell();
                    holder.setComingSoonEnable(true);
                } else {
                     // Coming Soon invisible 상태
                    holder.setComingSoonEnable(false);
                    datas.get(position).s_is_opened.equals("0");
                    // Status selection: condition "1" shows the smooth label and "2" the wait
                    // label, unless s_is_opened is "0", which shows the call label. For example,
                    // condition "2" with s_is_opened "1" gives the shop_list_wait string in orange
                    // on a white row.
                    if (datas.get(position).s_condition.equals("1")) {
                        if (datas.get(position).s_is_opened.equals("0")) {
                            holder.setTell();
                        } else {
                            holder.setOrder(R.string.shop_list_smooth, Color.parseColor("#49AD9B"));
                        }

                    } else if (datas.get(position).s_condition.equals("2")) {
                        if (datas.get(position).s_is_opened.equals("0")) {
                            holder.setTell();
                        } else {
                            holder.setOrder(R.string.shop_list_wait, Color.parseColor("#EF613B"));
                        }
                    } else if(datas.get(position).s_condition.equals("3")||datas.get(position).s_is_opened.equals("0")) {
                        holder.setTell();
                    }
                }
                holder.textView1.setText(datas.get(position).s_name);
                holder.textView2.setText(datas.get(position).s_desc);

                // An empty description is replaced by the shop_list_nodata string.
                if(holder.textView2.getText().equals(""))
                    holder.textView2.setText(context.getResources().getString(R.string.shop_list_nodata));

                ArrayList<String> listFeature = new ArrayList();
                // Features are "|"-separated, and StringTokenizer skips empty tokens. For example,
                // "A||B" gives two chips and an empty string gives none.
                StringTokenizer feature_str = new StringTokenizer(datas.get(position).s_feature, "|");

                ////// Dynamic add TextView //////
                holder.feature_layout.removeAllViews();
                // Previous chips are cleared first because holders are recycled between rows.
                while (feature_str.hasMoreTokens()) {
                    String switchStr = feature_str.nextToken();
                    listFeature.add(switchStr);
                    TextView t = new TextView(context);
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    lp.setMargins(0, 0, 10, 0);
                    t.setLayoutParams(lp);
                    t.invalidate();
                    t.setBackground(context.getResources().getDrawable(R.drawable.gray_border_full));
                    t.setPadding(5, 5, 5, 5);
                    t.setTextSize(8);
                    t.setBackgroundColor(Color.parseColor("#FE9A2E"));
                    t.setTextColor(Color.parseColor("#FFFFFF"));
                    t.setText(switchStr);
                    t.setTypeface(Typeface.MONOSPACE);
                    // Converts 3 dip to pixels and passes that number to setTextSize, which reads
                    // it as sp, replacing the earlier size of 8. At density 2 this gives 6, so the
                    // text is 6sp.
                    int dp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, context.getResources().getDisplayMetrics());
                    t.setTextSize(dp);
                    holder.feature_layout.addView(t);
                }
                // The distance string is parsed and rounded to whole units. For example, "2.6"
                // gives 3 and "0.4" gives 0, which takes the literal "0" branch. Non-numeric text
                // throws out of onBindViewHolder.
                int real_distance = Math.round(Float.parseFloat(datas.get(position).distance));
                if (real_distance == 0) {
                    holder.distance_tv.setText(context.getResources().getString(R.string.shop_list_km, "0"));
                } else {
                    holder.distance_tv.setText(context.getResources().getString(R.string.shop_list_km, real_distance + ""));
                }
            }
        }

        @Override
        public int getItemCount() {
            return datas.size();
        }
    }
}
