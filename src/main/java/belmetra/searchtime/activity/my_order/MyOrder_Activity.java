/*
 * Hosts the order screen: a title, a TabLayout and a ViewPager whose single page is a
 * Finished_Order_Fragment. The pager adapter is built in onResume instead of onCreate, so each
 * resume installs a new adapter that asks getItem for a new fragment. The detail screen opened
 * from a row is started through this activity with request code 5000, so its result arrives at
 * onActivityResult here.
 */
package belmetra.searchtime.activity.my_order;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import belmetra.searchtime.R;
import belmetra.searchtime.activity.base.BaseActivity;
import belmetra.searchtime.util.ActivityResultEvent;
import belmetra.searchtime.util.CDialog;
import belmetra.searchtime.util.RbPreference;

public class MyOrder_Activity extends BaseActivity {
    private CDialog cDialog = new CDialog();
    private ViewPager viewPager;
    private PagerAdapter adapter = null;
    public TabLayout tabLayout;
    private RbPreference pre;
    private TextView title_tv;
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.myorder_activity);
        pre = new RbPreference(getApplicationContext());

        viewPager = (ViewPager) findViewById(R.id.pager);
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        title_tv = (TextView) findViewById(R.id.title_tv);
        // The title uses the same finished-orders string as the only tab title.
        title_tv.setText(getResources().getString(R.string.my_order_finish));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        new ActivityResultEvent(requestCode, resultCode, data);
    }

    public void onBackEvent(View v) {
        finish();
    }

    @Override protected void onResume() {
        super.onResume();

        // A new adapter holds no saved fragments, so the pager calls getItem again for position 0.
        adapter = new PagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
    }

    public class PagerAdapter extends FragmentStatePagerAdapter {
        /**
         * One title, so getCount returns 1 and the pager has a single page at position 0.
         */
        private final String[] TITLES = { getResources().getString(R.string.my_order_finish)};

        public PagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override public CharSequence getPageTitle(int position) {
            return TITLES[position];
        }

        @Override public int getCount() {
            return TITLES.length;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            super.destroyItem(container, position, object);
        }


        @Override public Fragment getItem(int position) {
            return Finished_Order_Fragment.create(position);
        }

        @Override public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager drop and recreate its fragment whenever the adapter
            // reports a data change.
            return POSITION_NONE;
        }

    }

}
