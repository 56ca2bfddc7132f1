/*
 * Builds a shop's menu tab from menuArray. The same list fills two views: a horizontal strip of
 * BestMenu cards and a vertical list of Menu rows. create() stores ShopDetailData in the arguments
 * bundle, onCreate restores it, and onCreateView calls setLayouts, which looks up both containers
 * before filling them. Each card loads its picture with Glide, and tapping it opens
 * ShowBestMenuActivity with the picture's URL.
 */
package belmetra.searchtime.activity.shop.detail;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import belmetra.searchtime.R;
import belmetra.searchtime.activity.base.BaseFragment;
import belmetra.searchtime.data.etc.ShopDetailData;
import belmetra.searchtime.util.NetworkUtil;

public class Shop_Menu_Fragment extends BaseFragment {
    public ShopDetailData shopDetailData;
    public LinearLayout bestMenuScroll;
    public LinearLayout menuLayout;

    public static Shop_Menu_Fragment create(ShopDetailData shopDetaildata) {
        Shop_Menu_Fragment f = new Shop_Menu_Fragment();
        Bundle args = new Bundle();
        args.putSerializable("shopDetailData", shopDetaildata);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        shopDetailData = (ShopDetailData) getArguments().getSerializable("shopDetailData");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.shop_menu_fragment, container, false);
        setLayouts(v);
        return v;
    }

    public void setLayouts(View v) {

        bestMenuScroll = (LinearLayout) v.findViewById(R.id.best_menu_scroll_layout);
        menuLayout = (LinearLayout) v.findViewById(R.id.menu_layout);

        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

        initBestMenu(shopDetailData.shopDetailDataConvert.menuArray, v);
        initMenu(shopDetailData.shopDetailDataConvert.menuArray, v);

    }

    private void initBestMenu(ArrayList<ShopDetailDataConvert.Menu> menuArray, View v) {
        // An empty menu hides the whole HorizontalScrollView, not just the inner strip layout.
        if (menuArray.size() == 0) {
            HorizontalScrollView layout = (HorizontalScrollView) v.findViewById(R.id.best_menu_scroll);
            layout.setVisibility(View.GONE);
        } else {
            for (int i = 0; i < menuArray.size(); i++) {
                BestMenu menu = new BestMenu(getActivity(), menuArray.get(i));
                bestMenuScroll.addView(menu);
            }
        }

    }

    private void initMenu(ArrayList<ShopDetailDataConvert.Menu> menuArray, View v) {
        // An empty menu hides the list container as well, so neither section leaves blank space.
        if (menuArray.size() == 0) {
            menuLayout.setVisibility(View.GONE);
        } else {
            for (int i = 0; i < menuArray.size(); i++) {
                Menu menu = new Menu(getActivity(), menuArray.get(i).title, menuArray.get(i).message);
                menuLayout.addView(menu);
            }
        }

    }

    /**
     * A tappable card showing a menu item's image, title and image_message text; it keeps the
     * Context so the click can start an activity.
     */
    public class BestMenu extends RelativeLayout {
        CardView cardView;
        ImageView imageView1;
        TextView title;
        TextView money;
        Context context;

        public BestMenu(Context context, ShopDetailDataConvert.Menu menu) {
            super(context);
            this.context = context;

            LayoutInflater.from(context).inflate(R.layout.shop_menu_griditem, this, true);

            cardView = (CardView) findViewById(R.id.cardView);
            imageView1 = (ImageView) findViewById(R.id.imageView1);
            title = (TextView) findViewById(R.id.textView2);
            money = (TextView) findViewById(R.id.textView3);
            // The image URL is a fixed image path plus the item's image file name; it is final so
            // the click listener can capture it.
            final String imageUrl = "https://shop-images.example:444/catalog/image/menu/"+menu.image;

            // Glide loads the URL after NetworkUtil.rewriteUrl, while the click passes the URL
            // before rewriting.
            Glide.with(context).load(NetworkUtil.rewriteUrl(imageUrl)).into(imageView1);
            title.setText(menu.title);
            money.setText(menu.image_message);

            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    start(imageUrl);
                }
            });

        }

        public void start(String imageUrl) {
            Intent intent = new Intent(context, ShowBestMenuActivity.class);
            // The full image URL travels under the key "host".
            intent.putExtra("host", imageUrl);
            context.startActivity(intent);
        }

    }

    /**
     * A titled block whose message text is shown one line per TextView.
     */
    public class Menu extends LinearLayout {

        public Menu(Context context, String title, String message) {
            super(context);

            LayoutInflater.from(context).inflate(R.layout.shop_menu_listitem, this, true);

            LinearLayout layout = (LinearLayout) findViewById(R.id.layout1);
            TextView title_tv = (TextView) findViewById(R.id.textView1);
            title_tv.setText(title);

            // Clears any children that the inflated layout1 already holds before adding the
            // message lines.
            layout.removeAllViews();

            // Each newline in message starts a new line. For example, "Coffee 3000\nTea 2500"
            // gives two single-line, centred, end-ellipsized rows.
            String[] array = message.split("\n");

            for (int j = 0; j < array.length; j++) {
                TextView txt = new TextView(context);
                txt.setText(array[j]);
                txt.setSingleLine();
                txt.setEllipsize(TextUtils.TruncateAt.END);
                txt.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                LayoutParams lparams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                txt.setLayoutParams(lparams);

                // A monospace face gives every character the same width.
                Typeface typeface = Typeface.MONOSPACE;   // 글씨체 변경

                txt.setTypeface(typeface);
                layout.addView(txt);
            }
        }
    }
}
