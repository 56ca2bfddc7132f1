/*
 * Shows a shop's info tab as a striped list of title/content rows. create() puts the
 * ShopDetailData into the arguments bundle, onCreate reads it back, and onCreateView inflates one
 * DetailItem per entry of infoArray into the shop_info_detail container.
 */
package belmetra.searchtime.activity.shop.detail;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import belmetra.searchtime.R;
import belmetra.searchtime.activity.base.BaseFragment;
import belmetra.searchtime.data.etc.ShopDetailData;

public class Shop_Info_Fragment extends BaseFragment {
    private ShopDetailData shopDetailData;

    public static Shop_Info_Fragment create(ShopDetailData shopDetaildata) {
        Shop_Info_Fragment f = new Shop_Info_Fragment();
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
        View v = inflater.inflate(R.layout.shop_info_fragment, container, false);

        ArrayList<ShopDetailDataConvert.Info> array = shopDetailData.shopDetailDataConvert.infoArray;

        // A null infoArray leaves the container empty rather than failing.
        if (array != null) {
            LinearLayout layout = (LinearLayout) v.findViewById(R.id.shop_info_detail);

            for (int i = 0; i < array.size(); i++) {
                layout.addView(new DetailItem(getActivity(), array.get(i).title, array.get(i).message, i));
            }
        }

        return v;
    }

    /**
     * A single row that inflates shop_info_detail_item into itself; i is the row's index in the
     * list.
     */
    private class DetailItem extends LinearLayout {
        public DetailItem(Context context, String title, String contents, int i) {
            super(context);
            LayoutInflater.from(context).inflate(R.layout.shop_info_detail_item, this, true);

            TextView title_tv = (TextView) findViewById(R.id.item_title);
            TextView contents_tv = (TextView) findViewById(R.id.item_contents);

            title_tv.setText(title);
            contents_tv.setText(contents);
            // Even rows (0, 2, 4, …) get the textColor5 background, so rows alternate in colour.
            if (i % 2 == 0) {
                setBackgroundResource(R.color.textColor5);
            }

        }

    }
}
