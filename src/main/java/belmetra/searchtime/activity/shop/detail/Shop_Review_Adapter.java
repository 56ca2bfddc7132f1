/*
 * Shows each shop review as a RecyclerView row with its nickname, date, optional photo, star
 * grade, text and the replies to that review stacked beneath it. onBindViewHolder fills a row from
 * the list passed to the constructor and wires two actions: tapping the photo opens
 * Shop_Internal_ViewPager_Activity, and the delete button, shown only on the current user's own
 * reviews, opens a confirmation dialog. Confirming starts ShopDetailListAsyncTask, which runs the
 * delete off the main thread and, on code "200", removes the row and refreshes the adapter.
 */
package belmetra.searchtime.activity.shop.detail;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;

import belmetra.searchtime.R;
import belmetra.searchtime.activity.base.ApplicationBase;
import belmetra.searchtime.data.etc.DeleteReviewData;
import belmetra.searchtime.data.shop.ShopReviewListData;
import belmetra.searchtime.util.CDialog;
import belmetra.searchtime.util.CommonUtil;
import belmetra.searchtime.util.ObjectUtils;
import belmetra.searchtime.util.RbPreference;
import belmetra.searchtime.util.NetworkUtil;

public class Shop_Review_Adapter extends RecyclerView.Adapter<Shop_Review_Adapter.ViewHolder> {

    private Context context = null;
    private CDialog cDialog = new CDialog();
    /**
     * Held by reference, not copied, so the caller's list and this adapter hold the same rows and
     * a deletion here removes the row from the caller's list as well.
     */
    private ArrayList<ShopReviewListData.Data> items = null;
    private RbPreference pre;
    public Shop_Review_Adapter(Context context, ArrayList<ShopReviewListData.Data> arrayList) {
        this.context = context;
        this.items = arrayList;
        pre = new RbPreference(context);
    }

    @Override
    public Shop_Review_Adapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflating with a null parent drops the root layout params from the XML, which is why the
        // next line sets full width and wrap-content height explicitly.
        final View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.shop_review_item, null);
        view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        return new Shop_Review_Adapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(Shop_Review_Adapter.ViewHolder viewholder, final int position) {

        viewholder.userid_tv.setText(items.get(position).u_nick);
        // Keeps only the text before the first space, so "d t" shows as "d"; a value with no space
        // is shown whole.
        viewholder.date_tv.setText(items.get(position).sr_date.split(" ")[0]);
        // Both branches set visibility because holders are recycled; without the GONE branch a row
        // with no image could keep a previous row's photo.
        if(!ObjectUtils.isEmpty(items.get(position).sr_img)){
            viewholder.review_iv.setVisibility(View.VISIBLE);
            // The image address is a fixed prefix plus the stored file name, passed through
            // NetworkUtil.rewriteUrl before Glide loads it with all disk caching enabled.
            String img_url = "https://media.example:444/files/image/review/"+items.get(position).sr_img;
            Glide.with(context)
                    .load(NetworkUtil.rewriteUrl(img_url))
                    .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL))
                    .into(viewholder.review_iv);
        }else {
            viewholder.review_iv.setVisibility(View.GONE);
        }
        // The grade is parsed as an int, so "4" shows four stars; a blank or non-integer value
        // throws NumberFormatException out of the bind.
        viewholder.rating_bar.setRating(Integer.parseInt(items.get(position).sr_grade));

        viewholder.desc_tv.setText(items.get(position).sr_desc);

        // Delete is offered only when the review's author id equals the logged-in
        // ApplicationBase.u_id; the else branch resets a recycled holder.
        if(items.get(position).sr_user_id.equals(ApplicationBase.u_id)){
            viewholder.delete_btn.setVisibility(View.VISIBLE);
        }else{
            viewholder.delete_btn.setVisibility(View.GONE);
        }

        // The listener is replaced on every bind and captures the position of this bind, which is
        // what the dialog and delete task later use.
        viewholder.delete_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                DialogSimpleRemove(position);
            }
        });

        int nListCnt = items.get(position).comment.size();

        // Reply views are cleared first because a recycled holder still carries the previous
        // review's replies, and re-adding without clearing would stack duplicates.
        viewholder.review_lay.removeAllViews();

        for (int i = 0; i < nListCnt; i++) {

            // With zero replies the loop body never runs, so the container stays empty.
            viewholder.review_lay.setVisibility(View.VISIBLE);

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Each reply gets its own inflated review_comment_item, with its date trimmed at the
            // first space like the review date.
            LinearLayout mainlayer = (LinearLayout) inflater.inflate(R.layout.review_comment_item, null);

            TextView tv_date = (TextView) mainlayer.findViewById(R.id.date_tv);
            TextView tv_comment = (TextView) mainlayer.findViewById(R.id.comment_tv);

            tv_date.setText(items.get(position).comment.get(i).src_write_date.split(" ")[0]);
            tv_comment.setText(items.get(position).comment.get(i).src_comment);

            viewholder.review_lay.addView(mainlayer);
        }





        // The viewer receives only the image file name and a fixed start position of 0; the cast
        // requires the adapter's context to be an Activity.
        viewholder.review_iv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, Shop_Internal_ViewPager_Activity.class);
                intent.putExtra("image", items.get(position).sr_img);
                intent.putExtra("position", 0);

                ((Activity) context).startActivityForResult(intent, 0);
            }
        });


    }

    /**
     * Looks up every row view once so binds only set values.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView review_iv;
        TextView userid_tv, date_tv, desc_tv;
        RatingBar rating_bar;
        Button delete_btn;
        LinearLayout review_lay;
        public ViewHolder(View itemView) {
            super(itemView);
            review_iv = (ImageView) itemView.findViewById(R.id.review_iv);
            userid_tv = (TextView) itemView.findViewById(R.id.userid_tv);
            date_tv = (TextView) itemView.findViewById(R.id.date_tv);
            desc_tv = (TextView) itemView.findViewById(R.id.desc_tv);
            rating_bar = (RatingBar) itemView.findViewById(R.id.rating_bar);
            delete_btn = (Button) itemView.findViewById(R.id.delete_btn);
            review_lay = (LinearLayout) itemView.findViewById(R.id.review_lay);


        }
    }


    @Override
    public int getItemCount () {
        // The row count follows the shared list directly, so additions or removals by either owner
        // show after the next notify.
        return items.size();
    }

    /**
     * Builds a non-cancelable yes/no dialog; "yes" starts the delete with the review id, its shop
     * id and the current user's id, and "no" only closes the dialog.
     */
    private void DialogSimpleRemove(final int position) {
        AlertDialog.Builder alert_confirm = new AlertDialog.Builder(context);
        alert_confirm.setMessage(CommonUtil.typeface(context.getResources().getString(R.string.shop_review_review_delete))).setCancelable(false).setPositiveButton(CommonUtil.typeface(context.getResources().getString(R.string.yes)),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        new ShopDetailListAsyncTask(position, items.get(position).sr_id, items.get(position).sr_shop_id, ApplicationBase.u_id).execute();


                    }
                }).setNegativeButton(CommonUtil.typeface(context.getResources().getString(R.string.no)),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = alert_confirm.create();

        alert.setTitle(CommonUtil.typeface(context.getResources().getString(R.string.shop_review_delete)));

        alert.setIcon(R.mipmap.ic_launcher);

        alert.setCancelable(false);
        alert.show();
    }




    /**
     * Performs one review deletion and updates the list on the main thread afterward.
     */
    private class ShopDetailListAsyncTask extends AsyncTask<Void, Void, Void> {
        private int position = 0;
        private String sr_id = "";
        private String shop_id = "";
        private String user_id = "";
        private DeleteReviewData deleteReviewData = null;

        public ShopDetailListAsyncTask(int position, String sr_id, String shop_id, String user_id) {
            this.position = position;
            this.sr_id = sr_id;
            this.shop_id = shop_id;
            this.user_id = user_id;
        }

        @Override
        protected void onPreExecute() {
            // The loading indicator appears on the main thread before the background work starts
            // and is hidden on every path of onPostExecute.
            cDialog.showLoading(context);
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Builds DeleteReviewData on the background thread, with the session key prefixed by
            // "searchtime "; onPostExecute reads its meta.
            deleteReviewData = new DeleteReviewData("searchtime " + ApplicationBase.sessionkey, sr_id, shop_id, user_id);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            try {
                // On "200" the row at the captured position is removed and the whole adapter is
                // rebound, which also refreshes the positions captured by every row's listeners.
                if (deleteReviewData.meta.code.equals("200")) {
                    Toast.makeText(context, context.getResources().getString(R.string.shop_review_delete_complite), Toast.LENGTH_SHORT).show();

                    items.remove(position);
                    notifyDataSetChanged();

                    cDialog.hideLoading();
                }else{
                    cDialog.hideLoading();
                    // Any other code is shown as "code : message" in an error popup.
                    CommonUtil.showErrorPopup(context, deleteReviewData.meta.code+" : "+deleteReviewData.meta.msg);
                }
            }catch (Exception e){
                cDialog.hideLoading();
                CommonUtil.showErrorPopup(context, e.getMessage());
            }
        }
    }




}
