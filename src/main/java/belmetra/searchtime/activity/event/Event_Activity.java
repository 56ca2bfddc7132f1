/*
 * Lists events from the server one page at a time, with paging driven by the scroll position.
 * onCreate fetches the first page. Each EventAsyncTask builds an EventData off the UI thread from
 * the session key, the current page and the count. On the UI thread it then records the totals and
 * sorts the returned events by their run flag into processingEvents or endEvents. The adapter is
 * backed by processingEvents, so only events whose run is "1" appear, and tapping a row opens
 * EventDetailActivity with that event's url.
 */
package belmetra.searchtime.activity.event;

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
import belmetra.searchtime.data.etc.EventData;
import belmetra.searchtime.util.CDialog;
import belmetra.searchtime.util.CommonUtil;

public class Event_Activity extends BaseActivity {

    private TextView title_tv;
    /**
     * page is 1-based and names the page most recently requested; a failed request takes it back,
     * so scrolling to the end asks for the same page again.
     */
    private int page = 1, count = 10;

    public ArrayList<EventData.Data> processingEvents = new ArrayList<>();
    public ArrayList<EventData.Data> endEvents = new ArrayList<>();

    private int totalPage = 0, totalCount = 0;

    private CDialog cDialog = new CDialog();

    private ListView listview = null;
    private Eventdapter m_adapter = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.event_activity);

        endEvents.clear();
        processingEvents.clear();

        listview = (ListView) findViewById(R.id.listview);
        m_adapter = new Eventdapter(this, R.layout.event_listview_row, processingEvents);

        listview.setAdapter(m_adapter);
        listview.setOnScrollListener( new AbsListView.OnScrollListener() {
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // True only when the list has rows and the last visible position reaches the end;
                // e.g. first 5 plus 5 visible is at least a total of 10, so the flag is set.
                lastItemVisibleFlag = (totalItemCount > 0) && (firstVisibleItem + visibleItemCount >= totalItemCount);
            }

            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // load the next page once scrolling stops at the end of the list
                if(scrollState == SCROLL_STATE_IDLE) {
                    // With totalPage 3 and page 3, no request is made. totalPage stays 0 until a
                    // response succeeds, so no further page is asked for before then.
                    if( (lastItemVisibleFlag) && (page < totalPage) ) {
                        ++page;
                        new EventAsyncTask().execute();
                    }
                }
            }
        })  ;


        title_tv = (TextView) findViewById(R.id.title_tv);
        title_tv.setText("이벤트");

        new EventAsyncTask().execute();
    }

    /**
     * Written by onScroll and read when scrolling becomes idle, so it reflects the last scroll
     * position reported.
     */
    private boolean lastItemVisibleFlag = false;
    public void onBackEvent(View v) { finish(); }

    private class EventAsyncTask extends AsyncTask<Void, Void, Void> {
        private EventData eventData = null;

        @Override
        protected void onPreExecute() {
            cDialog.showLoading(Event_Activity.this);
            super.onPreExecute();
        }
        @Override
        protected Void doInBackground(Void... voids) {
            // page and count are read when the background work runs, after the scroll listener has
            // already incremented page.
            eventData = new EventData("searchtime "+ ApplicationBase.sessionkey, ""+page, ""+count);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            try {
                // Any exception in this block, such as a null meta or a non-numeric page count,
                // lands in the catch, which undoes the page increment just as the error branch
                // does.
                if (eventData.meta.code.equals("200")) {

                    // pageAllCount sets the limit for the page < totalPage test in the scroll
                    // listener.
                    totalPage = Integer.parseInt(eventData.pageAllCount);
                    totalCount = Integer.parseInt(eventData.listAllCount);

                    for(int i=0;i<eventData.list.size();i++){
                        // Only a run value of exactly "1" counts as processing; any other value,
                        // including an empty one, goes to endEvents.
                        if(eventData.list.get(i).run.equals("1")){
                            processingEvents.add(eventData.list.get(i));
                        } else {
                            endEvents.add(eventData.list.get(i));
                        }
                    }

                    // New rows are appended to the same list the adapter wraps, so notifying keeps
                    // the rows of earlier pages on screen.
                    m_adapter.notifyDataSetChanged();

                    cDialog.hideLoading();
                } else {
                    --page;
                    cDialog.hideLoading();
                    CommonUtil.showErrorPopup(Event_Activity.this, eventData.meta.code + " : " + eventData.meta.msg);

                }
            } catch (Exception e) {
                --page;
                cDialog.hideLoading();
                CommonUtil.showErrorPopup(Event_Activity.this, e.getMessage());
            }
        }
    }

    /**
     * Holds a row's views in the row's tag so that recycled rows skip the findViewById lookups.
     */
    class ViewHolderPerson {

        public LinearLayout content_layout = null;
        public TextView title_tv = null;
        public TextView date_tv = null;
    }
    private class Eventdapter extends ArrayAdapter<EventData.Data> {
        ViewHolderPerson viewHolder;
        public Eventdapter(Context context, int layoutResourceId, ArrayList<EventData.Data> data) {
            super(context, layoutResourceId, data);
        }


        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // A row is inflated only when the ListView has no recycled view to offer; otherwise
            // the holder stored in its tag is reused.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.event_listview_row, null);
                viewHolder = new ViewHolderPerson();
                viewHolder.content_layout = (LinearLayout) convertView.findViewById(R.id.content_layout);
                viewHolder.title_tv = (TextView) convertView.findViewById(R.id.title_tv);
                viewHolder.date_tv = (TextView) convertView.findViewById(R.id.date_tv);
                // store the holder with the view.
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolderPerson) convertView.getTag();
            }

            // position indexes processingEvents, the list given to super, so it stays within the
            // adapter's count.
            final EventData.Data data = processingEvents.get(position);

            viewHolder.title_tv.setText(data.title);
            viewHolder.date_tv.setText(data.start_date + " ~ " + data.end_date);

            // The listener is set again on every bind so that a recycled row opens the event it
            // now shows, captured in the final data.
            viewHolder.content_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(Event_Activity.this, EventDetailActivity.class);
                    intent.putExtra("url", data.url);
                    startActivity(intent);
                }
            });


            return convertView;
        }

    }
}
