/*
 * Lets the user pick a location, either by keyword search or from the current position, and
 * returns it to the caller with RESULT_OK as a LocationData extra under "LocationData". A search
 * runs AddressPointAsyncTask, which stores the response in addressPointData and installs an
 * Address_Search_Adapter. A tap on a result row reads back the same addressPointData by position.
 * Every pick from the results or the current location is appended to recentSearch and written to
 * SharedPreferences by saveData, and loadData rebuilds that list at start. RecentSearchAdapter
 * displays the recent list and shares the recentSearch list itself, so adds and deletes reach the
 * screen after notifyDataSetChanged.
 */
package belmetra.searchtime.activity.map;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.location.LocationListener;
import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import belmetra.searchtime.R;
import belmetra.searchtime.activity.base.BaseActivity;
import belmetra.searchtime.data.map.AddressPointData;
import belmetra.searchtime.util.CDialog;
import belmetra.searchtime.util.CommonUtil;
import belmetra.searchtime.util.GpsInfo;
import belmetra.searchtime.util.L;
import belmetra.searchtime.util.LocationData;
import belmetra.searchtime.util.RecyclerItemClickListener;

/**
 * My location and address search
 *
 */

public class MapSelectActivity extends BaseActivity implements LocationListener {

    public static final int REQUEST_LOCATION = 1337;
    /**
     * The device's last location, read in onCreate (defaults if there is none); onLocationChanged
     * is never registered. They are kept as strings because LocationData and the saved history
     * carry them as strings.
     */
    private String finalLongitude = String.valueOf(126.977969);
    private String finalLatitude = String.valueOf(37.566535);

    private RecyclerView ms_recycleView;
    private EditText ms_editText;
    private Address_Search_Adapter adapter;
    private AddressPointData addressPointData;
    private RecentSearchAdapter m_adapter = null;
    /**
     * Shared by loadData, saveData, addData and RecentSearchAdapter. The adapter holds this same
     * list object, so it must be changed in place rather than reassigned.
     */
    private ArrayList<LocationData> recentSearch = new ArrayList<LocationData>();

    private LinearLayout empty_view;

    /**
     * One instance serves every search: onPreExecute shows its loading state and each branch of
     * onPostExecute hides it.
     */
    private CDialog cDialog = new CDialog();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mapselect_activity);

        this.ms_recycleView = (RecyclerView) findViewById(R.id.ms_recycleView);
        this.ms_editText = (EditText) findViewById(R.id.ms_editText);

        // Read once here; onCurrentLocationEvent geocodes whatever these strings hold when the
        // user taps it.
        GpsInfo gps = new GpsInfo(this);
        finalLatitude = String.valueOf(gps.getLatitude());
        finalLongitude = String.valueOf(gps.getLongitude());


        // Fills recentSearch before RecentSearchAdapter is created below, so saved entries appear
        // on the first draw.
        loadData();



        //my location and recent search
        empty_view = findViewById(R.id.empty_view);



        // Taps index into addressPointData by adapter position, which lines up because
        // onPostExecute builds that adapter from the same addressPointData object.
        this.ms_recycleView.addOnItemTouchListener(new RecyclerItemClickListener(MapSelectActivity.this, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                ms_editText.setText(addressPointData.channel.item.get(position).title);
                LocationData locationData;

                Intent data = new Intent();

                // The last space-separated word of the title becomes the saved name, e.g. "A B C"
                // gives "C". point_x goes in as longitude and point_y as latitude, matching the
                // (address, longitude, latitude) order that addData uses.
                String[] address = addressPointData.channel.item.get(position).title.split(" ");
                locationData = new LocationData(address[address.length-1],addressPointData.channel.item.get(position).point_x,addressPointData.channel.item.get(position).point_y);
                L.e("test", "test : " + position + " : " + locationData.getAddress() + " : " + locationData.getL_longitude() + " : " + locationData.getL_latitude());
                // Appended without checking for an equal entry, so picking the same place twice
                // stores it twice.
                addData(locationData.getAddress(), locationData.getL_longitude(), locationData.getL_latitude());
                saveData();

                data.putExtra("LocationData", locationData);
                setResult(RESULT_OK, data);
                finish();
            }
        }));

        ms_editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // Removes every space, not only those at the ends, e.g. "a b c" becomes "abc".
                    // The field is rewritten only when that changed something, with the cursor
                    // moved to the end.
                    String trimmedText = ms_editText.getText().toString().replaceAll(" ","");;
                    if (!ms_editText.getText().toString().equals(trimmedText)) {
                        ms_editText.setText(trimmedText);
                        ms_editText.setSelection(trimmedText.length());
                    }
                    // The task gets the field's text after the rewrite above, so the query never
                    // contains spaces.
                    new AddressPointAsyncTask(ms_editText.getText().toString()).execute(new Void[0]);
                    hideKeyboard();
                    handled = true;
                }
                // Returning false for any other action leaves it to the default editor handling.
                return handled;
            }
        });

        // Shown from the start; onPostExecute hides it when a search returns results and shows it
        // again when the count is "0".
        empty_view.setVisibility(View.VISIBLE);
        ListView listView = (ListView) findViewById(R.id.listview);
        // ArrayAdapter keeps the passed list itself, so later changes to recentSearch appear after
        // notifyDataSetChanged.
        m_adapter = new RecentSearchAdapter( this, R.layout.recent_search_row, recentSearch );
        listView.setAdapter( m_adapter );

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.mapselect_activity_menu, menu);
        return true;
    }

    @Override
    public void onLocationChanged(Location location) {
        finalLongitude = String.valueOf(location.getLongitude());
        finalLatitude = String.valueOf(location.getLatitude());
        L.e("onLocationChanged", "test : onLocationChanged : " + getCurrentAddress(new LatLng(Double.parseDouble(finalLatitude), Double.parseDouble(finalLongitude))));
    }

    public void addData(String address, String longitude, String latitude ) {
        LocationData data = new LocationData(address,longitude,latitude);
        recentSearch.add( data );
    }

    public void saveData() {
        String str = "";
        for( int i=0; i<recentSearch.size(); i++ ) {
            // Each entry becomes address@longitude@latitude followed by '#'. For example, two
            // entries give "A@1@2#B@3@4#", which the cut below turns into "A@1@2#B@3@4"; an empty
            // list stores "".
            str += recentSearch.get(i).getAddress() + "@" + recentSearch.get(i).getL_longitude() + "@"+ recentSearch.get(i).getL_latitude() + "#";	// '@' 와 '#'은 구분자
        }
        if( str.length() > 0 ) {
            // 마지막 '#'을 잘라줌
            str = str.substring(0, str.length() - 1);
        }
        SharedPreferences.Editor editor = getSharedPreferences( "pref", Context.MODE_PRIVATE ).edit();
        editor.putString("recentSearch", str);
        // commit writes synchronously, so the history is stored before the activity finishes right
        // after saveData.
        editor.commit();
    }

    public void loadData() {
        // Cleared first, so calling this again does not duplicate entries.
        recentSearch.clear();

        SharedPreferences pref = getSharedPreferences( "pref", Context.MODE_PRIVATE );
        String str = pref.getString("recentSearch", "");
        if( !str.equals("") ) {
            // Reverses saveData: '#' separates entries and '@' separates the three fields, read in
            // order as address, longitude and latitude.
            String[] arr1 = str.split("#");
            for( int i=0; i<arr1.length; i++ ) {
                String[] arr2 = arr1[i].split("@");
                LocationData data = new LocationData(arr2[0],arr2[1],arr2[2]);
                recentSearch.add( data );
            }
        }
    }

    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(this.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Uses the second-last word of the address line as the name. With no address (getCurrentAddress
     * has shown why), or on any exception, including an address with fewer than two words, the
     * activity stays open with no result set; an exception is shown as an error popup.
     */
    public void onCurrentLocationEvent(View view) {
        // 마지막으로 받은 좌표를 주소로 바꿔 결과로 돌려주고 액티비티 종료
        LocationData locationData;
        try {
            // Geocoding ( 위도,경도 -> 주소 )
            String addressLine = getCurrentAddress(new LatLng(Double.parseDouble(finalLatitude), Double.parseDouble(finalLongitude)));
            // getCurrentAddress has already shown a toast for this case, so nothing more is
            // reported here.
            if (addressLine == null) {
                return;
            }
            String[] address = addressLine.split(" ");

            Intent data = new Intent();

            // For example, an address line "A B C D" gives "C". The stored coordinates are the
            // finalLongitude and finalLatitude strings as they were passed to the geocoder.
            locationData = new LocationData(address[address.length-2],finalLongitude,finalLatitude);
            addData(locationData.getAddress(), locationData.getL_longitude(), locationData.getL_latitude());
            saveData();

            data.putExtra("LocationData",locationData);
            setResult(RESULT_OK, data);
            finish();
        } catch (Exception e) {
            CommonUtil.showErrorPopup(MapSelectActivity.this, e.getMessage());
        }
    }

    public void onBackEvent(View view) {
        finish();
    }

    /**
     * On geocoder failure, bad coordinates or no match it shows a toast and returns null.
     */
    public String getCurrentAddress(LatLng latlng) {

        // 위치 정보와 지역으로부터 주소 문자열을 구한다.
        List<Address> addressList = null;
        Geocoder geocoder = new Geocoder(this, Locale.getDefault());
        // 지오코더를 이용하여 주소 리스트를 구한다.
        try {
            // Asks for at most one match; only that match's first address line is used below.
            addressList = geocoder.getFromLocation(
                    latlng.latitude,
                    latlng.longitude,
                    1);
        } catch (IOException e) {

            Toast.makeText(this, "지오코더 서비스 사용불가", Toast.LENGTH_LONG).show();
            return null;
        } catch (IllegalArgumentException illegalArgumentException) {
            Toast.makeText(this, "잘못된 GPS 좌표", Toast.LENGTH_LONG).show();
            return null;
        }

        // 주소가 발견된 경우
        if (addressList != null && addressList.size() != 0) {
            Address address = addressList.get(0);
            String address_str = address.getAddressLine(0).toString();
            return address_str;
        } else {
            Toast.makeText(this, "주소 미발견", Toast.LENGTH_LONG).show();
            return null;
        }
    }


    /**
     * Runs one search per IME search action. The result is stored in the activity field
     * addressPointData rather than returned, and both onPostExecute and the item click listener
     * read it from there.
     */
    private class AddressPointAsyncTask extends AsyncTask<Void, Void, Void> {

        private String address_value = "";

        public AddressPointAsyncTask(String address_value){
            this.address_value = address_value;
        }

        @Override
        protected void onPreExecute() {
            cDialog.showLoading(MapSelectActivity.this);
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            addressPointData = new AddressPointData("YOUR_API_KEY",address_value,"30","json");
            return null;
        }
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            try {
                // Codes are compared as strings; anything other than "200" shows the code and
                // message in a popup.
                if(addressPointData.meta.code.equals("200")){
                    // Every successful search installs a new adapter and layout manager, replacing
                    // the previous results.
                    adapter = new Address_Search_Adapter(MapSelectActivity.this, addressPointData, R.layout.mapselect_activity);
                    ms_recycleView.setHasFixedSize(true);
                    // use a linear layout manager
                    LinearLayoutManager mLayoutManager = new LinearLayoutManager(MapSelectActivity.this);
                    ms_recycleView.setLayoutManager(mLayoutManager);
                    // set adapter
                    ms_recycleView.setAdapter(adapter);

                    if(addressPointData.channel.totalCount.equals("0")) {
                        empty_view.setVisibility(View.VISIBLE);
                    } else {
                        empty_view.setVisibility(View.GONE);
                    }

                    cDialog.hideLoading();

                } else {
                    cDialog.hideLoading();
                    CommonUtil.showErrorPopup(MapSelectActivity.this, addressPointData.meta.code + " : " + addressPointData.meta.msg);
                }
            } catch (Exception e) {
                cDialog.hideLoading();
                CommonUtil.showErrorPopup(MapSelectActivity.this, e.getMessage());
            }
        }
    }

    /**
     * Holds the three row views of recent_search_row, so getView looks them up once per inflated
     * row.
     */
    class ViewHolderPerson {

        public RelativeLayout content_layout = null;
        public TextView name_tv = null;
        public TextView delete_tv = null;

    }

    private class RecentSearchAdapter extends ArrayAdapter<LocationData> {

        ViewHolderPerson viewHolder;

        public RecentSearchAdapter(Context context, int textViewResourceId , ArrayList<LocationData> objects) {

            super(context, textViewResourceId, objects);

        }


        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            View v = convertView;

            // A recycled row already carries its ViewHolderPerson in its tag; the findViewById
            // lookups run only for a freshly inflated row.
            if (v == null) {

                LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                v = vi.inflate(R.layout.recent_search_row, null);

                viewHolder = new ViewHolderPerson();

                viewHolder.content_layout = (RelativeLayout)v.findViewById(R.id.content_layout);
                viewHolder.name_tv = (TextView)v.findViewById(R.id.name_tv);
                viewHolder.delete_tv = (TextView)v.findViewById(R.id.delete_tv);

                v.setTag(viewHolder);

            } else {

                viewHolder = (ViewHolderPerson) v.getTag();
            }

            final LocationData locationData = recentSearch.get(position);

            viewHolder.name_tv.setText(locationData.getAddress());

            // Listeners are reassigned on every bind, so a recycled row acts on the entry at its
            // current position.
            viewHolder.content_layout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Picking a history entry returns it as it is, without adding it to the list
                    // again.
                    Intent data = new Intent();
                    data.putExtra("LocationData",locationData);

                    setResult(RESULT_OK, data);
                    finish();

                }
            });

            viewHolder.delete_tv.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Removes the entry from the shared list, redraws the list and saves the
                    // shortened history at once.
                    recentSearch.remove(position);
                    m_adapter.notifyDataSetChanged();
                    saveData();

                }
            });

            return v;

        }
    }


}
