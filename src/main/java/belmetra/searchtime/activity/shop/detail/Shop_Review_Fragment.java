/*
 * Lists a shop's reviews page by page inside a NestedScrollView and offers a button to write a new
 * one. onCreateView gives the adapter the fragment's own arrayList, so both share one list, then
 * data_init resets paging and getData requests page 0. getData also installs a scroll listener
 * that requests the next page when the last row is fully visible; each ShopReviewListListAsyncTask
 * appends its rows, marks the end on an empty page and toggles the empty view. A RESULT_OK return
 * from the register screen reloads from page 0.
 */
package belmetra.searchtime.activity.shop.detail;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import java.util.ArrayList;

import belmetra.searchtime.R;
import belmetra.searchtime.activity.base.ApplicationBase;
import belmetra.searchtime.activity.base.BaseFragment;
import belmetra.searchtime.data.etc.ShopDetailData;
import belmetra.searchtime.data.shop.ShopData;
import belmetra.searchtime.data.shop.ShopReviewListData;
import belmetra.searchtime.util.CDialog;
import belmetra.searchtime.util.CommonUtil;
import belmetra.searchtime.util.RbPreference;

public class Shop_Review_Fragment extends BaseFragment {

    private View v;
    /**
     * Page number sent as "page", not an item offset: it goes 0, 1, 2 and each request asks for
     * count (10) reviews.
     */
    private int start = 0;
    private int count = 10;
    private RecyclerView mRecyclerView;
    public Shop_Review_Adapter adapter;
    NestedScrollView scrollView;
    ShopData s_data;
    RbPreference pre;
    boolean allItemLoaded = false;

    private Button review_register_btn = null;

    private CDialog cDialog = new CDialog();
    public ArrayList<ShopReviewListData.Data> arrayList = new ArrayList<>();
    /**
     * Set once a page comes back with no rows; stops further scroll requests until data_init
     * resets it.
     */
    private boolean endFlag = false;
    // True while a page request is out; scrolling asks for no further page until it answers.
    private boolean loading = false;


    /**
     * Restores first-page state and refetches; clearing here empties the shared list before the
     * request returns.
     */
    void data_init(){

        allItemLoaded = false;
        endFlag = false;
        start = 0;

        arrayList.clear();
        getData();
    }

    /**
     * Stores both objects under "menus" and "s_data"; onCreate reads back only s_data.
     */
    public static Shop_Review_Fragment create(ShopDetailData shopDetailData, ShopData s_data)
    {
        Shop_Review_Fragment fragment = new Shop_Review_Fragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("menus", shopDetailData);
        bundle.putSerializable("s_data", s_data);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Requires arguments to be set, as create does; the shop id used by every request comes
        // from here.
        s_data = (ShopData) getArguments().getSerializable("s_data");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        v = inflater.inflate(R.layout.shop_review_fragment, container, false);

        review_register_btn = (Button) v.findViewById(R.id.review_register_btn);
        review_register_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The register screen gets the shop id; request code 5000 is what onActivityResult
                // checks to reload.
                Intent i = new Intent(getActivity(), Shop_Review_Register_Activity.class);
                i.putExtra("s_id", s_data.s_id);
                startActivityForResult(i, 5000);
            }
        });

        pre = new RbPreference(getActivity());

        mRecyclerView = (RecyclerView) v.findViewById(R.id.recyclerView);
        scrollView = (NestedScrollView) v.findViewById(R.id.scrollView);

        //사전설정
        mRecyclerView.setNestedScrollingEnabled(false);
        // The adapter receives arrayList itself, so rows added by the list task are what it
        // displays.
        adapter = new Shop_Review_Adapter(getActivity(), arrayList);
        mRecyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(adapter);

        // Runs after the adapter and layout manager are attached, since the task's result handler
        // notifies the adapter and toggles mRecyclerView.
        data_init();

        return v;
    }

    void getData(){

        if(start == 0) {
            arrayList.clear();
        }

        // Set before the first request so the scroll listener cannot fire a second page while page
        // 0 is still loading.
        loading = true;
        new ShopReviewListListAsyncTask(s_data.s_id, ApplicationBase.u_id, start+"", count+"").execute();

        // Load the next page once the last item is fully visible
        mRecyclerView.clearOnScrollListeners();
        // Clearing before adding keeps exactly one listener even when data_init runs again after a
        // new review is registered.
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // Fires when the last item is fully visible. Each firing while no page is loading
                // advances start by one and requests that page, until a page comes back empty.
                if (layoutManager.findLastCompletelyVisibleItemPosition() == recyclerView.getAdapter().getItemCount() - 1) {
                    if(!endFlag && !loading) {
                        loading = true;
                        // For example, after page 0 fills rows 0 to 9, fully showing row 9 sets
                        // start to 1 and requests page 1.
                        start++;
                        new ShopReviewListListAsyncTask(s_data.s_id, ApplicationBase.u_id, start+"", count+"").execute();
                    }
                }
            }
        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Only a successful return from the register screen reloads; a cancelled one leaves
            // the list as it is.
            case 5000:
                if (resultCode == getActivity().RESULT_OK) {

                    data_init();

                }
                break;
        }
    }

    /**
     * Fetches one page of reviews and merges it into the shared list on the main thread.
     */
    private class ShopReviewListListAsyncTask extends AsyncTask<Void, Void, Void> {
        private String shop_id = "";
        private String  user_id= "";
        private String page = "";
        private String count = "";
        private ShopReviewListData shopReviewListData = null;

        public ShopReviewListListAsyncTask( String shop_id, String user_id, String page, String count){
            this.shop_id = shop_id;
            this.user_id = user_id;
            this.page = page;
            this.count = count;

        }


        @Override
        protected void onPreExecute() {
            cDialog.showLoading(getActivity());
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Builds ShopReviewListData on the background thread with the session key prefixed by
            // "searchtime "; onPostExecute reads its meta and result.
            shopReviewListData = new ShopReviewListData("searchtime " + ApplicationBase.sessionkey, shop_id, user_id, page, count);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Cleared before the result is examined, so an error response or exception still lets
            // later scrolling request again.
            loading = false;

            try {
                if (shopReviewListData.meta.code.equals("200")) {

                    for(int i=0; i<shopReviewListData.result.size(); i++){
                        arrayList.add(shopReviewListData.result.get(i));
                    }

                    // If a shop has 23 reviews and pages return 10, 10, 3 and then 0 rows, the
                    // empty fourth page sets endFlag.
                    if(shopReviewListData.result.size() == 0){
                        endFlag = true;
                    }

                    // Checks the whole accumulated list, not this page, so an empty later page
                    // keeps earlier rows visible.
                    if (arrayList.size() == 0) {
                        v.findViewById(R.id.empty_view).setVisibility(View.VISIBLE);
                        mRecyclerView.setVisibility(View.GONE);
                    } else {
                        v.findViewById(R.id.empty_view).setVisibility(View.GONE);
                        mRecyclerView.setVisibility(View.VISIBLE);
                    }

                    // A full refresh after appending, since rows may have been added at any
                    // position past the old end.
                    adapter.notifyDataSetChanged();

                    cDialog.hideLoading();
                } else {
                    cDialog.hideLoading();
                    CommonUtil.showErrorPopup(getActivity(), shopReviewListData.meta.code + " : " + shopReviewListData.meta.msg);
                }
            }catch (Exception e){
                cDialog.hideLoading();
                CommonUtil.showErrorPopup(getActivity(), e.getMessage());
            }
        }
    }
}
