/*
 * Shows a swipeable tutorial of drawable pages with a row of dot indicators, then closes back into
 * the app. onCreate connects the ViewPager to the inner adapter, builds one dot per image, and
 * only then registers a page listener that moves the highlighted dot, because that listener
 * indexes into the dots array. Both the close button and the back key go through FinishEvent. When
 * the "first" intent extra marks a first run, FinishEvent stores FIRST_JOIN as false and opens
 * NewMainActivity before finishing.
 */
package belmetra.searchtime.activity.tutorial;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import belmetra.searchtime.R;
import belmetra.searchtime.activity.base.BaseActivity;
import belmetra.searchtime.activity.main.new_main.NewMainActivity;
import belmetra.searchtime.util.RbPreference;

public class TutorialAvtivity extends BaseActivity {
    private LinearLayout pager_indicator;

    /**
     * The page count and the dot count both come from this array's length, so adding a drawable
     * here adds both a page and a dot.
     */
    private int[] tutorialImages = {
            R.drawable.t_01,
            R.drawable.t_02,
            R.drawable.t_03,
            R.drawable.t_04,
            R.drawable.t_05,
            R.drawable.t_06
    };

    private ViewPager intro_images;
    private ImageView[] dots;
    private RbPreference pre;
    private boolean isFirst = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView; Android throws if the window
        // content has already been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.tutorial_activity);
        intro_images = (ViewPager)findViewById(R.id.pager_introduction);
        pager_indicator = (LinearLayout)findViewById(R.id.viewPagerCountDots);
        ViewAdapter adapter = new ViewAdapter(this, tutorialImages);
        intro_images.setAdapter(adapter);
        // Builds the dots before the listener below is attached, since onPageSelected indexes into
        // dots.
        setUiPageViewController();
        String first = getIntent().getStringExtra("first");

        // Only the exact extra value "first" turns on first-run handling; a missing extra leaves
        // isFirst false, so closing just finishes.
        if (first != null && first.equals("first")) {
            isFirst = true;
        }

        intro_images.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Resets every dot, then highlights the selected one; swiping to the third page
                // leaves dots 0, 1, 3, 4 and 5 unselected and dot 2 selected.
                for (int i = 0; i <tutorialImages.length; i++) {
                    dots[i].setImageDrawable(getResources().getDrawable(R.drawable.nonselecteditem_dot));
                }
                dots[position].setImageDrawable(getResources().getDrawable(R.drawable.selecteditem_dot));
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    public void onCloseTutorialEvent(View v) {
        FinishEvent();
    }

    @Override
    public void onBackPressed() {
        FinishEvent();
    }

    private void FinishEvent() {
        // Only on a first run is FIRST_JOIN cleared and the main screen started; otherwise
        // finishing returns to whatever activity opened the tutorial.
        if (isFirst == true) {
            pre = new RbPreference(getApplicationContext());
            pre.put("FIRST_JOIN", false);
            startActivity(new Intent(this, NewMainActivity.class));
        }
        finish();
    }

    private void setUiPageViewController() {
        int dotsCount = tutorialImages.length;
        dots = new ImageView[dotsCount];

        for (int i = 0; i < dotsCount; i++) {
            dots[i] = new ImageView(this);
            dots[i].setImageDrawable(getResources().getDrawable(R.drawable.nonselecteditem_dot));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            // Margins are raw pixels: six on the left, right and bottom, none on top.
            params.setMargins(6, 0, 6, 6);
            pager_indicator.addView(dots[i], params);
        }
        // The first page appears on start without a page-selected callback, so dot 0 is
        // highlighted here by hand.
        dots[0].setImageDrawable(getResources().getDrawable(R.drawable.selecteditem_dot));
    }

    /**
     * Pager adapter that inflates one page layout per image and has Glide load that drawable into
     * it.
     */
    class ViewAdapter extends PagerAdapter {
        int[] imagesID;
        private Context mContext;

        public ViewAdapter(Context context, int[] imagesID) {
            mContext = context;
            this.imagesID = imagesID;
        }

        @Override
        public int getCount() {
            return imagesID.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // instantiateItem returns the page view itself as the key object, so an identity
            // comparison is enough.
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            // Inflated with attachToRoot false and then added to the container below, so the view
            // is attached exactly once.
            View viewLayout = inflater.inflate(R.layout.tutorial_pager_item, container, false);
            ImageView img = (ImageView) viewLayout.findViewById(R.id.img_pager_item);

            Glide.with(mContext)
                    .load(imagesID[position])
                    .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL))
                    .into(img);

            container.addView(viewLayout);
            return viewLayout;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The cast assumes that the root of tutorial_pager_item is a LinearLayout.
            container.removeView((LinearLayout) object);
        }
    }
}
