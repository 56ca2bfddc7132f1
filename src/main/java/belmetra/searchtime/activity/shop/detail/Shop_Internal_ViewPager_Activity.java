package belmetra.searchtime.activity.shop.detail;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;

import java.util.ArrayList;

import belmetra.searchtime.R;
import belmetra.searchtime.activity.base.BaseActivity;
import belmetra.searchtime.util.ObjectUtils;

/**
 * Shows review photos full screen in a pager. The "image" extra holds the photo name (several
 * names may be joined with "|"), and "position" is the page to start on.
 */
public class Shop_Internal_ViewPager_Activity extends BaseActivity {
    private ViewPager viewPager;
    private Internal_ViewPagerAdapter mAdapter;
    private ArrayList<String> images = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must come before setContentView, or the window feature request throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.shop_internal_viewpager_activity);

        viewPager = (ViewPager) findViewById(R.id.internal_viewpager);

        Intent intent = getIntent();
        String image = intent.getStringExtra("image");
        int position = intent.getIntExtra("position", 0);

        if (!ObjectUtils.isEmpty(image)) {
            String[] array = image.split("\\|");
            for (int i = 0; i < array.length; i++) {
                images.add(array[i]);
            }
        }

        // "review" makes the adapter load from the review image folder.
        mAdapter = new Internal_ViewPagerAdapter(this, images, "review");
        viewPager.setAdapter(mAdapter);
        if (position >= 0 && position < images.size()) {
            viewPager.setCurrentItem(position);
        }
    }

    public void onBaskClickEvent(View view) {
        onBackPressed();
    }
}
