/*
 * Map screen that draws a route from the device's GPS position to a shop whose latitude, longitude
 * and name come in the "lat", "lnt" and "shopName" intent extras. onCreate starts location lookup
 * and the map, highlights transit mode and starts GetSearchMap at once. The mode buttons set
 * selectMode, and onMode clears the map and starts a new request. The request sends both positions
 * as strings, the mode and the device language. On code "200" it places step markers and route
 * polylines, fills the bottom-sheet explanation and highlights the chosen mode's icon.
 * gpsManager.lat and gpsManager.lng are read by onMapReady, onCreateMap and the request, which is
 * why initGPS runs first.
 */
package belmetra.searchtime.activity.shop.detail;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.location.LocationListener;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Dot;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PatternItem;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import belmetra.searchtime.R;
import belmetra.searchtime.activity.base.BaseActivity;
import belmetra.searchtime.activity.main.new_main.GPSManager;
import belmetra.searchtime.activity.map.SearchRoadExplanationLayout;
import belmetra.searchtime.data.map.SearchRoadData;
import belmetra.searchtime.data.map.SearchSteps;
import belmetra.searchtime.util.CDialog;
import belmetra.searchtime.util.CommonUtil;

public class Shop_SearchRoad_Activity extends BaseActivity implements OnMapReadyCallback, LocationListener{

    private GoogleMap mGoogleMap = null;
    private Context context;
    private GPSManager gpsManager;

    private CDialog cDialog = new CDialog();

    /**
     * Marker kinds for addMarker. Any value other than MY_LOCATION or SHOP, including DOT, gets
     * the circle icon.
     */
    private static int MY_LOCATION = 1;
    private static int SHOP = 2;
    private static int DOT = 3;

    // 이동 수단
    private static String TRANSIT_MODE = "transit";
    private static String DRIVE_MODE = "drive";
    private static String WAlK_MODE = "walking";

    /**
     * Public field holding the current mode. Finished requests compare their own mode to it, and
     * line drawing reads it to pick the default style.
     */
    public String selectMode;
    private ImageView iv_DriveBack, iv_DriveIcon, iv_TrasitBack, iv_TrasitIcon, iv_WarkBack, iv_WarkIcon;

    // 매장 위도, 경도, 이름
    public String shopLat = "", shopLnt = "", shopName = "";

    private SearchRoadExplanationLayout searchRoadExplanationLayout;
    private RelativeLayout rlBottomSheet;
    private BottomSheetBehavior bottomSheetBehavior;

    private Locale mLocale;
    private String language;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.shop_searchroad_activity);

        Intent intent = getIntent();
        shopLat = intent.getStringExtra("lat");
        shopLnt = intent.getStringExtra("lnt");
        shopName = intent.getStringExtra("shopName");

        context = this;

        //현재 세팅되어있는 언어 정보 추출
        mLocale = this.getResources().getConfiguration().locale;
        // Two-letter language code of the current locale, e.g. "ko", passed to the route request.
        language = mLocale.getLanguage();

        // GPS 값 추출
        initGPS();
        // GPS 값 추출 시 맵을 가져옴
        initMap();

        init();

        // Icons are highlighted before the request returns. onPostExecute highlights them again on
        // success.
        selectMode = TRANSIT_MODE;

        selectModeClick(selectMode);
        new GetSearchMap(selectMode).execute();
    }

    // 초기화
    private void init(){
        searchRoadExplanationLayout = new SearchRoadExplanationLayout(this);

        rlBottomSheet = (RelativeLayout) findViewById(R.id.bottom_sheet);
        bottomSheetBehavior = BottomSheetBehavior.from(rlBottomSheet);

        // Not hideable, so the route explanation always stays visible at least at its peek height
        // of 200 pixels.
        bottomSheetBehavior.setHideable(false);
        bottomSheetBehavior.setPeekHeight(200);

        rlBottomSheet.addView(searchRoadExplanationLayout);

        searchRoadExplanationLayout.setBottom(bottomSheetBehavior);

        iv_DriveBack = (ImageView) findViewById(R.id.search_map_drive_back);
        iv_DriveIcon = (ImageView) findViewById(R.id.search_map_drive_icon);
        iv_TrasitBack = (ImageView) findViewById(R.id.search_map_transit_back);
        iv_TrasitIcon = (ImageView) findViewById(R.id.search_map_transit_icon);
        iv_WarkBack = (ImageView) findViewById(R.id.search_map_walk_back);
        iv_WarkIcon = (ImageView) findViewById(R.id.search_map_walk_icon);
    }

    // GPS 값 추출
    private void initGPS() {
        gpsManager = new GPSManager(this);
        gpsManager.chkGpsService();
    }

    // 지도를 가져옴
    private void initMap() {
        MapFragment mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
        // onMapReady is called later, on the UI thread, once the map can be used.
        mapFragment.getMapAsync(this);
    }

    // 지도를 가져온 후 지도 세팅
    private void onCreateMap() {
        // Double.parseDouble throws on a null or non-numeric GPS string. A successful call moves
        // the camera without changing the zoom.
        CameraUpdate point = CameraUpdateFactory.newLatLng(new LatLng(Double.parseDouble(gpsManager.lat), Double.parseDouble(gpsManager.lng)));
        mGoogleMap.moveCamera(point);
    }

    // 이동 수단 선택
    public void onDrive(View view) {
        selectMode = DRIVE_MODE;
        onMode();
    }

    public void onTransport(View view) {
        selectMode = TRANSIT_MODE;
        onMode();
    }

    public void onWalk(View view) {
        selectMode = WAlK_MODE;
        onMode();
    }

    // 이동 수단 별 길찾기
    private void onMode() {
        // Removes the previous markers and lines, so routes from different modes do not pile up.
        // Before the map is ready there is nothing to remove.
        if (mGoogleMap != null)
            mGoogleMap.clear();
        new GetSearchMap(selectMode).execute();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mGoogleMap = googleMap;

        // The camera first centers on the device position at zoom 15.
        setLocation(Double.parseDouble(gpsManager.lat),Double.parseDouble(gpsManager.lng));

        // The first camera move that starts is re-applied at zoom 15 around its current center;
        // the listener then goes, so the user's own moves and zooms are left alone.
        mGoogleMap.setOnCameraMoveStartedListener(new GoogleMap.OnCameraMoveStartedListener() {
            @Override
            public void onCameraMoveStarted(int i) {
                googleMap.setOnCameraMoveStartedListener(null);
                setLocation(googleMap.getCameraPosition().target.latitude,googleMap.getCameraPosition().target.longitude);
            }
        });

        onCreateMap();

        // Whether or not fine location is granted, the map setup below continues.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
        }

        // Hides the my-location button, the compass and the map toolbar.
        mGoogleMap.getUiSettings().setMyLocationButtonEnabled(false);
        mGoogleMap.getUiSettings().setCompassEnabled(false);
        mGoogleMap.getUiSettings().setMapToolbarEnabled(false);
    }

    @Override
    public void onLocationChanged(Location location) {

    }

    private void setLocation(double lat, double lng){
        // Centers on the point and sets zoom 15 in one move, with no animation.
        CameraUpdate point = CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lng),15);
        mGoogleMap.moveCamera(point);
    }

    // 지도에 마커 세팅
    private void addMarker(LatLng position, int markerType) {
        BitmapDescriptor icon = null;

        if(markerType == MY_LOCATION){
            icon = BitmapDescriptorFactory.fromResource(R.drawable.ic_mylocation);
        } else if(markerType == SHOP){
            icon = BitmapDescriptorFactory.fromResource(R.drawable.map_pin);
        } else {
            icon = BitmapDescriptorFactory.fromResource(R.drawable.ic_circle);
        }

        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.icon(icon);
        markerOptions.position(position);
        // Markers are not kept anywhere. Only mGoogleMap.clear() in onMode removes them.
        mGoogleMap.addMarker(markerOptions);
    }

    // 길찾기 시 마커 세팅
    public void setSearchRoadDrowMarker(ArrayList<SearchSteps> list){
        // Example with three steps and no sub-steps: step 0 places the my-location marker at its
        // start, steps 1 and 2 get dots at their ends, and step 2's end also gets the shop pin.
        // Each sub-step adds one more dot at its parent step's end.
        for(int i = 0; i < list.size(); i++){
            ArrayList<SearchSteps> subSteps = list.get(i).subSteps;

            // 현재 내 위치 마커
            if(i == 0){
                addMarker(getLatLng(list.get(i).start_lat, list.get(i).start_lng), MY_LOCATION);
                // 중간 지점 마커
            } else {
                addMarker(getLatLng(list.get(i).end_lat, list.get(i).end_lng), DOT);
            }

            if(subSteps.size() > 0){
                for(int j = 0; j < subSteps.size(); j++){
                    addMarker(getLatLng(list.get(i).end_lat, list.get(i).end_lng), DOT);
                }
            }

            // 마지막 지점 마커
            if(i == list.size() - 1){
                addMarker(getLatLng(list.get(i).end_lat, list.get(i).end_lng), SHOP);
            }
        }
        // The explanation layout receives the same step list, the mode and the shop name.
        searchRoadExplanationLayout.addList(list, selectMode, shopName);
    }

    // 길찾기 시 선 세팅
    private void setSearchRoadDrowLine(List<List<HashMap<String, String>>> routes){
        // One polyline per route. Each point's "lat" and "lng" strings are parsed, and the color
        // comes from the last point's "color" value.
        for (int i = 0; i < routes.size(); i++) {
            ArrayList<LatLng> points = new ArrayList<>();
            PolylineOptions lineOptions = new PolylineOptions();

            List<HashMap<String, String>> path = routes.get(i);
            String color = "";

            for (int j = 0; j < path.size(); j++) {
                HashMap<String, String> point = path.get(j);

                double lat = Double.parseDouble(point.get("lat"));
                double lng = Double.parseDouble(point.get("lng"));
                color = point.get("color");

                LatLng position = new LatLng(lat, lng);
                points.add(position);
            }

            int pictureColor;

            // With no color from the server, driving is drawn solid blue and every other mode red
            // with a dotted pattern. The == check compares references, which holds because
            // selectMode is assigned only from these constants.
            if(color.equals("")){
                if (selectMode == DRIVE_MODE) {
                    pictureColor = Color.parseColor("#0000ff");
                } else {
                    pictureColor = Color.parseColor("#ff0000");
                    Dot dot = new Dot();
                    lineOptions.pattern(Arrays.<PatternItem>asList(dot, dot, dot, dot));
                }
            } else {
                // Color.parseColor takes forms such as "#RRGGBB" and throws on anything else.
                // onPostExecute's catch then shows that message in a popup.
                pictureColor = Color.parseColor(color);
            }

            lineOptions.addAll(points);
            // Line width is 20 pixels.
            lineOptions.width(20);
            lineOptions.color(pictureColor);

            mGoogleMap.addPolyline(lineOptions);
        }
    }

    // 길찾기 시 마커 좌표 값
    public LatLng getLatLng(String lat, String lng){
        // Double.valueOf throws on null or non-numeric strings, which the request task's catch
        // turns into an error popup.
        return new LatLng(Double.valueOf(lat), Double.valueOf(lng));
    }

    // 이동 수단 선택 시
    private void selectModeClick(String selectMode) {
        // All three buttons are reset before the chosen one is highlighted, so exactly one stays
        // lit for a known mode and none for an unknown one.
        iv_DriveBack.setBackground(null);
        iv_TrasitBack.setBackground(null);
        iv_WarkBack.setBackground(null);

        iv_DriveIcon.setBackgroundResource(R.drawable.ic_01_car);
        iv_TrasitIcon.setBackgroundResource(R.drawable.ic_02_bus);
        iv_WarkIcon.setBackgroundResource(R.drawable.ic_03_walk);

        if (selectMode.equals(DRIVE_MODE)) {
            iv_DriveBack.setBackgroundResource(R.drawable.bt_map);
            iv_DriveIcon.setBackgroundResource(R.drawable.ic_01_car_on);
        } else if (selectMode.equals(TRANSIT_MODE)) {
            iv_TrasitBack.setBackgroundResource(R.drawable.bt_map);
            iv_TrasitIcon.setBackgroundResource(R.drawable.ic_02_bus_on);
        } else if (selectMode.equals(WAlK_MODE)) {
            iv_WarkBack.setBackgroundResource(R.drawable.bt_map);
            iv_WarkIcon.setBackgroundResource(R.drawable.ic_03_walk_on);
        }
    }

    //길찾기 API
    private class GetSearchMap extends AsyncTask<Void, Void, Void> {
        /**
         * The mode this request was started with, compared to selectMode when the answer arrives.
         */
        public String mode = "";
        private SearchRoadData searchRoadData = null;

        public GetSearchMap(String mode) {
            this.mode = mode;
        }

        @Override
        protected void onPreExecute() {
            cDialog.showLoading(context);
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Coordinates are passed as strings exactly as stored, together with the mode and
            // language.
            searchRoadData = new SearchRoadData(gpsManager.lat, gpsManager.lng, shopLat, shopLnt, mode, language);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // A route for a mode the user has since left is not drawn; the newer request answers.
            if (!mode.equals(selectMode)) {
                return;
            }
            cDialog.hideLoading();

            try {
                // "1" shows the cannot-open toast. Other codes than "1" and "200", and a failure
                // while drawing, show the error in a popup.
                if (searchRoadData.meta.code.equals("1")) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.map_not_open), Toast.LENGTH_SHORT).show();
                } else if (searchRoadData.meta.code.equals("200")) {
                    // Markers first, then lines, then the icon highlight. An exception partway
                    // through keeps what was already drawn and skips the rest.
                    setSearchRoadDrowMarker(searchRoadData.stepList);
                    setSearchRoadDrowLine(searchRoadData.routes);
                    selectModeClick(selectMode);
                } else {
                    CommonUtil.showErrorPopup(context, searchRoadData.meta.code + " : " + searchRoadData.meta.msg);
                }
            } catch (Exception e) {
                CommonUtil.showErrorPopup(context, e.getMessage());
            }
        }
    }
}
