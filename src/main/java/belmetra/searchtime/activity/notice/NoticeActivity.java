/*
 * Shows a paged list of notices and opens one in a detail screen when its row is tapped. onCreate
 * binds an adapter to the notices list and starts the first fetch. A scroll listener asks for the
 * next page each time the list comes to rest with its last row visible, as long as page is still
 * below totalPage. Each NoticeAsyncTask builds a NoticeData request off the main thread from the
 * current page and count. Back on the main thread it appends the returned rows to notices and
 * refreshes the adapter, or shows an error popup. notices only changes in onPostExecute, which
 * runs on the main thread like getView.
 */
package belmetra.searchtime.activity.notice;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import belmetra.searchtime.R;
import belmetra.searchtime.activity.base.ApplicationBase;
import belmetra.searchtime.activity.base.BaseActivity;
import belmetra.searchtime.data.etc.NoticeData;
import belmetra.searchtime.util.CDialog;
import belmetra.searchtime.util.CommonUtil;

public class NoticeActivity extends BaseActivity {
    /**
     * Wraps the notices list itself, so appending to that list and calling notifyDataSetChanged is
     * enough to show new rows.
     */
    private NoticeAdapter m_adapter = null;

    // 화면 스크롤 확인하기 위한 변수
    private boolean lastItemVisibleFlag = false;

    /**
     * One-based page to request next, and count is the page size sent with it. page only grows, by
     * one per scroll-triggered fetch.
     */
    private int page = 1;
    private int count = 10;

    /**
     * Filled from the response. totalPage stays 0 until the first successful reply, so no scroll
     * fetch can start before then, because page 1 is not below 0.
     */
    private int totalPage = 0;
    private int totalCount = 0;

    /**
     * Holds the rows of every loaded page in arrival order; the adapter reads positions straight
     * from it.
     */
    private ArrayList<NoticeData.Data> notices = new ArrayList<>();

    private CDialog cDialog = new CDialog();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notice_activity);

        ListView listView = (ListView) findViewById(R.id.listview);

        m_adapter = new NoticeAdapter(this, R.layout.notice_list_row, notices);
        listView.setAdapter(m_adapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // True when the last row is on screen, e.g. first 5 plus 6 visible is at least 11
                // items. The zero check keeps an empty list from counting as scrolled to the end.
                lastItemVisibleFlag = (totalItemCount > 0) && (firstVisibleItem + visibleItemCount >= totalItemCount);
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Fetches only once scrolling stops, not on every onScroll call, so one fling to
                // the bottom starts at most one request. With page 2 and totalPage 3 it moves to
                // page 3 and loads it; at page 3 nothing more is asked.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && lastItemVisibleFlag) {
                    if (page < totalPage) {
                        page += 1;
                        new NoticeAsyncTask().execute();
                    }
                }
            }
        });
        // Loads page 1 right away; later pages come only from the scroll listener.
        new NoticeAsyncTask().execute();
    }

    /**
     * Public with a single View parameter, the signature Android needs for click handlers named in
     * a layout; it just closes the screen.
     */
    public void onBackEvent(View view) {
        finish();
    }

    private class NoticeAsyncTask extends AsyncTask<Void, Void, Void> {
        private NoticeData noticeData = null;


        @Override
        protected void onPreExecute() {
            cDialog.showLoading(NoticeActivity.this);
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Runs off the main thread. The request gets the session key with a fixed prefix, plus
            // page and count as strings; page was already raised before execute, so it names the
            // page wanted now.
            noticeData = new NoticeData("searchtime " + ApplicationBase.sessionkey, page + "", count + "");
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            try {

                // A missing meta or an unparsable page or list count falls
                // into the catch, which still hides the loading dialog.
                if (noticeData.meta.code.equals("200")) {

                    // Totals arrive as strings. A non-numeric value throws into the catch below
                    // before any rows are added.
                    totalPage = Integer.parseInt(noticeData.pageAllCount);
                    totalCount = Integer.parseInt(noticeData.listAllCount);

                    for (int i = 0; i < noticeData.list.size(); i++) {
                        notices.add(noticeData.list.get(i));
                    }

                    // The loading dialog is hidden only after the new rows are in place.
                    m_adapter.notifyDataSetChanged();
                    cDialog.hideLoading();
                } else {
                    cDialog.hideLoading();
                    CommonUtil.showErrorPopup(NoticeActivity.this, noticeData.meta.code + " : " + noticeData.meta.msg);
                }
            } catch (Exception e) {
                cDialog.hideLoading();
                CommonUtil.showErrorPopup(NoticeActivity.this, e.getMessage());

            }
        }

    }

    /**
     * Holds the row views found once per inflated row. It is stored as the row's tag so recycled
     * rows skip findViewById.
     */
    class ViewHolderPerson {
        public TextView noticeTextView = null;
        public LinearLayout mainLayout = null;
    }

    private class NoticeAdapter extends ArrayAdapter<NoticeData.Data> {
        ViewHolderPerson viewHolder;

        public NoticeAdapter(Context context, int resourceId, ArrayList<NoticeData.Data> objects) {
            super(context, resourceId, objects);
        }

        @Override
        public View getView(int position, View view, final ViewGroup parent) {
            // A null view means no recycled row is available, so a new one is inflated and its
            // holder built; otherwise the holder is read back from the tag.
            if (view == null) {
                LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = vi.inflate(R.layout.notice_list_row, null);

                viewHolder = new ViewHolderPerson();
                viewHolder.noticeTextView = (TextView) view.findViewById(R.id.notice_tv);
                viewHolder.mainLayout = (LinearLayout) view.findViewById(R.id.main_layout);

                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolderPerson) view.getTag();
            }


            // The click listener is set again each time a row is bound, so a recycled row opens
            // the notice now at this position, not the one it showed before.
            final NoticeData.Data notice = notices.get(position);
            viewHolder.noticeTextView.setText(notice.title);
            viewHolder.mainLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(NoticeActivity.this, NoticeDetailActivity.class);
                    // NoticeDetailActivity reads this same "url" key.
                    intent.putExtra("url", notice.url);
                    startActivity(intent);
                }
            });

            return view;
        }
    }

}
