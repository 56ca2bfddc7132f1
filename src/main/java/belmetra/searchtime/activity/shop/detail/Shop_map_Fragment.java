/*
 * Shows one shop's location on an embedded Google map, with its address below and a button that
 * opens the route screen for that shop. The factory stores the shop data in the arguments, and
 * onCreate reads it back. onCreateView then parses the coordinates into fields before asking the
 * child map fragment for its map. When the map arrives, onMapReady keeps it and centres the camera
 * on those coordinates with a pin, so the fields must be set before that callback runs.
 */
package belmetra.searchtime.activity.shop.detail;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import belmetra.searchtime.R;
import belmetra.searchtime.activity.base.BaseFragment;
import belmetra.searchtime.data.etc.ShopDetailData;


public class Shop_map_Fragment extends BaseFragment implements OnMapReadyCallback {

    private ShopDetailData shopDetailData ;

    /**
     * Parsed in onCreateView and read later by onMapReady.
     */
    private double lat, lng;
    /**
     * Stays null until onMapReady. setLocation and addMarker use it without a check, so they are
     * only called from that callback.
     */
    private GoogleMap mGoogleMap = null;

    /**
     * Puts the shop data in the arguments as a serializable under "menus", the key onCreate reads.
     * A fragment made with the bare constructor has no arguments and fails in onCreate.
     */
    public static Shop_map_Fragment create(ShopDetailData shopDetailData) {
        Shop_map_Fragment fragment = new Shop_map_Fragment();
        Bundle args = new Bundle();
        args.putSerializable("menus", shopDetailData);
        fragment.setArguments(args);
        return fragment;
    }

    public Shop_map_Fragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        shopDetailData = (ShopDetailData) getArguments().getSerializable("menus");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View view = inflater.inflate(R.layout.shop_map_fragment, container, false);

        final View btn_search_load = view.findViewById(R.id.btn_search_road);

        btn_search_load.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The coordinate strings go to the route screen as they are, without parsing.
                onStartActivitySearchRoad(shopDetailData.shopDetailDataConvert.s_latitude,shopDetailData.shopDetailDataConvert.s_longitude, shopDetailData.shopDetailDataConvert.s_name);
            }
        });

        // parseDouble throws if a coordinate string is not a number, so malformed shop data stops
        // the view from being built.
        lat = Double.parseDouble(shopDetailData.shopDetailDataConvert.s_latitude);
        lng = Double.parseDouble(shopDetailData.shopDetailDataConvert.s_longitude);

        FragmentManager fragmentManager = getChildFragmentManager();
        SupportMapFragment mapFragment = (SupportMapFragment) fragmentManager.findFragmentById(R.id.map);
        // The child map fragment is added only when no map fragment exists yet. The map is
        // requested either way, since a view made again gets a new map.
        if (mapFragment == null) {
            mapFragment = new SupportMapFragment();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.add(R.id.map, mapFragment, "mapFragment");
            fragmentTransaction.commit();
            // Runs the add at once so the map fragment is attached before the map is requested
            // below.
            fragmentManager.executePendingTransactions();
        }
        mapFragment.getMapAsync(this);

        TextView add_tv = (TextView) view.findViewById(R.id.address);
        // The street address and the detail address are joined with one space. A null part shows
        // as "null".
        add_tv.setText(shopDetailData.shopDetailDataConvert.s_address + " " + shopDetailData.shopDetailDataConvert.s_detail_address);

        return view;
    }

    //길찾기 액티비티 가자!
    public void onStartActivitySearchRoad(String lat_l,String lnt_l , String name_l){
        Intent intent = new Intent(getContext(), Shop_SearchRoad_Activity.class);
        intent.putExtra("shopName",name_l);
        intent.putExtra("lat",lat_l);
        intent.putExtra("lnt",lnt_l);
        startActivity(intent);
    }

    public void setTextView(View view, int resId, String str) {
        TextView textView = (TextView) view.findViewById(resId);
        textView.setText(str);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mGoogleMap = googleMap;
        setLocation(lat, lng);

    }

    private void setLocation(double lat, double lng) {
        // Jumps to the shop at zoom level 17 without animation, then drops the pin at the same
        // point.
        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lng), 17);
        mGoogleMap.moveCamera(cameraUpdate);
        addMarker(new LatLng(lat, lng));
    }

    private void addMarker(LatLng latLng) {
        BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(R.drawable.map_pin);
        MarkerOptions marker = new MarkerOptions();
        marker.icon(icon);
        marker.position(latLng);

        mGoogleMap.addMarker(marker);
    }

}
