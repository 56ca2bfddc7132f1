/*
 * Lists shops in tabs, one tab per subcategory of the category passed in "type_num". onCreate
 * takes the address, coordinates and title from the intent and copies the matching entries from
 * ApplicationBase.category_datas. It then builds a pager whose page count equals the number of
 * entries. The location button opens MapSelectActivity. When that screen returns a place, the
 * coordinates are replaced and a new adapter rebuilds every page while keeping the selected tab.
 */
package belmetra.searchtime.activity.shop.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

import belmetra.searchtime.R;
import belmetra.searchtime.activity.base.ApplicationBase;
import belmetra.searchtime.activity.base.BaseActivity;
import belmetra.searchtime.activity.main.Category_Data;
import belmetra.searchtime.activity.map.MapSelectActivity;
import belmetra.searchtime.util.LocationData;

public class Shop_Activity extends BaseActivity{

    private ViewPager viewPager;
    private TabLayout tabLayout;
    private TextView main_address_tv = null;
    private TextView title_tv;

    private int type_num = 0;
    private int page_num = 0;

    /**
     * Used when the intent has no "lat" or "lng" extra, and sent to the map screen as its starting
     * point.
     */
    private String lat = "37.5665350";
    private String lng = "126.9779690";

    private PagerAdapter adapter = null;
    private Shop_List_Fragment shop_list_fragment = null;

    /**
     * Holds the entries whose getC_id matches the incoming type_num, in their order in
     * ApplicationBase.category_datas. Tab position i shows entry i.
     */
    private ArrayList<Category_Data> category_datas = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shop_activity);
        Intent intent = getIntent();
        type_num = intent.getIntExtra("type_num", 0);

        viewPager = (ViewPager)findViewById(R.id.pager);
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        title_tv = (TextView)findViewById(R.id.title_tv);
        main_address_tv = (TextView) findViewById(R.id.main_address_tv);
        if(getIntent().getStringExtra("addr") != null)
            main_address_tv.setText(getIntent().getStringExtra("addr"));
        if(getIntent().getStringExtra("lat") != null)
            lat = getIntent().getStringExtra("lat");
        if(getIntent().getStringExtra("lng") != null)
            lng = getIntent().getStringExtra("lng");

        title_tv.setText(getIntent().getStringExtra("title"));

        int c_id = getIntent().getIntExtra("type_num",0);

        // For example, with three matching entries page_num becomes 3 and three tabs appear. With
        // none, the pager is empty.
        for(int i=0; i < ApplicationBase.category_datas.size(); i++){
            if(ApplicationBase.category_datas.get(i).getC_id() == c_id)
                category_datas.add(ApplicationBase.category_datas.get(i));
        }
        page_num = category_datas.size();

        shop_list_fragment = new Shop_List_Fragment();
        adapter = new PagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
    }

    public void onBackEvent(View view) {
        finish();
    }

    public void onGpsEvent(View view) {
        Intent intent = new Intent(getApplicationContext(), MapSelectActivity.class);
        intent.putExtra("lat", lat);
        intent.putExtra("lng", lng);
        // 1337 is the request code that onActivityResult checks to recognise this screen's result.
        startActivityForResult(intent, 1337);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1337) {
            if (resultCode == RESULT_OK) {
                // The result carries a LocationData under "LocationData". Its address and
                // coordinate strings replace the current ones.
                LocationData location = (LocationData) data.getSerializableExtra("LocationData");
                main_address_tv.setText(location.getAddress());
                lat = location.getL_latitude();
                lng = location.getL_longitude();

                // A new adapter rebuilds every page with the new coordinates. The selected tab is
                // saved first because setupWithViewPager recreates the tabs; with no tabs it is -1.
                shop_list_fragment = new Shop_List_Fragment();
                int tab_num = tabLayout.getSelectedTabPosition();
                adapter = new PagerAdapter(getSupportFragmentManager());
                viewPager.setAdapter(adapter);
                tabLayout.setupWithViewPager(viewPager);
                if (tab_num != -1)
                    tabLayout.getTabAt(tab_num).select();
            }
        }
    }

    public class PagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Fixed when the adapter is built, so a later change to page_num only affects adapters
         * made afterwards.
         */
        final int PAGE_COUNT = page_num;

        public PagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public int getItemPosition(Object object)
        {
            // Returning POSITION_NONE makes the pager treat every page as gone on a data change
            // and create it again.
            return POSITION_NONE;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return category_datas.get(position).getC_s_name();
        }

        @Override
        public int getCount() {
            return PAGE_COUNT;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            super.destroyItem(container, position, object);
        }

        @Override
        public Fragment getItem(int position) {
            // Each page gets the subcategory id at its position and the coordinates current when
            // the page is made. This is why onActivityResult builds a new adapter after changing
            // them.
            return shop_list_fragment.create(category_datas.get(position).getC_s_id(),lat,lng);
        }
    }
}
