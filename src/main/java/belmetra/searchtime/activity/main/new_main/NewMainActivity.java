/*
 * Runs the main screen: a Google map with shop pins above a bottom sheet that switches between a
 * category menu, a paged shop list and a one-shop slider. Creation reads the GPS position first,
 * builds the sheet, starts background tasks for wallet balances, categories, the notice and the
 * event popup, and then asks for the map, whose ready callback centres it and wires marker taps.
 * changeMenu and keyword searches both go through getShopData, whose task passes its rows to
 * addShopList to fill the list, the slider and the markers; nextPage appends further pages using
 * startPage, isAdd and searchText. nowSlideIndex decides what the back key does, and the drawer
 * buttons forward to MenuManager.
 */
package belmetra.searchtime.activity.main.new_main;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.NavigationView;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.location.LocationListener;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;

import belmetra.searchtime.R;
import belmetra.searchtime.activity.base.ApplicationBase;
import belmetra.searchtime.activity.base.BaseActivity;
import belmetra.searchtime.activity.main.Categoty;
import belmetra.searchtime.activity.main.MainMenuButton;
import belmetra.searchtime.activity.map.MapSelectActivity;
import belmetra.searchtime.activity.shop.main.SearchDialog;
import belmetra.searchtime.data.ReturnCondition;
import belmetra.searchtime.data.comm.MyCoinSearchData;
import belmetra.searchtime.data.etc.MainEventData;
import belmetra.searchtime.data.etc.MainNoticeData;
import belmetra.searchtime.data.etc.SearchData;
import belmetra.searchtime.data.etc.ShopListData;
import belmetra.searchtime.data.shop.CategoryData;
import belmetra.searchtime.data.shop.ShopData;
import belmetra.searchtime.util.BackPressCloseHandler;
import belmetra.searchtime.util.CDialog;
import belmetra.searchtime.util.CommonUtil;
import belmetra.searchtime.util.LocationData;
import belmetra.searchtime.util.RbPreference;

public class NewMainActivity extends BaseActivity implements OnMapReadyCallback, LocationListener {

    /**
     * Sheet indexes for showSlide; any index other than the first two shows the one-shop slider.
     */
    public static final int SHOW_ALL_MENU = 0;
    public static final int SHOW_ALL_SHOP = 1;
    public static final int SHOW_SHOP = 2;

    /**
     * Set to the running instance in onCreate, so it points at whichever NewMainActivity was
     * created last.
     */
    public static NewMainActivity newMainActivity;
    private Context context;
    private GPSManager gpsManager;
    /**
     * Null until onMapReady runs; the methods here that move the camera, clear it or add markers
     * use it without a null check, so they must not run before the map is ready.
     */
    private GoogleMap mGoogleMap = null;
    private BackPressCloseHandler backPressCloseHandler;
    private MenuManager menuManager;
    private RbPreference pre;

    //공통
    private RelativeLayout rlBottomSheet;
    private BottomSheetBehavior bottomSheetBehavior;
    private FrameLayout mapLayout;
    private MainAllMenu allMenu;
    private ShopListLayout shopListLayout;
    private NotificationLayout notificationLayout;
    private ShopSlideListLayout shopSlideListLayout;
    private MainEventLayout mainEventLayout;

    /**
     * The highlighted pin, kept so that the next selection can turn it back to the plain icon.
     */
    private Marker selectMarker = null;

    /**
     * 0 is SHOW_ALL_MENU, which onBackPressed tests against to decide whether to return to the menu.
     */
    private int nowSlideIndex = 0;
    /**
     * An empty string makes getShopData run a category listing; any other text runs a keyword
     * search.
     */
    private String searchText = "";
    private CDialog cDialog = new CDialog();
    /**
     * Shops currently shown; setSlideChange and the marker-tap listener look up shops in it by
     * position.
     */
    private ArrayList<ShopData> datas = new ArrayList<>();

    /**
     * Offset of the next page, in rows; nextPage moves it by pageCount, so the requests ask for
     * rows 0, 30, 60 and so on.
     */
    private int startPage = 0;
    private int pageCount = 30;
    private int buttonSize;
    private String selectId = "";
    /**
     * True while a further page is being fetched, so addShopList appends rows instead of replacing
     * the list and switching the sheet.
     */
    private boolean isAdd = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.new_activity_main);

        context = this;
        newMainActivity = this;

        // The GPS manager must exist before initMap, because onMapReady parses gpsManager.lat and
        // gpsManager.lng straight away.
        initGPS();
        init();
        initMap();
        // Added after the other content, so the event layout is drawn over the map and the sheet.
        initMainEvent();
    }

    private void initMainEvent() {
        mainEventLayout = new MainEventLayout(this);
        addContentView(mainEventLayout, new RelativeLayout.LayoutParams(mainEventLayout.width, mainEventLayout.height));
    }

    private void initGPS() {
        gpsManager = new GPSManager(this);
        // A disabled GPS service brings the user back through onActivityResult with GPS_CHECK,
        // which runs this check again.
        gpsManager.chkGpsService();
    }

    private void initMap() {
        MapFragment mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
        // Loads the map in the background; onMapReady is called once it is usable.
        mapFragment.getMapAsync(this);
    }

    private void init() {
        backPressCloseHandler = new BackPressCloseHandler(this);
        menuManager = new MenuManager(this);

        pre = new RbPreference(getApplicationContext());
        pre.put("ISBASKET", "0");

        rlBottomSheet = findViewById(R.id.bottom_sheet);
        bottomSheetBehavior = BottomSheetBehavior.from(rlBottomSheet);
        mapLayout = findViewById(R.id.map);

        allMenu = new MainAllMenu(this);
        shopListLayout = new ShopListLayout(this, this);
        shopSlideListLayout = new ShopSlideListLayout(this);

        rlBottomSheet.addView(allMenu);
        buttonSize = allMenu.buttonSize;
        // Peek height is three menu buttons plus 20 px; with a 100 px button the sheet peeks 320
        // px.
        bottomSheetBehavior.setPeekHeight((buttonSize * 3) + 20);

        NavigationView navigationView = findViewById(R.id.nav_view);
        View header = navigationView.getHeaderView(0);
        TextView myCoinText = (TextView) header.findViewById(R.id.my_coin_tv);

        // Users who are not adults see the header labelled with the point text instead of the coin
        // wording.
        if(!ApplicationBase.isAdult){
            myCoinText.setText("My "+getResources().getString(R.string.point));
        }

        initNotification();
        // Each of these four tasks shows the shared loading dialog when it starts and hides it
        // when it finishes.
        new MyCoinSearchAsyncTask().execute();
        new CategoryAsyncTask().execute();
        new MainNotificationAsyncTask().execute();
        new MainEventAsyncTask().execute();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs after onCreate, so on first launch the balance query runs twice.
        new MyCoinSearchAsyncTask().execute();
    }

    public void onGpsEvent(View view) {
        // Re-centres on the stored position at zoom 15; it may be a place chosen in
        // MapSelectActivity rather than a live fix.
        setLocation(Double.parseDouble(gpsManager.lat), Double.parseDouble(gpsManager.lng));
    }

    private void showSlide(int index) {
        nowSlideIndex = index;
        // The sheet is emptied first; each reset method then adds exactly one layout back.
        rlBottomSheet.removeAllViews();

        if(index == SHOW_ALL_MENU) {
            resetShowAllMenu();
        } else if(index == SHOW_ALL_SHOP) {
            resetShowAllShop();
        } else {
            resetShowSlideShop();
        }
    }

    /**
     * Clears paging, markers, the list and the search text, so the next changeMenu starts a fresh
     * category listing at page 0.
     */
    private void resetShowAllMenu() {
        startPage = 0;
        mGoogleMap.clear();
        shopListLayout.resetLayout();
        isAdd = false;
        searchText = "";

        changeBottomheight(allMenu, (buttonSize * 3) + 20);
    }

    private void resetShowAllShop() {
        changeBottomheight(shopListLayout, (buttonSize * 3) + 20);
    }

    private void resetShowSlideShop() {
        changeBottomheight(shopSlideListLayout, 300);
    }

    /**
     * Shrinks the map to the screen height minus the peek height minus 100 px, so the map is not
     * hidden behind the collapsed sheet; with a 1920 px screen and a 300 px peek the map gets 1520
     * px.
     */
    private void changeBottomheight(View view, int height) {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int value = displayMetrics.heightPixels - height - 100;

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(displayMetrics.widthPixels, value);

        mapLayout.setLayoutParams(params);

        rlBottomSheet.addView(view);
        // The sheet is collapsed to the new peek height, so every switch opens the layout at its
        // short size.
        bottomSheetBehavior.setPeekHeight(height);
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
    }

    /**
     * index must be a valid position in datas; the map animates over 100 ms to that shop at zoom
     * 15.
     */
    public void setSlideChange(int index) {
        double lat = Double.valueOf(datas.get(index).s_latitude);
        double lng = Double.valueOf(datas.get(index).s_longitude);

        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lng), 15);
        mGoogleMap.animateCamera(cameraUpdate, 100, null);

        if(selectMarker != null) {
            setMarkerIcon(selectMarker, false);
        }

        // A new pin is added on top of the shop's existing one and becomes the highlighted marker.
        Marker marker = mGoogleMap.addMarker(new MarkerOptions().position(new LatLng(lat, lng)));

        setMarkerIcon(marker, true);
        selectMarker = marker;
    }

    /**
     * startPage and isAdd are not reset here; they keep whatever resetShowAllMenu or
     * onSearchStopEvent last set.
     */
    public void changeMenu(int value) {
        selectId = value + "";
        getShopData();
    }

    public void onTitleClick(View view) {
        Intent intent = new Intent(NewMainActivity.this, MapSelectActivity.class);
        // The chosen place comes back through onActivityResult under REQUEST_LOCATION.
        startActivityForResult(intent, MapSelectActivity.REQUEST_LOCATION);
    }

    @Override
    public void onBackPressed() {
        // From the shop list or the slider, back returns to the menu, clears the selection and
        // re-centres on the stored position instead of leaving the screen.
        if(nowSlideIndex != SHOW_ALL_MENU) {
            showSlide(SHOW_ALL_MENU);
            selectMarker = null;
            setLocation(Double.parseDouble(gpsManager.lat), Double.parseDouble(gpsManager.lng));
            return;
        }

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);

        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            // With the menu showing and the drawer closed, the close handler decides whether this
            // press leaves the app.
            backPressCloseHandler.onBackPressed();
        }
    }

    private void onCreateMap() {
        // 지도 초기 표시 위치는 내 위치
        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLng(new LatLng(Double.parseDouble(gpsManager.lat), Double.parseDouble(gpsManager.lng)));
        // Keeps the zoom set by the earlier setLocation call and only re-targets the camera.
        mGoogleMap.moveCamera(cameraUpdate);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case GPSManager.GPS_CHECK://GPS Enabler
                // Returning from the location settings checks the GPS service again.
                gpsManager.chkGpsService();
                break;
            case MapSelectActivity.REQUEST_LOCATION:
                // The chosen place replaces the GPS fix that getShopData sends, and the map moves
                // there.
                if (resultCode == RESULT_OK && data != null) {
                    LocationData location = (LocationData) data.getSerializableExtra("LocationData");
                    gpsManager.lat = location.getL_latitude();
                    gpsManager.lng = location.getL_longitude();
                    setLocation(Double.parseDouble(gpsManager.lat), Double.parseDouble(gpsManager.lng));
                }
                break;
        }
    }

    public void setMarker() {
        // Setting a new listener replaces the old one, so calling this after each result load
        // leaves only one listener.
        mGoogleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                if(selectMarker != null) {
                    setMarkerIcon(selectMarker, false);
                }

                // The tapped marker is highlighted before its shop is looked up, so the first
                // shop's marker, where the loop breaks at once, is highlighted too.
                setMarkerIcon(marker, true);
                selectMarker = marker;

                for (int i = 0; i < datas.size(); i++) {
                    double lat = Double.valueOf(datas.get(i).s_latitude);
                    double lng = Double.valueOf(datas.get(i).s_longitude);

                    // Exact double comparison between the marker position and the parsed shop
                    // coordinates; only the first shop at that spot is chosen.
                    if(marker.getPosition().latitude == lat && marker.getPosition().longitude == lng) {
                        shopSlideListLayout.setCurrentItem(i);
                        break;
                    }
                }

                showSlide(SHOW_SHOP);
                // Returning false lets the map do its default marker handling, so the camera also
                // moves to the tapped pin.
                return false;
            }
        });
    }

    private void setMarkerIcon(Marker marker, boolean value) {
        BitmapDescriptor icon;

        // true gives the highlighted pin image; false gives the plain one used for every new shop
        // marker.
        if(value) {
            icon = BitmapDescriptorFactory.fromResource(R.drawable.map_pin_on);
        } else {
            icon = BitmapDescriptorFactory.fromResource(R.drawable.map_pin);
        }

        marker.setIcon(icon);
    }

    private void addMarker(double lat, double lng) {
        BitmapDescriptor bitmapDescriptor_main = BitmapDescriptorFactory.fromResource(R.drawable.map_pin);

        MarkerOptions marker = new MarkerOptions();
        LatLng Position = new LatLng(lat, lng);              // 위치
        marker.icon(bitmapDescriptor_main);
        marker.position(Position);

        mGoogleMap.addMarker(marker);
    }

    private class MyCoinSearchAsyncTask extends AsyncTask<Void, Void, Void> {

        private MyCoinSearchData myCoinSearchData = null;

        @Override
        protected void onPreExecute() {
            cDialog.showLoading(NewMainActivity.this);
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // The data object is built off the UI thread; its fields are read only in
            // onPostExecute, which runs on the UI thread.
            myCoinSearchData = new MyCoinSearchData("searchtime " + ApplicationBase.sessionkey, ApplicationBase.u_id);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            try {
                cDialog.hideLoading();
                // Only a "200" code updates the balances; any other code, or any exception while
                // reading the result, is shown as a popup.
                if (myCoinSearchData.meta.code.equals("200")) {
                    setMyCoinData(myCoinSearchData.result);
                } else {
                    CommonUtil.showErrorPopup(NewMainActivity.this, myCoinSearchData.meta.code+" : "+myCoinSearchData.meta.msg);
                }
            } catch (Exception e) {
                cDialog.hideLoading();
                CommonUtil.showErrorPopup(NewMainActivity.this, e.getMessage());
            }
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // Location updates are not acted on here; the position used everywhere comes from
        // gpsManager's fields.
        Log.w("", "");
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mGoogleMap = googleMap;
        // The first move uses the stored position at zoom 15, so the map starts centred there.
        setLocation(Double.parseDouble(gpsManager.lat), Double.parseDouble(gpsManager.lng));

        //카메라 이동시
        // The first move that starts is re-applied at zoom 15; the listener then goes, so the
        // user's own moves and zooms are left alone.
        mGoogleMap.setOnCameraMoveStartedListener(new GoogleMap.OnCameraMoveStartedListener() {
            @Override
            public void onCameraMoveStarted(int i) {
                googleMap.setOnCameraMoveStartedListener(null);
                setLocation(googleMap.getCameraPosition().target.latitude, googleMap.getCameraPosition().target.longitude);
            }
        });

        onCreateMap();
        setMarker();

        // The my-location layer is turned on only when fine location permission has already been
        // granted.
        if(ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            mGoogleMap.setMyLocationEnabled(true);
        } else {
            Toast.makeText(this, "", Toast.LENGTH_LONG).show();

            if(ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                mGoogleMap.setMyLocationEnabled(true);
            }
        }

        // The built-in location button, compass and toolbar are hidden; onGpsEvent does the
        // re-centring instead.
        mGoogleMap.getUiSettings().setMyLocationButtonEnabled(false);
        mGoogleMap.getUiSettings().setCompassEnabled(false);
        mGoogleMap.getUiSettings().setMapToolbarEnabled(false);
    }

    private void setLocation(double lat, double lng) {
        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lng), 15);
        // Jumps without animation at zoom 15, unlike setSlideChange, which animates.
        mGoogleMap.moveCamera(cameraUpdate);
    }

    public void addMap(ArrayList<ShopData> data) {
        // Each shop gets a plain pin; the coordinates are strings, so a value that does not parse
        // throws to the caller.
        for(int i=0; i<data.size(); i++) {
            addMarker(Double.valueOf(data.get(i).s_latitude), Double.valueOf(data.get(i).s_longitude));
        }
    }

    public void onSearchStopEvent(View view) {
        // Paging restarts before the dialog opens, so a new search begins at offset 0 and replaces
        // the list.
        isAdd = false;
        startPage = 0;

        SearchDialog searchDialog = new SearchDialog(this);
        searchDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                SearchDialog sd = (SearchDialog)dialogInterface;
                // Whatever text the dialog holds is used when it closes; empty text runs a
                // category listing for the current selectId.
                searchText = sd.getText();
                getShopData();
            }
        });
        searchDialog.show();
    }

    /**
     * The drawer buttons from here on only forward to MenuManager.
     */
    public void onMyCoinEvent(View view) {
        menuManager.onMyCoinEvent();
    }

    public void onOrderMenuEvent(View view) {
        menuManager.onOrderMenuEvent();
    }

    /**
     * Payment_finish comes back here with ismain="1" (CLEAR_TOP|SINGLE_TOP); its "see my orders"
     * button has set ApplicationBase.intent, which opens the orders screen once.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if ("1".equals(intent.getStringExtra("ismain")) && "MyOrder_Activity".equals(ApplicationBase.intent)) {
            // The flag is cleared before the orders screen opens, so a later re-entry does not
            // open it again.
            ApplicationBase.intent = "";
            menuManager.onOrderMenuEvent();
        }
    }

    public void onFavoriteMenuEvent(View view) {
        menuManager.onFavoriteMenuEvent();
    }

    public void onUserInfoMenuEvent(View view) {
        menuManager.onUserInfoMenuEvent();
    }

    public void onEventMenuEvent(View view) {
        menuManager.onEventMenuEvent();
    }

    public void onServiceCenterMenuEvent(View view) {
        menuManager.onServiceCenterMenuEvent();
    }

    public void onSettingMenuEvent(View view) {
        menuManager.onSettingMenuEvent();
    }

    public void onNoticeMenuEvent(View view) {
        menuManager.onNoticeMenuEvent();
    }

    public void onMenuEvent(View view) {
        menuManager.onMenuEvent();
    }

    public void onTutorialEvent(View view) {
        menuManager.onTutorialEvent();
    }

    /**
     * An empty searchText means a category listing for selectId; otherwise a keyword search runs.
     * The position sent is the last GPS fix or the place chosen in MapSelectActivity, not the
     * camera centre.
     */
    public void getShopData() {
        String index = String.valueOf(startPage);
        String count = String.valueOf(pageCount);
        String latitude = String.valueOf(gpsManager.lat);
        String longitude = String.valueOf(gpsManager.lng);

        if(searchText.equals("")) {
            new ShopListAsyncTask(selectId, latitude, longitude, index, count).execute();
        } else {
            new SearchAsyncTask(searchText, latitude, longitude, index, count).execute();
        }
    }

    public void nextPage() {
        // Example: after the first page startPage goes from 0 to 30, then to 60 on the next call.
        startPage = startPage + pageCount;

        isAdd = true;
        getShopData();
    }

    private class ShopListAsyncTask extends AsyncTask<Void, Void, Void> {

        private ShopListData shopListData = null;
        private String category_id = "";
        private String latitude = "";
        private String longitude = "";
        private String page = "";
        private String count = "";
        private String is_pet = "";
        private String is_solo = "";
        private String is_terrace = "";
        private String is_takeout = "";
        private String is_discount = "";

        public ShopListAsyncTask(String category_id, String latitude, String longitude, String page, String count) {
            this.category_id = category_id;
            this.latitude = latitude;
            this.longitude = longitude;
            this.page = page;
            this.count = count;
            // The filter flags are all sent as "0".
            is_pet = "0";
            is_solo = "0";
            is_terrace = "0";
            is_takeout = "0";
            is_discount = "0";
        }

        @Override
        protected void onPreExecute() {
            cDialog.showLoading(context);
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // The same "searchtime " session prefix is sent as in the other requests, except the
            // event task.
            shopListData = new ShopListData("searchtime " + ApplicationBase.sessionkey, category_id, latitude, longitude
                    , page, count, is_pet, is_solo, is_terrace, is_takeout, is_discount);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The loading dialog is hidden here and again inside addShopList; addShopList also
            // hides it on both of its own paths.
            cDialog.hideLoading();
            try {
                addShopList(shopListData.returnCondition, shopListData.result);
            } catch (Exception e) {
                CommonUtil.showErrorPopup(context, e.getMessage());
            }
        }
    }

    private class SearchAsyncTask extends AsyncTask<Void, Void, Void> {

        private SearchData searchData = null;
        private String search = "";
        private String latitude = "";
        private String longitude = "";
        private String index = "";
        private String count = "";
        private String c_id = "";
        private String is_pet = "";
        private String is_solo = "";
        private String is_terrace = "";
        private String is_takeout = "";
        private String is_discount = "";

        public SearchAsyncTask(String search, String latitude, String longitude, String index, String count) {
            this.search = search;
            this.latitude = latitude;
            this.longitude = longitude;
            this.index = index;
            this.count = count;
            // The category id and filter flags are sent as "0".
            c_id = "0";
            is_pet = "0";
            is_solo = "0";
            is_terrace = "0";
            is_takeout = "0";
            is_discount = "0";
        }

        @Override
        protected void onPreExecute() {
            cDialog.showLoading(context);
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            searchData = new SearchData("searchtime " + ApplicationBase.sessionkey, search, latitude, longitude
                    , index, count, c_id, is_pet, is_solo, is_terrace, is_takeout, is_discount);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            try {
                // Unlike the list task, the dialog stays up until addShopList or the catch block
                // hides it.
                addShopList(searchData.condition, searchData.result);
            } catch (Exception e) {
                cDialog.hideLoading();
                CommonUtil.showErrorPopup(context, e.getMessage());
            }
        }
    }

    public void addShopList(ReturnCondition condition, ArrayList<ShopData> data) {
        // A non-"200" code shows code and message in a popup; the map, list and slider are left as
        // they were.
        if (condition.code.equals("200")) {
            if (data.size() != 0) {
                // All markers are removed, then every shop in datas is drawn again below.
                mGoogleMap.clear();

                if (isAdd) {
                    // A further page goes to the list layout only; datas is not extended here.
                    shopListLayout.addData(data);
                } else {
                    datas.clear();
                    // A fresh result becomes the new datas, and the sheet switches to the shop
                    // list; for example 30 rows give 30 pins and a 30-item list.
                    datas = data;
                    shopListLayout.setAdapter(datas);

                    showSlide(SHOW_ALL_SHOP);
                }

                // The slider is rebuilt from datas on both paths so that setSlideChange indexes
                // match it.
                shopSlideListLayout.setAdapter(datas);

                addMap(datas);
                // The marker-tap listener is set again after each load.
                setMarker();
            } else {
                // A fresh query with no rows says no shop was found; an exhausted further page
                // keeps the old message.
                if(!isAdd) {
                    Toast.makeText(NewMainActivity.this, getResources().getString(R.string.not_search_shop), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(NewMainActivity.this, getResources().getString(R.string.search_error), Toast.LENGTH_SHORT).show();
                }

            }

            cDialog.hideLoading();
        } else {
            cDialog.hideLoading();
            CommonUtil.showErrorPopup(context, condition.code+" : "+ condition.msg);
        }
    }

    /**
     * Added over the content like the event layout; the notice task later shows or closes it.
     */
    public void initNotification() {
        notificationLayout = new NotificationLayout(this);
        addContentView(notificationLayout, new RelativeLayout.LayoutParams(notificationLayout.width, notificationLayout.height));
    }

    public void setCategory() {
        // Reads the categories held in ApplicationBase, not the fields of the CategoryData result.
        ArrayList<Categoty> categotyList = ApplicationBase.categotyList;
        ArrayList<MainMenuButton> menuList = allMenu.categoryList;

        for(int i=0; i<categotyList.size(); i++) {
            for(int j=0; j<menuList.size(); j++) {
                // Example: a category with id "3" and count "5" opens the menu button whose value
                // is 3; a count of "0" leaves that button as it is.
                int id = Integer.valueOf(categotyList.get(i).id);
                int count = Integer.valueOf(categotyList.get(i).count);

                if(menuList.get(j).getValue() == id && count > 0) {
                    menuList.get(j).setOpenMenu();
                    // Only the first button with a matching value is opened for each category.
                    break;
                }
            }
        }
    }

    public void setMyCoinData(MyCoinSearchData.Data result) {
        // An empty ssc value only ever sets the empty-wallet flag to true; a later non-empty value
        // does not clear it here.
        if(result.ssc.equals("")) {
            ApplicationBase.EMPTY_WALLET = true;
        }

        // The balances are copied into ApplicationBase so that other screens can read them.
        ApplicationBase.SSC_COIN = result.ssc;
        ApplicationBase.BTC_COIN = result.btc;
        ApplicationBase.ETH_COIN = result.eth;
        ApplicationBase.PAC_COIN = result.pac;
        ApplicationBase.POINT = result.point;
    }

    private class CategoryAsyncTask extends AsyncTask<Void, Void, Void> {

        private CategoryData categoryData = null;

        @Override
        protected void onPreExecute() {
            cDialog.showLoading(NewMainActivity.this);
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            categoryData = new CategoryData("searchtime " + ApplicationBase.sessionkey);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            try {
                cDialog.hideLoading();
                if (categoryData.meta.code.equals("200")) {
                    // Only a "200" code enables the category buttons; a failure leaves the menu
                    // buttons unchanged.
                    setCategory();
                } else {
                    CommonUtil.showErrorPopup(NewMainActivity.this, categoryData.meta.code+" : "+categoryData.meta.msg);
                }
            } catch (Exception e) {
                cDialog.hideLoading();
                CommonUtil.showErrorPopup(NewMainActivity.this, e.getMessage());
            }
        }
    }

    private class MainNotificationAsyncTask extends AsyncTask<Void, Void, Void> {

        private MainNoticeData mainNoticeData = null;

        @Override
        protected void onPreExecute() {
            cDialog.showLoading(NewMainActivity.this);
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            mainNoticeData = new MainNoticeData("searchtime " + ApplicationBase.sessionkey);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            try {
                cDialog.hideLoading();
                if (mainNoticeData.meta.code.equals("200")) {
                    // An empty message closes the notice popup; otherwise the text is stored in
                    // ApplicationBase before the popup opens.
                    if(mainNoticeData.message.equals("")) {
                        notificationLayout.closePopup();
                    } else {
                        ApplicationBase.NOTI_MESSAGE = mainNoticeData.message;
                        notificationLayout.showPopup();
                    }
                } else {
                    CommonUtil.showErrorPopup(NewMainActivity.this, mainNoticeData.meta.code+" : "+mainNoticeData.meta.msg);
                }
            } catch (Exception e) {
                cDialog.hideLoading();
                CommonUtil.showErrorPopup(NewMainActivity.this, e.getMessage());
            }
        }
    }

    private class MainEventAsyncTask extends AsyncTask<Void, Void, Void> {

        private MainEventData mainEventData = null;

        @Override
        protected void onPreExecute() {
            cDialog.showLoading(NewMainActivity.this);
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // This request uses the "searchmining " prefix instead of the "searchtime " prefix
            // used everywhere else.
            mainEventData = new MainEventData("searchmining " + ApplicationBase.sessionkey);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            try {
                cDialog.hideLoading();
                if (mainEventData.meta.code.equals("200")) {
                    // The popup gets its start date, end date and image host from the result; any
                    // error goes to the same popup path as the other tasks.
                    mainEventLayout.showPopup(mainEventData.startDate, mainEventData.endDate, mainEventData.imageHost);
                } else {
                    CommonUtil.showErrorPopup(NewMainActivity.this, mainEventData.meta.code+" : "+mainEventData.meta.msg);
                }
            } catch (Exception e) {
                cDialog.hideLoading();
                CommonUtil.showErrorPopup(NewMainActivity.this, e.getMessage());
            }
        }
    }


}
