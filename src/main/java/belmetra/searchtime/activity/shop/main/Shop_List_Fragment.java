/*
 * Shows a paged list of shops for one category and location, with filter and text-search dialogs.
 * When the view is created, it resets the paging state, connects a Shop_List_Adapter to its own
 * datas list and fetches the first page. EndlessRecyclerOnScrollListener then asks for each
 * following page by advancing start by count. getData picks ShopListAsyncTask while search is
 * empty and SearchAsyncTask otherwise. Both tasks send the offset, the page size, the location,
 * the category and five filter flags, append their results to datas, notify the adapter, and set
 * allItemLoaded when a page comes back empty. The filter and search dialogs each call clearData on
 * dismiss, store their new values, and reload from offset 0.
 */
package belmetra.searchtime.activity.shop.main;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;

import belmetra.searchtime.R;
import belmetra.searchtime.activity.base.ApplicationBase;
import belmetra.searchtime.activity.base.BaseFragment;
import belmetra.searchtime.data.etc.SearchData;
import belmetra.searchtime.data.etc.ShopListData;
import belmetra.searchtime.data.shop.ShopData;
import belmetra.searchtime.util.CDialog;
import belmetra.searchtime.util.CommonUtil;
import belmetra.searchtime.util.EndlessRecyclerOnScrollListener;
import belmetra.searchtime.util.L;
import belmetra.searchtime.util.RbPreference;

public class Shop_List_Fragment extends BaseFragment {

    /**
     * The category id is read from the arguments and sent with every listing and search request.
     */
    private int c_s_id;
    private View v;
    private RecyclerView mRecyclerView;
    public Shop_List_Adapter adapter;
    private RecyclerView.LayoutManager mLayoutManager;
    private RbPreference pre;

    /**
     * start is an item offset, not a page number; with count at 20, successive requests send 0,
     * 20, 40 and so on.
     */
    private int start = 0;
    private int count = 20;

    /**
     * This becomes true when a page comes back empty, and it stops onLoadMore from asking for
     * more. Only a non-empty page sets it back to false.
     */
    private boolean allItemLoaded = false;

    /**
     * This same list object is handed to the adapter, so both tasks append into it directly before
     * notifying.
     */
    private ArrayList<ShopData> datas = new ArrayList<ShopData>();

    /**
     * An empty string means listing mode; any other text makes getData run a search instead.
     */
    public String search = "";

    public String lat = "", lng = "";

    private CDialog cDialog = new CDialog();

    /**
     * The filter flags start at 0, are replaced from FilterDialog on dismiss, and are sent as
     * decimal strings, such as "1".
     */
    private int is_pet = 0;
    private int is_solo = 0;
    private int is_terrace = 0;
    private int is_takeout = 0;
    private int is_discount = 0;

    /**
     * Builds a fresh fragment rather than configuring this one. The values go into the arguments
     * Bundle, which Android keeps when it recreates the fragment, and onCreate reads them back.
     */
    public Shop_List_Fragment create(int ch_s_id, String lat, String lng) {

        Shop_List_Fragment f = new Shop_List_Fragment();

        Bundle args = new Bundle();

        args.putInt("c_s_id", ch_s_id);
        args.putString("lat", lat);
        args.putString("lng", lng);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments, the defaults stay in place: category 0 and empty latitude and
        // longitude.
        if (getArguments() != null) {
            c_s_id = getArguments().getInt("c_s_id");
            lat = getArguments().getString("lat");
            lng = getArguments().getString("lng");
        }

        pre = new RbPreference(getActivity());
    }

    /**
     * Resets the list, the offset and the scroll listener's own tracking so that the next getData
     * starts from offset 0. allItemLoaded is left as it is, and the adapter is not notified until
     * new results arrive.
     */
    public void clearData() {
        datas.clear();
        start = 0;
        count = 20;

        endlessRecyclerOnScrollListener.clear();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.shop_list_fragment, container, false);


        ImageView filter_iv = (ImageView) v.findViewById(R.id.filter_iv);

        filter_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog opens with the current flags, so the user edits the active filters
                // rather than starting from blank ones.
                FilterDialog filterDialog = new FilterDialog(getActivity(), is_pet, is_solo, is_terrace, is_takeout, is_discount);

                filterDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        // clearData runs before getData, so the reload asks for offset 0 with the
                        // new flags. Because both tasks take the flags, the filters apply to a
                        // search too.
                        clearData();

                        is_pet = ((FilterDialog) dialogInterface).getIsPet();
                        is_solo = ((FilterDialog) dialogInterface).getIsSolo();
                        is_terrace = ((FilterDialog) dialogInterface).getIsTerrace();
                        is_takeout = ((FilterDialog) dialogInterface).getIsTakeout();
                        is_discount = ((FilterDialog) dialogInterface).getIsDiscount();

                        L.e("test", "test : getData 118");
                        getData();

                    }
                });

                filterDialog.show();
            }
        });



        ImageView search_iv = (ImageView) v.findViewById(R.id.search_iv);

        search_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                SearchDialog searchDialog = new SearchDialog(getActivity());
                searchDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        clearData();

                        // Dismissing the search dialog with empty text switches back to listing
                        // mode on the next getData.
                        search = ((SearchDialog) dialogInterface).getText();

                        L.e("test", "test : getData 145");
                        getData();

                    }
                });

                searchDialog.show();

            }
        });

        mRecyclerView = (RecyclerView) v.findViewById(R.id.recyclerview);
        // setHasFixedSize tells the RecyclerView that changes to its items do not change its own
        // size, so it can skip a relayout of itself when the data changes.
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);


        // RecyclerView에 표시할 아이템 모델 리스트 만들기
        allItemLoaded = false;
        // The fields outlive the view when the view is destroyed and recreated, so the list and
        // paging are reset here before the new adapter is attached.
        datas.clear();
        start = 0;
        count = 20;

        // The adapter receives this fragment's datas list itself, so rows appended by the tasks
        // appear once notifyDataSetChanged runs.
        adapter = new Shop_List_Adapter(getActivity(), datas);
        mRecyclerView.setAdapter(adapter);

        L.e("test", "test : getData 167");
        // The first page is requested as soon as the view is built; later pages come from the
        // scroll listener added below.
        getData();

        // 무한 스크롤
        mRecyclerView.addOnScrollListener(endlessRecyclerOnScrollListener);

        return v;
    }

    public void getData() {
        // Only an exactly empty search string selects listing mode.
        if (search.equals("")) {
            // The two tasks take their arguments in different orders: listing puts the category
            // first, while search puts the text first and the category after the count. The "" +
            // prefix turns each value into a string, so a null lat becomes "null".
            new ShopListAsyncTask("" + c_s_id, "" + lat, "" + lng, "" + start, "" + count, "" + is_pet, "" + is_solo, "" + is_terrace, "" + is_takeout, "" + is_discount).execute();
        } else {
            new SearchAsyncTask("" + search, "" + lat, "" + lng, "" + start, "" + count, "" + c_s_id, "" + is_pet, "" + is_solo, "" + is_terrace, "" + is_takeout, "" + is_discount).execute();
        }
    }

    /**
     * Each onLoadMore adds count to start before fetching, so after the first page start goes 0 to
     * 20 to 40.
     */
    public EndlessRecyclerOnScrollListener endlessRecyclerOnScrollListener = new EndlessRecyclerOnScrollListener() {
        @Override
        public void onLoadMore(int cp) {
            if (!allItemLoaded) {
                start = start + count;
                L.e("test", "test : getData 179");
                getData();
            }
        }
    };

    /**
     * Only the coordinates are stored; nothing is reloaded here, and the next getData call sends
     * the new values.
     */
    public void refresh(String lat, String lng) {

        this.lat = lat;
        this.lng = lng;

    }

    /**
     * Fetches one page of shops for a category and location. The results are merged into the
     * fragment's datas list on the UI thread in onPostExecute.
     */
    private class ShopListAsyncTask extends AsyncTask<Void, Void, Void> {

        private ShopListData shopListData = null;
        private String category_id = "";
        private String latitude = "";
        private String longitude = "";
        /**
         * page holds the item offset taken from start, not a page index.
         */
        private String page = "";
        private String count = "";
        private String is_pet = "";
        private String is_solo = "";
        private String is_terrace = "";
        private String is_takeout = "";
        private String is_discount = "";


        public ShopListAsyncTask(String category_id, String latitude, String longitude, String page, String count, String is_pet, String is_solo, String is_terrace, String is_takeout, String is_discount) {
            super();
            this.category_id = category_id;
            this.latitude = latitude;
            this.longitude = longitude;
            this.page = page;
            this.count = count;
            this.is_pet = is_pet;
            this.is_solo = is_solo;
            this.is_terrace = is_terrace;
            this.is_takeout = is_takeout;
            this.is_discount = is_discount;

        }


        @Override
        protected void onPreExecute() {


            cDialog.showLoading(getActivity());

            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            // The request object is built off the UI thread, with "searchtime " and the session
            // key as the first argument.
            shopListData = new ShopListData("searchtime "
                    + ApplicationBase.sessionkey, category_id, latitude, longitude, page, count, is_pet, is_solo, is_terrace, is_takeout, is_discount);

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            try {
                // Any exception here, such as a null returnCondition or a null result, is handled
                // by the catch below.
                if (shopListData.returnCondition.code.equals("200")) {

                    // An empty page marks the end of the data. The empty view replaces the list
                    // only when nothing has been loaded at all, so an empty later page keeps the
                    // rows already shown.
                    if (shopListData.result.size() == 0) {
                        allItemLoaded = true;

                        if (datas.size() == 0) {
                            v.findViewById(R.id.empty_view).setVisibility(View.VISIBLE);
                            mRecyclerView.setVisibility(View.GONE);
                        }

                    } else {
                        // A non-empty page appends its rows in server order after those already
                        // loaded, and then rebinds the whole list.
                        allItemLoaded = false;
                        v.findViewById(R.id.empty_view).setVisibility(View.GONE);
                        mRecyclerView.setVisibility(View.VISIBLE);
                        for (int i = 0; i < shopListData.result.size(); i++) {
                            datas.add(shopListData.result.get(i));
                        }
                        adapter.notifyDataSetChanged();
                    }

                    // On success, the dialog is hidden after the adapter has been notified.
                    cDialog.hideLoading();

                } else {
                    // A failed listing hides the loading dialog and shows the error, as the search does.
                    cDialog.hideLoading();
                    CommonUtil.showErrorPopup(getActivity(), shopListData.returnCondition.code + " : " + shopListData.returnCondition.msg);
                }


            } catch (Exception e) {
                // On an exception, the popup shows the exception message, which can be null.
                cDialog.hideLoading();
                CommonUtil.showErrorPopup(getActivity(), e.getMessage());
            }

        }
    }


    /**
     * Runs a text search with the same paging, location, category and filters as the listing, and
     * the same empty-page and append handling. Its response reports its status through condition
     * rather than returnCondition.
     */
    private class SearchAsyncTask extends AsyncTask<Void, Void, Void> {

        private SearchData searchData = null;
        private String search = "";
        private String latitude = "";
        private String longitude = "";
        /**
         * index carries the item offset from start, the same value that the listing task sends as
         * page.
         */
        private String index = "";
        private String count = "";
        private String c_id = "";
        private String is_pet = "";
        private String is_solo = "";
        private String is_terrace = "";
        private String is_takeout = "";
        private String is_discount = "";


        public SearchAsyncTask(String search, String latitude, String longitude, String index, String count, String c_id, String is_pet, String is_solo, String is_terrace, String is_takeout, String is_discount) {
            super();

            this.search = search;
            this.latitude = latitude;
            this.longitude = longitude;
            this.index = index;
            this.count = count;
            this.c_id = c_id;
            this.is_pet = is_pet;
            this.is_solo = is_solo;
            this.is_terrace = is_terrace;
            this.is_takeout = is_takeout;
            this.is_discount = is_discount;


        }


        @Override
        protected void onPreExecute() {

            cDialog.showLoading(getActivity());

            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            // The category is sent after the offset and page size, which matches the order used by
            // the SearchAsyncTask constructor.
            searchData = new SearchData("searchtime " + ApplicationBase.sessionkey,
                    search, latitude, longitude, index, count, c_id, is_pet, is_solo, is_terrace, is_takeout, is_discount);

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            try {
                if (searchData.condition.code.equals("200")) {

                    // As with the listing, an empty page ends paging, and the empty view is shown
                    // only when no rows exist at all.
                    if (searchData.result.size() == 0) {
                        allItemLoaded = true;

                        if (datas.size() == 0) {
                            v.findViewById(R.id.empty_view).setVisibility(View.VISIBLE);
                            mRecyclerView.setVisibility(View.GONE);
                        }

                    } else {
                        allItemLoaded = false;
                        v.findViewById(R.id.empty_view).setVisibility(View.GONE);
                        mRecyclerView.setVisibility(View.VISIBLE);
                        for (int i = 0; i < searchData.result.size(); i++) {
                            datas.add(searchData.result.get(i));
                        }
                        adapter.notifyDataSetChanged();
                    }

                    cDialog.hideLoading();

                } else {
                    cDialog.hideLoading();

                    CommonUtil.showErrorPopup(getActivity(), searchData.condition.code + " : " + searchData.condition.msg);

                }


            } catch (Exception e) {
                // Any exception, including a null condition or null result, hides the dialog and
                // shows the exception message.
                cDialog.hideLoading();

                CommonUtil.showErrorPopup(getActivity(), e.getMessage());
            }

        }
    }


}
