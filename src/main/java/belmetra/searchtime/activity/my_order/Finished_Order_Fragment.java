/*
 * Shows the user's orders as a paged RecyclerView that loads more rows as the user scrolls to the
 * bottom. data_init resets paging and starts an OrderInfoAsyncTask. That task builds OrderInfoData
 * on a background thread from start and count. Back on the main thread, it appends the rows to
 * arrayList, the same list MyOrder_Adapter renders. A scroll listener starts the next page only
 * when the task field has finished and endFlag is still false, and a result with request code 5000
 * and RESULT_OK runs data_init again.
 */
package belmetra.searchtime.activity.my_order;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import belmetra.searchtime.R;
import belmetra.searchtime.activity.base.ApplicationBase;
import belmetra.searchtime.activity.base.BaseFragment;
import belmetra.searchtime.data.shop.OrderInfoData;
import belmetra.searchtime.util.ActivityResultEvent;
import belmetra.searchtime.util.CDialog;
import belmetra.searchtime.util.CommonUtil;
import belmetra.searchtime.util.RbPreference;

public class Finished_Order_Fragment extends BaseFragment {
    private RecyclerView mRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    public MyOrder_Adapter adapter;
    private View v;
    private int mPosition;
    /**
     * Page index sent with each request; it starts at 0 and grows by one for each further page.
     */
    private int start = 0;
    /**
     * Rows asked for per page, sent as a string next to start.
     */
    private int count = 10;
    boolean allItemLoaded = false;
    private RbPreference pre;
    private CDialog cDialog = new CDialog();
    /**
     * This exact list instance is handed to MyOrder_Adapter, so it is cleared and appended to in
     * place, never replaced.
     */
    public ArrayList<OrderInfoData.Data> arrayList = new ArrayList<>();
    /**
     * Set once a page comes back empty; it blocks scroll loading until data_init resets it.
     */
    private boolean endFlag = false;
    /**
     * The page request last started; the next one waits until it has finished.
     */
    private OrderInfoAsyncTask task = null;


    public static Finished_Order_Fragment create(int position) {
        Finished_Order_Fragment fragment = new Finished_Order_Fragment();
        Bundle args = new Bundle();
        args.putInt("position", position);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Clears paging state and the list, drops a page request still running, reloads from the
     * first page, then reinstalls the scroll listener.
     */
    void data_init() {
        allItemLoaded = false;
        start = 0;
        endFlag = false;
        arrayList.clear();
        if (task != null) {
            // A task cancelled before it finishes never runs onPostExecute, so a page fetched
            // under the old paging state is not appended to the cleared list.
            task.cancel(false);
        }
        task = new OrderInfoAsyncTask();
        task.execute();

        // data_init runs again after a result; drop the previous listener so pages load once
        mRecyclerView.clearOnScrollListeners();
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // Requests the next page only once the last row is fully visible, no empty page
                // has come back yet and the previous request has finished.
                if (layoutManager.findLastCompletelyVisibleItemPosition() == recyclerView.getAdapter().getItemCount() - 1 && !endFlag
                        && task.getStatus() == AsyncTask.Status.FINISHED) {
                    // For example, after the first page start goes from 0 to 1; the new task reads
                    // start only when it runs.
                    start += 1;
                    task = new OrderInfoAsyncTask();
                    task.execute();
                }

            }
        });
    }

    private class OrderInfoAsyncTask extends AsyncTask<Void, Void, Void> {
        private OrderInfoData orderInfoData = null;

        @Override
        protected void onPreExecute() {

            cDialog.showLoading(getActivity());
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            // Runs off the main thread; start and count go as strings, for example "0" and "10"
            // for the first page.
            orderInfoData = new OrderInfoData("searchtime " + ApplicationBase.sessionkey, ApplicationBase.u_id, "5", start + "", count + "");

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            try {
                // Only code "200" adds rows; any other code shows the code and message in a popup
                // and leaves the list as it was.
                if (orderInfoData.meta.code.equals("200")) {

                    for (int i = 0; i < orderInfoData.result.size(); i++) {
                        arrayList.add(orderInfoData.result.get(i));
                    }
                    if (orderInfoData.result.size() == 0) { //마지막 페이지일 경우
                        endFlag = true;
                    }
                    // Tests the whole list rather than the page, so an empty later page keeps the
                    // rows already shown.
                    if (arrayList.size() == 0) {
                        v.findViewById(R.id.empty_view).setVisibility(View.VISIBLE);
                        mRecyclerView.setVisibility(View.GONE);

                    } else {
                        v.findViewById(R.id.empty_view).setVisibility(View.GONE);
                        mRecyclerView.setVisibility(View.VISIBLE);
                    }

                    // The adapter holds arrayList itself, so a full refresh is enough to show the
                    // appended rows.
                    adapter.notifyDataSetChanged();
                    cDialog.hideLoading();

                } else {
                    cDialog.hideLoading();
                    CommonUtil.showErrorPopup(getActivity(), orderInfoData.meta.code + " : " + orderInfoData.meta.msg);
                }
            } catch (Exception e) {
                // Any failure while reading the result, such as a missing field, lands here: the
                // loading dialog closes and the exception message is shown.
                cDialog.hideLoading();
                CommonUtil.showErrorPopup(getActivity(), e.getMessage());
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPosition = getArguments().getInt("position");
        pre = new RbPreference(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // Kept in a field because onPostExecute looks up empty_view in it.
        v = inflater.inflate(R.layout.myorder_fragment, container, false);


        mRecyclerView = (RecyclerView) v.findViewById(R.id.recyclerview);
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);
        adapter = new MyOrder_Adapter(getActivity(), arrayList);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        mRecyclerView.setAdapter(adapter);
        // Must come after the RecyclerView and adapter are set, since data_init adds a listener to
        // one and the task refreshes the other.
        data_init();

        return v;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 5000 is the request code used to open the detail screen from a row; an OK result reloads
        // from the first page.
        if (requestCode == 5000) {
            if (resultCode == getActivity().RESULT_OK) {
                data_init();
            }
        }
    }
    /**
     * Passes an ActivityResultEvent's request code, result code and intent to onActivityResult, so
     * the same reload rule applies.
     */
    private Object mActivityResultSubscriber = new Object() {
        public void onActivityResultReceived(ActivityResultEvent event) {
            int requestCode = event.getRequestCode();
            int resultCode = event.getResultCode();
            Intent data = event.getData();
            onActivityResult(requestCode, resultCode, data);
        }
    };

}
