/*
 * Shows the user's favorite shops in a RecyclerView. onCreate looks up the views and the
 * preference store, then data_init starts a FavoriteShopListAsyncTask with the user id, the last
 * saved latitude and longitude, and the start offset and count. The task builds FavoriteData off
 * the UI thread. On a "200" code it installs a new Shop_List_Adapter over the result and switches
 * between the list and the empty view; on any other code or an exception it hides the loading
 * dialog and shows an error popup.
 */
package belmetra.searchtime.activity.favorite;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import belmetra.searchtime.R;
import belmetra.searchtime.activity.base.ApplicationBase;
import belmetra.searchtime.activity.base.BaseActivity;
import belmetra.searchtime.activity.shop.main.Shop_List_Adapter;
import belmetra.searchtime.data.etc.FavoriteData;
import belmetra.searchtime.util.CDialog;
import belmetra.searchtime.util.CommonUtil;
import belmetra.searchtime.util.RbPreference;

public class Favorite_Shop_Activity extends BaseActivity {
    private RecyclerView mRecyclerView;

    private  TextView title_tv = null;
    /**
     * start is the offset sent as the page argument. After a successful load it becomes the number
     * of shops returned, e.g. 7 after seven come back.
     */
    private int start = 0,count = 10;
    boolean allItemLoaded = false;

    RbPreference pre;
    public Shop_List_Adapter adapter;

    private CDialog cDialog = new CDialog();
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.favorite_shop_activity);

        title_tv = (TextView)findViewById(R.id.title_tv);
        pre = new RbPreference(getApplicationContext());
        mRecyclerView = (RecyclerView)findViewById(R.id.recyclerView);

        data_init();
    }

    void data_init() {
        // Resetting start and allItemLoaded before the request makes this call fetch from the
        // beginning.
        allItemLoaded = false;
        start = 0;
        // The coordinates fall back to 0.0 when no location was saved, and every argument is sent
        // as a string.
        new FavoriteShopListAsyncTask(ApplicationBase.u_id+"",
                pre.getValue("LASTLATITUDE", 0.0F)+"",
                pre.getValue("LASTLONGITUDE", 0.0F)+"",
                start+"", count+"").execute();

    }


    public void onBackEvent(View v){ finish(); }
    private class FavoriteShopListAsyncTask extends AsyncTask<Void, Void, Void> {
        private FavoriteData favoriteData = null;
        private String user_id = "", latitude = "", longitude = "", page = "", count ="";
        /**
         * The arguments are copied into fields, so doInBackground uses the values fixed when the
         * task was created, not later changes to the activity's start.
         */
        public  FavoriteShopListAsyncTask(String user_id, String latitude, String longitude, String page, String count) {
            this.user_id = user_id;
            this.latitude = latitude;
            this.longitude = longitude;
            this.page = page;
            this.count = count;
        }

        @Override
        protected void onPreExecute() {
            cDialog.showLoading(Favorite_Shop_Activity.this);
            super.onPreExecute();
        }
        @Override
        protected Void doInBackground(Void... voids) {
            favoriteData = new FavoriteData("searchtime "+ ApplicationBase.sessionkey, user_id, latitude, longitude,page, count);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            try {
                if (favoriteData.meta.code.equals("200")) {
                    // Each successful response builds a new adapter that replaces the previous one
                    // instead of appending to it.
                    adapter = new Shop_List_Adapter(Favorite_Shop_Activity.this,favoriteData.result);
                    mRecyclerView.setHasFixedSize(true);

                    mRecyclerView.setLayoutManager(new LinearLayoutManager(Favorite_Shop_Activity.this, LinearLayoutManager.VERTICAL, false));

                    mRecyclerView.setAdapter(adapter);

                    start = favoriteData.result.size();

                    // An empty result hides the list and shows empty_view, and a non-empty one
                    // does the reverse, so a reload switches views either way.
                    if(favoriteData.result.size()==0){
                        findViewById(R.id.empty_view).setVisibility(View.VISIBLE);
                        mRecyclerView.setVisibility(View.GONE);
                    } else {
                        findViewById(R.id.empty_view).setVisibility(View.GONE);
                        mRecyclerView.setVisibility(View.VISIBLE);
                    }
                    cDialog.hideLoading();
                } else {
                    cDialog.hideLoading();
                    CommonUtil.showErrorPopup(Favorite_Shop_Activity.this, favoriteData.meta.code+" : "+favoriteData.meta.msg );
                }
            } catch (Exception e) {
                cDialog.hideLoading();
                CommonUtil.showErrorPopup(Favorite_Shop_Activity.this, e.getMessage() );
            }
        }
    }
}
