/*
 * Shows one shop's detail screen. It reads the ShopData passed in the intent, hides the bottom bar
 * for inactive or closed shops, and loads ShopDetailData on a background task. When that task
 * returns code "200", setShopDetailData builds a four-tab pager and a photo carousel with dot
 * indicators, then a second task sets the favorite icon. The favorite button runs a toggle task,
 * and the server's message decides the icon and toast. All three tasks share one loading dialog,
 * cDialog, and store their results in fields read later on the main thread.
 */
package belmetra.searchtime.activity.shop.detail;

import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import belmetra.searchtime.R;
import belmetra.searchtime.activity.base.ApplicationBase;
import belmetra.searchtime.activity.base.BaseActivity;
import belmetra.searchtime.activity.shop.payment.Custompayment;
import belmetra.searchtime.activity.shop.payment.Custompayment_Youth;
import belmetra.searchtime.data.etc.FavoriteShopCheckData;
import belmetra.searchtime.data.etc.FavoriteShopToggleData;
import belmetra.searchtime.data.etc.ShopDetailData;
import belmetra.searchtime.data.shop.ShopData;
import belmetra.searchtime.util.ActivityResultEvent;
import belmetra.searchtime.util.CDialog;
import belmetra.searchtime.util.CommonUtil;
import belmetra.searchtime.util.ObjectUtils;

public class Shop_Detail_Activity extends BaseActivity {

    private ShopDetailData shopDetailData = null;
    private ImageView[] dots;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private ViewPager intro_images;
    private Internal_ViewPagerAdapter mAdapter;
    private ArrayList<String> images = new ArrayList<>();
    private int position = 0;
    /**
     * Static, so it outlives this instance and keeps the id of the most recently opened shop
     * across activity instances.
     */
    public static String shopId = "";
    private TextView title_tv;
    private LinearLayout pager_indicator;
    private int dotsCount;
    private CDialog cDialog = new CDialog();
    private ImageButton favorite_ib = null;
    /**
     * Height of the tab pager from its first non-empty layout; 0 until captured, and the
     * page-scroll resize does nothing while it is 0.
     */
    private int mOriginalHeight;
    public String title;
    public String shop_id;
    private ShopData s_data;
    private LinearLayout bottomLayout;

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shop_detail_activity);
        s_data = (ShopData) getIntent().getSerializableExtra("s_data");

        // Copies the incoming shop id into the static shopId only when it differs from the one
        // already held.
        if(!shopId.equals(s_data.s_id))
            shopId = s_data.s_id;


        favorite_ib = (ImageButton) findViewById(R.id.favorite_ib);
        pager_indicator = (LinearLayout) findViewById(R.id.viewPagerCountDots);
        intro_images = (ViewPager) findViewById(R.id.pager_introduction);
        title = getIntent().getStringExtra("title");

        bottomLayout = (LinearLayout) findViewById(R.id.bottom_layout);

        // The bottom bar is hidden when either s_activation or s_is_opened is "0"; otherwise its
        // layout visibility is left unchanged.
        if (s_data.s_activation.equals("0")) {
            bottomLayout.setVisibility(View.GONE);
        } else if (s_data.s_is_opened.equals("0")) {
            bottomLayout.setVisibility(View.GONE);
        }

        new ShopDetailListAsyncTask(s_data.s_id).execute();
    }

    private class ShopDetailListAsyncTask extends AsyncTask<Void, Void, Void> {
        /**
         * Shop id captured at construction, so the request uses the id from when the task was
         * created.
         */
        private String shop_id = "";

        public ShopDetailListAsyncTask(String shop_id) {
            this.shop_id = shop_id;
        }

        @Override
        protected void onPreExecute() {
            cDialog.showLoading(Shop_Detail_Activity.this);
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // The credential string is the literal prefix "searchtime " plus the current session
            // key; the result is kept in the activity field for onPostExecute and the fragments.
            shopDetailData = new ShopDetailData("searchtime " + ApplicationBase.sessionkey, shop_id);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            try {
                // Only meta.code "200" counts as success; any other code shows "code : msg", and
                // any exception, such as missing meta, shows its message in the error popup.
                if (shopDetailData.meta.code.equals("200")) {
                    setShopDetailData();
                    // The favorite check starts only after the detail data has loaded and the
                    // pager has been built.
                    new FavoriteShopCheckAsyncTask().execute();
                    cDialog.hideLoading();
                } else {
                    cDialog.hideLoading();
                    CommonUtil.showErrorPopup(Shop_Detail_Activity.this, shopDetailData.meta.code+" : "+shopDetailData.meta.msg);
                }
            } catch (Exception e) {
                cDialog.hideLoading();
                CommonUtil.showErrorPopup(Shop_Detail_Activity.this, e.getMessage());
            }
        }
    }

    private class FavoriteShopCheckAsyncTask extends AsyncTask<Void, Void, Void> {
        private FavoriteShopCheckData favoriteShopCheckData = null;

        @Override
        protected void onPreExecute() {
            cDialog.showLoading(Shop_Detail_Activity.this);
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            favoriteShopCheckData = new FavoriteShopCheckData("searchtime " + ApplicationBase.sessionkey, ApplicationBase.u_id, s_data.s_id);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            try {
                if (favoriteShopCheckData.meta.code.equals("200")) {
                    // A message of "0" means the shop is not a favorite; any other value shows the
                    // "on" icon.
                    if (favoriteShopCheckData.meta.msg.equals("0")) {
                        favorite_ib.setImageDrawable(getResources().getDrawable(R.drawable.favorite_off));
                    } else {
                        favorite_ib.setImageDrawable(getResources().getDrawable(R.drawable.favorite_on));
                    }
                } else {
                    cDialog.hideLoading();
                    CommonUtil.showErrorPopup(Shop_Detail_Activity.this, favoriteShopCheckData.meta.code+" : "+favoriteShopCheckData.meta.msg);
                }
            } catch (Exception e) {
                cDialog.hideLoading();
                CommonUtil.showErrorPopup(Shop_Detail_Activity.this, e.getMessage());
            }
        }
    }

    private class FavoriteShopToggleAsyncTask extends AsyncTask<Void, Void, Void> {
        private FavoriteShopToggleData favoriteShopToggleData = null;

        @Override
        protected void onPreExecute() {
            cDialog.showLoading(Shop_Detail_Activity.this);
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Same credential form as the detail request, plus the user id and shop id; the server
            // decides whether this adds or removes the favorite.
            favoriteShopToggleData = new FavoriteShopToggleData("searchtime " + ApplicationBase.sessionkey, ApplicationBase.u_id, s_data.s_id);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            try {
                if (favoriteShopToggleData.meta.code.equals("200")) {
                    cDialog.hideLoading();
                    // The success message "favorite insert" means the shop was added; any other
                    // success message is treated as removal.
                    if (favoriteShopToggleData.meta.msg.equals("favorite insert")) {
                        favorite_ib.setImageDrawable(getResources().getDrawable(R.drawable.favorite_on));
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.shop_detail_favorite_on), Toast.LENGTH_SHORT).show();
                    } else {
                        favorite_ib.setImageDrawable(getResources().getDrawable(R.drawable.favorite_off));
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.shop_detail_favorite_off), Toast.LENGTH_SHORT).show();
                    }

                } else {
                    cDialog.hideLoading();
                    CommonUtil.showErrorPopup(Shop_Detail_Activity.this, favoriteShopToggleData.meta.code+" : "+favoriteShopToggleData.meta.msg);
                }
            } catch (Exception e) {
                cDialog.hideLoading();
                CommonUtil.showErrorPopup(Shop_Detail_Activity.this, e.getMessage());
            }
        }
    }

    /**
     * Adds one dot per photo page with 6 px side margins, then marks the dot at position, which is
     * 0, as selected. It is only called after mAdapter is set, so getCount is defined.
     */
    private void setUiPageViewController() {
        dotsCount = mAdapter.getCount();
        dots = new ImageView[dotsCount];
        for (int i = 0; i < dotsCount; i++) {
            dots[i] = new ImageView(this);
            dots[i].setImageDrawable(getResources().getDrawable(R.drawable.nonselecteditem_dot));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(6, 0, 6, 0);
            pager_indicator.addView(dots[i], params);
        }
        dots[position].setImageDrawable(getResources().getDrawable(R.drawable.selecteditem_dot));
    }


    /**
     * Opens the adult or youth payment screen according to ApplicationBase.isAdult, passing the
     * same s_data under "s_data".
     */
    public void onCostumPriceEvent(View v) {
        shop_id =  String.valueOf(s_data.s_id);
        Intent intent;
        if (ApplicationBase.isAdult == true) {
            intent = new Intent(getApplicationContext(), Custompayment.class);
        } else {
            intent = new Intent(getApplicationContext(), Custompayment_Youth.class);
        }

        intent.putExtra("s_data", s_data);
        startActivity(intent);
    }

    /**
     * 액티비티 결과를 받기 위한 메소드<br>
     * <font color="red">requestCode가 3일 때만 처리함.<br>
     * </font>
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Result 1 closes this screen. Result 0 opens the adult Custompayment screen regardless of
        // isAdult, then closes this one. Every requestCode 3 result, including other result codes,
        // also creates an ActivityResultEvent.
        if (requestCode == 3) {
            switch (resultCode) {
                case 1:
                    finish();
                    break;
                case 0: {
                    Intent intent;
                    intent = new Intent(getApplicationContext(), Custompayment.class);
                    intent.putExtra("s_data", s_data);
                    startActivity(intent);

                    finish();
                }

            }
            new ActivityResultEvent(requestCode, resultCode, data);
        }
    }

    public void onBackEvent(View v) {
        finish();
    }

    public void onFavoriteEvent(View v) {
        new FavoriteShopToggleAsyncTask().execute();
    }

    public void setShopDetailData() {
        viewPager = (ViewPager) findViewById(R.id.pager);
        // Resizes the tab pager while swiping: when page 1 (info) is the left page, the height
        // becomes 333 dp, for example 999 px at density 3.0. Any other page restores
        // mOriginalHeight.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Update container height based on current page item.
                if (mOriginalHeight > 0) {
                    ViewPager container = viewPager;
                    ViewGroup.LayoutParams lp = container.getLayoutParams();
                    if (position != 1) {
                        lp.height = mOriginalHeight;
                    } else {
                        // Uses the system display density rather than the activity's resources.
                        float density = Resources.getSystem().getDisplayMetrics().density;
                        lp.height = (int) (333.0f * density);
                    }
                    container.setLayoutParams(lp);
                }
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Records the pager's height once: an all-zero layout is skipped, and after the first real
        // height later layouts are ignored, so resizing by the scroll listener never overwrites
        // it.
        viewPager.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (left == 0 && top == 0 && right == 0 && bottom == 0) {
                    return;
                }
                if (mOriginalHeight > 0) {
                    return;
                }
                mOriginalHeight = bottom - top;
            }

        });

        tabLayout = (TabLayout) findViewById(R.id.tabs);
        ViewGroup.MarginLayoutParams margin = (ViewGroup.MarginLayoutParams) tabLayout.getLayoutParams();
        // Converts 30 dp to pixels for both side margins of the tabs, for example 60 px at density
        // 2.0.
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30.0f, getResources().getDisplayMetrics());
        margin.setMargins(px, 0, px, 0);

        title_tv = (TextView) findViewById(R.id.title_tv);
        title_tv.setText(title);

        PagerAdapter adapter = new PagerAdapter(getSupportFragmentManager());
        // With four pages, a limit of 3 keeps every tab's fragment alive next to the current one.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);

        // This local list shadows the images field; the carousel only receives this one.
        ArrayList<String> images = new ArrayList<>();

        String s_internal_photos = shopDetailData.shopDetailDataConvert.s_internal_photos;

        if (!ObjectUtils.isEmpty(s_internal_photos)) {
            // The photo list is pipe-separated; the pipe is escaped because split takes a regex,
            // where a bare | is alternation. For example, "a.jpg|b.jpg" gives two pages.
            String[] array = s_internal_photos.split("\\|");

            for (int j = 0; j < array.length; j++) {
                images.add(array[j]);
            }

            mAdapter = new Internal_ViewPagerAdapter(this, images, "");
            intro_images.setAdapter(mAdapter);
            intro_images.setCurrentItem(position);
            setUiPageViewController();
        } else {
            // With no photos the carousel is hidden and no dots are created.
            intro_images.setVisibility(View.GONE);
        }

        intro_images.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Resets every dot to unselected, then highlights only the dot at the newly
                // selected index.
                for (int i = 0; i < dotsCount; i++) {
                    dots[i].setImageDrawable(getResources().getDrawable(R.drawable.nonselecteditem_dot));
                }
                dots[position].setImageDrawable(getResources().getDrawable(R.drawable.selecteditem_dot));
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    public class PagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Tab titles in the same order that getItem builds fragments (0 menu, 1 info, 2 review, 3
         * location); getCount follows this array's length.
         */
        private final String[] TITLES = {getResources().getString(R.string.menu), getResources().getString(R.string.info), getResources().getString(R.string.review), getResources().getString(R.string.location)};

        public PagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return TITLES[position];
        }

        @Override
        public int getCount() {
            return TITLES.length;
        }

        @Override
        public void destroyItem(View collection, int position, Object o) {
            super.destroyItem(collection, position, o);
        }

        @Override
        public Fragment getItem(int position) {
            // Every tab gets the loaded shopDetailData, and the review tab also gets s_data; any
            // position past 2 gets the map fragment.
            if (position == 0)
                    return Shop_Menu_Fragment.create(shopDetailData);
            else if (position == 1)
                    return Shop_Info_Fragment.create(shopDetailData);
            else if (position == 2)
                    return Shop_Review_Fragment.create(shopDetailData, s_data);
            else
                    return Shop_map_Fragment.create(shopDetailData);

        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager drop and rebuild its fragments whenever the adapter
            // reports a data change.
            return POSITION_NONE;
        }

    }

}
