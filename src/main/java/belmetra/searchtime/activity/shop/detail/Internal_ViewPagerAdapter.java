/*
 * Supplies ViewPager pages that each show one image loaded with Glide. The constructor picks a
 * folder from chk, and each page's URL is the fixed prefix, that folder and the file name at that
 * position. Pages are inflated on demand, added to the container and removed again when the pager
 * drops them.
 */
package belmetra.searchtime.activity.shop.detail;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;

import belmetra.searchtime.R;
import belmetra.searchtime.util.NetworkUtil;

public class Internal_ViewPagerAdapter extends PagerAdapter {
    private Context mContext;
    private ArrayList<String> images = new ArrayList<>();
    private String type;

    // Constructor
    public Internal_ViewPagerAdapter(Context context, ArrayList<String> images, String chk) {
        mContext = context;
        this.images = images;
        // chk must not be null; "review" selects the review/ folder and any other value selects
        // shop_internal/.
        if(chk.equals("review")) {
            type = "review/";
        }else{
            type = "shop_internal/";
        }
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public boolean isViewFromObject(View v, Object obj) {
        // Pages are compared as the views returned by instantiateItem, so the page layout's root
        // must be a LinearLayout for the cast in destroyItem.
        return v == obj;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Inflated with attachToRoot false and added to the container explicitly below, so the
        // same view can be returned as the page key.
        View view = LayoutInflater.from(mContext).inflate(R.layout.internal_pager_item, container, false);

        // ImageView
        ImageView imageView = (ImageView) view.findViewById(R.id.img_pager_item);

        // For example, with chk "review" and the name a.jpg, the prefix is followed by
        // review/a.jpg.
        String url =  "https://images.example:444/service/image/" + type + images.get(position).toString();

        // DiskCacheStrategy.ALL keeps both the downloaded and the resized image on disk, so paging
        // back avoids a new download.
        Glide.with(mContext).load(NetworkUtil.rewriteUrl(url)).apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL)).into(imageView);

        container.addView(view);

        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the view that instantiateItem added and returned for this position.
        container.removeView((LinearLayout) object);
    }
}
