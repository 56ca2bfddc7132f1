/*
 * Renders a list of shops in a RecyclerView and opens a shop's detail screen when its row is
 * tapped. Each bind fills a recycled row from one ShopData: a thumbnail loaded by Glide, a status
 * label and colors chosen from s_activation, s_condition and s_is_opened, the name and
 * description, tag views built from the '|'-separated s_feature, and a rounded distance. A tap
 * starts BlackListCheckAsyncTask, which shows the shared loading dialog, builds a
 * BlackListCheckData off the UI thread, and then either starts Shop_Detail_Activity for a result
 * or shows an error popup. The adapter keeps the list object the caller passes in, so rows
 * appended through addItems or by the owner appear after a notify call.
 */
package belmetra.searchtime.activity.shop.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import belmetra.searchtime.util.ObjectUtils;
import belmetra.searchtime.util.RbPreference;
import belmetra.searchtime.util.NetworkUtil;

public class Shop_List_Adapter extends
        RecyclerView.Adapter<Shop_List_Adapter.ViewHolder> {
    // 데이터를 담는 그릇 , 데이터를 추가하고 삭제하고 하여 변화를 시킬 수 있음.
    private Context context;
    /**
     * After construction this is the caller's own list, because the constructor replaces the empty
     * initial list with the reference it is given.
     */
    private ArrayList<ShopData> datas = new ArrayList<ShopData>();
    /**
     * One loading dialog serves every blacklist task this adapter starts, so tasks that overlap
     * show and hide the same dialog.
     */
    private CDialog cDialog = new CDialog();
    private RbPreference pre;

    /**
     * The context must be an Activity by the time a row is tapped, because onPostExecute casts it
     * to Activity to call startActivityForResult.
     */
    public Shop_List_Adapter(Context context, ArrayList<ShopData> datas) {
        super();
        this.context = context;
        this.datas = datas;
        pre = new RbPreference(context);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The layout is inflated without a parent, so the root layout parameters from the XML are
        // not applied; the explicit MATCH_PARENT width and WRAP_CONTENT height set below replace
        // them.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.shop_list_item, null);

        // 사이즈 조절
        itemView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));


        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        // When ObjectUtils.isEmpty reports the item as empty, nothing is bound and the recycled
        // row keeps whatever the previous bind left in it.
        if (ObjectUtils.isEmpty(datas.get(position))) return;

        String thum_url = "https://shop-images.example:444/app/image/shop_list/"
                + datas.get(position).s_img;

        // The image name s_img is appended to the fixed image path and passed through
        // NetworkUtil.rewriteUrl. Glide then resizes the image to 150 by 150 and caches both the
        // source and the transformed result on disk.
        Glide.with(context)
                .load(NetworkUtil.rewriteUrl("https://shop-images.example:444/app/image/shop_list/" + datas.get(position).s_img))
                .apply(new RequestOptions().override(150, 150))
                .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL))
                .into(viewHolder.thum_iv);



        // When s_activation is "0", the call label and the coming-soon image are shown whatever
        // the other fields hold. Otherwise the image is hidden and s_condition is checked first,
        // then s_is_opened. For example, activation "1", condition "2" and opened "1" give the
        // wait label, a white row and black text.
        if (datas.get(position).s_activation.equals("0")) {
            viewHolder.order_state_tv.setText(context.getResources().getString(R.string.shop_list_call));
            viewHolder.order_state_tv.setTextColor(Color.parseColor("#8D8E8D")); // 회색
            viewHolder.setComingSoonEnable(true);
        } else {
            viewHolder.setComingSoonEnable(false);
            // Only the two open branches, condition "1" or "2" with s_is_opened not "0", set the
            // row background and the name and description colors. Every other branch leaves those
            // as the recycled view had them.
            if (datas.get(position).s_condition.equals("1")) {       // 충분
                if (datas.get(position).s_is_opened.equals("0")) { // 영업 중 종료
                    viewHolder.order_state_tv.setText(context.getResources().getString(R.string.shop_list_call));  // 문의
                    viewHolder.order_state_tv.setTextColor(Color.parseColor("#8D8E8D")); // 회색
                } else {
                    viewHolder.itemView.setBackgroundColor(Color.parseColor("#FFFFFF"));    // 전체 배경 흰색
                    viewHolder.textView1.setTextColor(Color.parseColor("#000000"));
                    viewHolder.textView2.setTextColor(Color.parseColor("#000000"));

                    viewHolder.order_state_tv.setText(context.getResources().getString(R.string.shop_list_smooth));        // 원할
                    viewHolder.order_state_tv.setTextColor(Color.parseColor("#49AD9B")); // 녹색
                }
            } else if (datas.get(position).s_condition.equals("2")) {    // 대기
                if (datas.get(position).s_is_opened.equals("0")) { // 영업 중 종료
                    viewHolder.order_state_tv.setText(context.getResources().getString(R.string.shop_list_call));  // 문의
                    viewHolder.order_state_tv.setTextColor(Color.parseColor("#8D8E8D")); // 회색
                } else {
                    viewHolder.itemView.setBackgroundColor(Color.parseColor("#FFFFFF"));    // 전체 배경 흰색
                    viewHolder.textView1.setTextColor(Color.parseColor("#000000"));
                    viewHolder.textView2.setTextColor(Color.parseColor("#000000"));

                    viewHolder.order_state_tv.setText(context.getResources().getString(R.string.shop_list_wait));        // 대기
                    viewHolder.order_state_tv.setTextColor(Color.parseColor("#EF613B")); // 주황색
                }
            } else if (datas.get(position).s_condition.equals("3")) {    // 불가능
                // Condition "3" shows the call label whether or not the shop is open.
                viewHolder.order_state_tv.setText(context.getResources().getString(R.string.shop_list_call));      // 문의
                viewHolder.order_state_tv.setTextColor(Color.parseColor("#8D8E8D")); // 회색
            }
            else if (datas.get(position).s_is_opened.equals("0")) { // 영업 중 종료
                viewHolder.order_state_tv.setText(context.getResources().getString(R.string.shop_list_call));  // 문의
                viewHolder.order_state_tv.setTextColor(Color.parseColor("#8D8E8D")); // 회색
            }
        }
        viewHolder.textView1.setText(datas.get(position).s_name);         // 식당 이름
        viewHolder.textView2.setText(datas.get(position).s_desc);        //식당 설명
        if (viewHolder.textView2.getText().equals(""))
            viewHolder.textView2.setText(context.getResources().getString(R.string.shop_list_nodata));


        ArrayList<String> tag_array = new ArrayList<String>();

        ArrayList<String> tag_array2 = new ArrayList<String>();

        String feature = context.getResources().getString(R.string.shop_list_text);
        StringTokenizer st = new StringTokenizer(feature, "|");

        // StringTokenizer skips empty tokens, so "a||b" yields two tags, "a" and "b", and an empty
        // s_feature yields no tags at all.
        String feature2 = datas.get(position).s_feature;
        StringTokenizer st2 = new StringTokenizer(feature2, "|");


        // Holders are reused, so the tags from an earlier bind are removed first; without this,
        // tags from several shops would pile up in one row.
        viewHolder.feature_layout.removeAllViews();

        while (st.hasMoreTokens()) {
            tag_array.add(st.nextToken());
        }
        while (st2.hasMoreTokens()) {
            String text = st2.nextToken();
            tag_array2.add(text);

            TextView textView = new TextView(context);
            LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // A 10 px right margin separates each tag from the next one in the row.
            lp3.setMargins(0, 0, 10, 0);
            textView.setLayoutParams(lp3);
            textView.invalidate();

            textView.setBackground(context.getResources().getDrawable(R.drawable.gray_border_full));
            textView.setPadding(5, 5, 5, 5);

            textView.setTextSize(8);
            textView.setBackgroundColor(Color.parseColor("#FE9A2E"));      // 백그라운드 배경 색깔 바꾸기.
            textView.setTextColor(Color.parseColor("#FFFFFF"));    // 텍스트 색상 바꾸기.
            textView.setText(text);
            textView.setTypeface(Typeface.MONOSPACE);
            // This replaces the size set above. 3 dp is converted to pixels for the screen density
            // and truncated to an int, and setTextSize then reads that number as sp; at density
            // 3.0 it gives 9.
            textView.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, context.getResources().getDisplayMetrics()));      //텍스트 크기 바꾸기.


            viewHolder.feature_layout.addView(textView);

        }


        // The distance string is parsed as a float and rounded half up to a whole number, so "2.5"
        // becomes 3 and "0.4" becomes 0. Text that is not a number throws a NumberFormatException,
        // which is not caught here.
        int distance = Math.round(Float.parseFloat(datas.get(position).distance));


        if (distance == 0) {

            viewHolder.distance_tv.setVisibility(View.VISIBLE);
            // Same output the else branch would give, since distance + "" is also "0".
            viewHolder.distance_tv.setText(context.getResources().getString(R.string.shop_list_km, "0"));


        } else {
            viewHolder.distance_tv.setVisibility(View.VISIBLE);
            // The rounded value is formatted into the shop_list_km string; for example, 3 fills
            // the placeholder with "3".
            viewHolder.distance_tv.setText(context.getResources().getString(R.string.shop_list_km, distance + ""));
        }
    }


    @Override
    public int getItemCount() {
        // The count comes from the shared list, so it changes as soon as the owner adds items,
        // even before a notify call.
        return datas.size();
    }

    /**
     * Checks the blacklist for one shop and user before opening that shop's detail. onPreExecute
     * and onPostExecute run on the UI thread, and only the BlackListCheckData construction runs in
     * the background.
     */
    private class BlackListCheckAsyncTask extends AsyncTask<Void, Void, Void> {
        private BlackListCheckData blackListCheckData = null;
        private String shop_id = "";
        private String user_id = "";
        private int position = 0;


        public BlackListCheckAsyncTask(String shop_id, String user_id, int position) {
            super();
            this.shop_id = shop_id;
            this.user_id = user_id;
            this.position = position;
        }


        @Override
        protected void onPreExecute() {


            // The dialog is shown before the background work starts and is hidden on every path
            // through onPostExecute.
            cDialog.showLoading(context);

            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            // The first argument is the literal "searchtime " followed by the current session key,
            // then the shop id and the user id that were captured at tap time.
            blackListCheckData = new BlackListCheckData("searchtime "
                    + ApplicationBase.sessionkey, shop_id, user_id);

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            try {
                // Only code "200" opens the detail screen. Any exception, such as a null meta or
                // null code, falls into the catch below, which hides the dialog and shows the
                // exception message.
                if (blackListCheckData.meta.code.equals("200")) {
                    cDialog.hideLoading();
                    cDialog.hideLoading();

                    Intent intent = new Intent(context,
                            Shop_Detail_Activity.class);
                    // Uses the position captured at click time, so the item sent is whatever sits
                    // at that index when the task finishes.
                    intent.putExtra("s_data", datas.get(position));
                    // The shop name is passed separately as the title of the detail screen.
                    intent.putExtra("title", datas.get(position).s_name);
                    ((Activity) context).startActivityForResult(intent, 0);
                } else {
                    cDialog.hideLoading();
                    // The popup text joins the code and the message, for example "403 : msg".
                    CommonUtil.showErrorPopup(context, blackListCheckData.meta.code + " : " + blackListCheckData.meta.msg);
                }

            } catch (Exception e) {
                cDialog.hideLoading();

                CommonUtil.showErrorPopup(context, e.getMessage());
            }

        }
    }


    /**
     * Looks up the row's child views once, so that each bind only sets values, and attaches the
     * tap handler that starts the blacklist check.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        ImageView thum_iv;
        ImageView comingsoon_iv;
        TextView order_state_tv;
        TextView textView1;             // 식당이름
        TextView textView2;             // 식당 설명
        TextView distance_tv;     // 거리 텍스트뷰

        LinearLayout feature_layout;

        public ViewHolder(View itemView) {
            super(itemView);

            thum_iv = (ImageView) itemView.findViewById(R.id.thum_iv);
            comingsoon_iv = (ImageView) itemView.findViewById(R.id.comingsoon_iv);

            order_state_tv = (TextView) itemView.findViewById(R.id.order_state_tv);
            textView1 = (TextView) itemView.findViewById(R.id.textView1);         // 식당이름
            textView2 = (TextView) itemView.findViewById(R.id.textView2);          //식당 설명 내용
            distance_tv = (TextView) itemView.findViewById(R.id.distance_tv);
            feature_layout = (LinearLayout) itemView.findViewById(R.id.feature_layout);

            // The listener is attached once per holder, and it reads the adapter position at tap
            // time rather than at bind time.
            itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // shop detail 화면으로
                    // A tap while the list is being updated has no position and is dropped.
                    if (getAdapterPosition() != RecyclerView.NO_POSITION)
                        new BlackListCheckAsyncTask(datas.get(getAdapterPosition()).s_id, ApplicationBase.u_id, getAdapterPosition()).execute();

                }
            });

        }

        /**
         * GONE hides the image and also releases its layout space, so rows without it collapse.
         */
        public void setComingSoonEnable(boolean enable) {
            if (enable) {
                comingsoon_iv.setVisibility(View.VISIBLE);
            } else {
                comingsoon_iv.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Appends to the same list the owner holds, with no check for duplicates, and then rebinds
     * every row.
     */
    public void addItems(ArrayList<ShopData> d) {
        datas.addAll(d);
        notifyDataSetChanged();
    }

}
