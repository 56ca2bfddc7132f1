/*
 * Shows shops one per page in a ViewPager, using the same row layout as the list. setAdapter
 * stores the list and records its size in maxPage. A page listener reports each selected page to
 * NewMainActivity.setSlideChange, and when the pager settles a second time on the first or last
 * page it jumps to the opposite end without animation. Tapping a page runs the same blacklist
 * check as the list; a "200" result opens Shop_Detail_Activity for a result, and anything else
 * shows an error popup.
 */
package belmetra.searchtime.activity.main.new_main;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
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
import belmetra.searchtime.util.NetworkUtil;

public class ShopSlideListLayout extends RelativeLayout {
    /**
     * Serves both as the Context for inflation, resources and dialogs and as the target of the
     * slide callbacks and startActivityForResult.
     */
    private NewMainActivity newMainAct;
    private ViewPager viewPager;
    private ListAdapter adapter;
    private ArrayList<ShopData> datas;
    private CDialog cDialog = new CDialog();
    /**
     * Set only by setAdapter and read by the wrap-around logic; it stays 0 until an adapter is
     * set.
     */
    private int maxPage;

    public ShopSlideListLayout(NewMainActivity newMainAct) {
        super(newMainAct);
        LayoutInflater inflater = LayoutInflater.from(newMainAct);
        inflater.inflate(R.layout.main_shop_slide_list, this, true);
        this.newMainAct = newMainAct;

        viewPager = (ViewPager) findViewById(R.id.shop_list_viewpager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            // Both start at 0 and persist across callbacks, so a first idle on page 0, such as an
            // over-swipe left before any move, jumps straight to the last page.
            private int currentPage, lastPage;

            @Override
            public void onPageSelected(int idx) {
                this.currentPage = idx;
                newMainAct.setSlideChange(idx);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
                // Example with 5 pages: arriving at page 4 from page 3 settles with lastPage 3, so
                // there is no jump and lastPage becomes 4. A further swipe right selects no new
                // page, so it settles with both at 4 and jumps to page 0.
                if (arg0 == ViewPager.SCROLL_STATE_IDLE) {

                    // wrap around when idling at either end
                    if (currentPage == (maxPage - 1) && lastPage == (maxPage - 1))
                        viewPager.setCurrentItem(0, false);
                    else if (currentPage == 0 && lastPage == 0)
                        viewPager.setCurrentItem(maxPage - 1, false);

                    // Recording the settled page lets the next idle tell a fresh arrival at an end
                    // from a repeated settle there.
                    lastPage = currentPage;
                }
            }
        });
    }

    /**
     * The list is shared by reference with the adapter, but maxPage captures its size only now, so
     * later changes to the list do not update the wrap-around bounds.
     */
    public void setAdapter(ArrayList<ShopData> datas) {
        adapter = new ListAdapter(newMainAct, datas);
        this.datas = datas;
        maxPage = datas.size();
        viewPager.setAdapter(adapter);
    }

    /**
     * Scrolls with animation, and a change of page fires onPageSelected, so the activity also
     * receives setSlideChange for moves it requested.
     */
    public void setCurrentItem(int position) {
        viewPager.setCurrentItem(position);
    }

    /**
     * Every instantiateItem inflates a new page view with no recycling; destroyItem detaches it,
     * and revisiting that page inflates and loads it again.
     */
    public class ListAdapter extends PagerAdapter {
        private Context context;
        private LayoutInflater inflater;
        private ArrayList<ShopData> dataList;

        public ListAdapter(Context context, ArrayList<ShopData> datas) {
            this.context = context;
            this.dataList = datas;
        }

        @Override
        public int getCount() {
            return dataList.size();
        }

        @Override
        public boolean isViewFromObject(View v, Object obj) {
            // instantiateItem returns the page view itself as the key object, so identity
            // comparison is enough.
            return v == obj;
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {

            Log.w("gusanaglkyo :", "gusanaglkyo : " + position);

            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // The holder captures this item and its index for its click handler.
            ViewHolder holder = new ViewHolder(context, dataList.get(position), position);

            // Unlike the list, the thumbnail always comes from s_img and ignores s_thumbnail.
            String url = "https://images.example:444/app/image/shop_list/" + dataList.get(position).s_img;
            Glide.with(context).load(NetworkUtil.rewriteUrl(url)).apply(new RequestOptions().override(150, 150).diskCacheStrategy(DiskCacheStrategy.ALL)).into(holder.thum_iv);


            //s_activation : 0(전화 아이콘, Coming Soon 아이콘)
            if (dataList.get(position).s_activation.equals("0")) {
                // Activation "0" overrides the condition and opening state: the coming-soon badge
                // and the call label are shown whatever those values are.
                holder.setComingSoonEnable(true);
                holder.order_state_tv.setText(context.getResources().getString(R.string.shop_list_call));
                holder.order_state_tv.setTextColor(Color.parseColor("#8D8E8D"));

            } else {
                // Coming Soon invisible 상태
                holder.setComingSoonEnable(false);
                //s_condition : 1(원활), 2(약간 대기), 3(전화 아이콘)
                if (dataList.get(position).s_condition.equals("1")) {
                    // Same table as the list: condition "1" or "2" shows smooth or wait while open
                    // and call while closed. For example, condition "1" with s_is_opened "1" gives
                    // the shop_list_smooth string in green.
                    if (dataList.get(position).s_is_opened.equals("0")) {
                        holder.order_state_tv.setText(context.getResources().getString(R.string.shop_list_call));
                        holder.order_state_tv.setTextColor(Color.parseColor("#8D8E8D"));
                    } else {
                        // The holder is the page view itself, so this colors the whole page
                        // background.
                        holder.setBackgroundColor(Color.parseColor("#FFFFFF"));
                        holder.textView1.setTextColor(Color.parseColor("#000000"));
                        holder.textView2.setTextColor(Color.parseColor("#000000"));
                        holder.order_state_tv.setText(context.getResources().getString(R.string.shop_list_smooth));
                        holder.order_state_tv.setTextColor(Color.parseColor("#49AD9B"));
                    }
                } else if (dataList.get(position).s_condition.equals("2")) {
                    if (dataList.get(position).s_is_opened.equals("0")) {
                        holder.order_state_tv.setText(context.getResources().getString(R.string.shop_list_call));
                        holder.order_state_tv.setTextColor(Color.parseColor("#8D8E8D"));
                    } else {
                        holder.setBackgroundColor(Color.parseColor("#FFFFFF"));
                        holder.textView1.setTextColor(Color.parseColor("#000000"));
                        holder.textView2.setTextColor(Color.parseColor("#000000"));
                        holder.order_state_tv.setText(context.getResources().getString(R.string.shop_list_wait));
                        holder.order_state_tv.setTextColor(Color.parseColor("#EF613B"));
                    }
                } else if (dataList.get(position).s_condition.equals("3") || dataList.get(position).s_is_opened.equals("0")) {
                    // Covers condition "3" and any other value while closed; other values with the
                    // shop open leave the label as the layout inflated it.
                    holder.order_state_tv.setText(context.getResources().getString(R.string.shop_list_call));
                    holder.order_state_tv.setTextColor(Color.parseColor("#8D8E8D"));
                }
            }
            holder.textView1.setText(dataList.get(position).s_name);
            holder.textView2.setText(dataList.get(position).s_desc);

            // Here an empty description is hidden instead of being replaced with placeholder text.
            if (holder.textView2.getText().equals(""))
                holder.textView2.setVisibility(GONE);

            ArrayList<String> listAllFeature = new ArrayList();
            ArrayList<String> listFeature = new ArrayList();
            String allFeatures = context.getResources().getString(R.string.shop_list_text);
            StringTokenizer all_feature_str = new StringTokenizer(allFeatures, "|");
            StringTokenizer feature_str = new StringTokenizer(dataList.get(position).s_feature, "|");

            ////// Dynamic add TextView //////
            holder.feature_layout.removeAllViews();
            while (all_feature_str.hasMoreTokens()) {
                listAllFeature.add(all_feature_str.nextToken());
            }
            // One orange chip is added for each non-empty "|"-separated token of s_feature.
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
                // 3 dip converted to pixels is passed as an sp size, overriding the 8 set above;
                // at density 3 this gives 9sp.
                int dp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, context.getResources().getDisplayMetrics());
                t.setTextSize(dp);
                holder.feature_layout.addView(t);
            }

            // Rounded the same way as the list: "0.4" becomes "0" and "12.5" becomes 13.
            // Unparseable text throws out of instantiateItem.
            int real_distance = Math.round(Float.parseFloat(dataList.get(position).distance));
            if (real_distance == 0) {
                String string = context.getResources().getString(R.string.shop_list_km, "0");
                holder.distance_tv.setVisibility(View.VISIBLE);
                holder.distance_tv.setText(string);
            } else {
                holder.distance_tv.setVisibility(View.VISIBLE);
                String distance_any = "" + real_distance;
                String string = context.getResources().getString(R.string.shop_list_km, distance_any);
                holder.distance_tv.setText(string + "");
            }

            // The page is attached to the container and returned as its own key object, which
            // matches isViewFromObject.
            container.addView(holder);
            return holder;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
            container.invalidate();
        }
    }

    /**
     * A LinearLayout that inflates shop_list_item into itself, so the holder is the page view
     * added to the pager.
     */
    public class ViewHolder extends LinearLayout {
        ImageView thum_iv, comingsoon_iv;
        TextView textView1, textView2, order_state_tv, distance_tv;
        LinearLayout feature_layout;

        public ViewHolder(Context context, final ShopData shopData, final int position) {
            super(context);
            LayoutInflater inflater = LayoutInflater.from(context);
            inflater.inflate(R.layout.shop_list_item, this, true);
            thum_iv = (ImageView) findViewById(R.id.thum_iv);
            comingsoon_iv = (ImageView) findViewById(R.id.comingsoon_iv);
            order_state_tv = (TextView) findViewById(R.id.order_state_tv);
            textView1 = (TextView) findViewById(R.id.textView1);
            textView2 = (TextView) findViewById(R.id.textView2);
            distance_tv = (TextView) findViewById(R.id.distance_tv);
            feature_layout = (LinearLayout) findViewById(R.id.feature_layout);
            // The shop id comes from the captured shopData, but the detail screen is built later
            // from datas at the captured position.
            this.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    new BlackListCheckAsyncTask(shopData.s_id, ApplicationBase.u_id, position).execute();
                }
            });
        }

        public void setComingSoonEnable(boolean visable) {
            if (visable) {
                comingsoon_iv.setVisibility(View.VISIBLE);
            } else {
                comingsoon_iv.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Same flow as in the list: show the loading dialog, construct BlackListCheckData off the main
     * thread, then hide the dialog and open the detail screen only when meta.code is "200".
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
            cDialog.showLoading(newMainAct);
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            blackListCheckData = new BlackListCheckData("searchtime " + ApplicationBase.sessionkey, shop_id, user_id);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            cDialog.hideLoading();
            try {
                if (blackListCheckData.meta.code.equals("200")) {
                    Intent intent = new Intent(newMainAct, Shop_Detail_Activity.class);
                    // datas is the list given to setAdapter and shared with the adapter, so the
                    // page index selects the tapped shop, provided setAdapter has not been given a
                    // different list since the tap.
                    intent.putExtra("s_data", datas.get(position));
                    intent.putExtra("title", datas.get(position).s_name);
                    // Request 1: 0 is the location-settings check in NewMainActivity.onActivityResult.
                    newMainAct.startActivityForResult(intent, 1);
                } else {
                    CommonUtil.showErrorPopup(newMainAct, blackListCheckData.meta.code + " : " + blackListCheckData.meta.msg);
                }
            } catch (Exception e) {
                // Any exception here, such as a response without meta, is shown as a popup with
                // its message.
                CommonUtil.showErrorPopup(newMainAct, e.getMessage());
            }
        }
    }
}
