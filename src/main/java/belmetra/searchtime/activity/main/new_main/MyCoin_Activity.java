/*
 * Shows the user's coin balances and point total from values held in ApplicationBase, and links to
 * a separate cashback app. For non-adult users the coin list is removed and the sell button
 * hidden, which leaves only the points under a changed title. The wallet and buy buttons both go
 * through goCashBack. It launches that app when it has a launcher entry and opens its store page
 * otherwise, and the buy path adds a goSellCoin extra.
 */
package belmetra.searchtime.activity.main.new_main;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.List;

import belmetra.searchtime.R;
import belmetra.searchtime.activity.base.ApplicationBase;
import belmetra.searchtime.activity.base.BaseActivity;

public class MyCoin_Activity extends BaseActivity {

    public static final String HIBIT_URL = "https://www.hibitex.io/";

    /**
     * Store URI prefix; goCashBack appends the package name to it.
     */
    public static final String MARKET_ID = "market://details?id=";
    public static final String SEARCH_CASHBACK_PACKAGE = "com.belmetra.searchcashback";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.my_coin);

        TextView btcView = (TextView) findViewById(R.id.tv_my_icon_btc);
        TextView sscView = (TextView) findViewById(R.id.tv_my_icon_ssc);
        TextView ethView = (TextView) findViewById(R.id.tv_my_icon_eth);
        TextView pacView = (TextView) findViewById(R.id.tv_my_icon_pac);

        TextView point = (TextView) findViewById(R.id.tv_my_icon_point);

        // Groups the integer part in threes and keeps up to eight fraction digits without trailing
        // zeros, so 1234.5 is shown as 1,234.5.
        DecimalFormat decimalFormat = new DecimalFormat("###,###.########");

        // Each value must be a numeric string, because Double.valueOf throws NumberFormatException
        // otherwise.
        btcView.setText(decimalFormat.format(Double.valueOf(ApplicationBase.BTC_COIN)));
        sscView.setText(decimalFormat.format(Double.valueOf(ApplicationBase.SSC_COIN)));
        ethView.setText(decimalFormat.format(Double.valueOf(ApplicationBase.ETH_COIN)));
        pacView.setText(decimalFormat.format(Double.valueOf(ApplicationBase.PAC_COIN)));
        point.setText(decimalFormat.format(Double.valueOf(ApplicationBase.POINT)));

        if (!ApplicationBase.isAdult) {
            LinearLayout coinlayout = (LinearLayout)findViewById(R.id.coin_layout);
            coinlayout.setVisibility(View.GONE);

            FrameLayout btnlayout = (FrameLayout) findViewById(R.id.my_sell_coin);
            // INVISIBLE rather than GONE keeps the button's space in the layout.
            btnlayout.setVisibility(View.INVISIBLE);

            TextView title = (TextView) findViewById(R.id.title_tv);

            title.setText("My "+getResources().getString(R.string.point));
        }
    }

    /**
     * The View parameter fits the signature android:onClick needs and is not used.
     */
    public void onMyWalletEvent(View v) {
        goCashBack(false);
    }

    public void onBuyCoinEvent(View v) {
        goCashBack(true);
    }


    private void goCashBack(boolean buycoin) {
        // isCashBackInstalled scans only launcher activities, so the app counts as installed only if it
        // has a launcher entry.
        if (isCashBackInstalled()) {
            Intent intent = getPackageManager().getLaunchIntentForPackage(SEARCH_CASHBACK_PACKAGE);
            if (buycoin) {
                // Only the buy path sets this extra; the wallet path launches the app plainly.
                intent.putExtra("goSellCoin", "goSellCoin");
            }
            // Adds NEW_TASK so the other app opens in a task of its own.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else {
            // Relies on an installed app that handles market: URIs.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(MARKET_ID + SEARCH_CASHBACK_PACKAGE)));
        }
    }

    public boolean isCashBackInstalled() {
        boolean isExist = false;

        PackageManager pkgMgr = getPackageManager();
        List<ResolveInfo> mApps;
        Intent mIntent = new Intent(Intent.ACTION_MAIN, null);
        mIntent.addCategory(Intent.CATEGORY_LAUNCHER);

        // Lists the launcher activities the package manager returns.
        mApps = pkgMgr.queryIntentActivities(mIntent, 0);
        try {
            int cnt = mApps.size();
            for (int i = 0; i < cnt; i++) {
                // Only the exact package counts, the one getLaunchIntentForPackage is asked for.
                if (mApps.get(i).activityInfo.packageName.equals(SEARCH_CASHBACK_PACKAGE)) {
                    isExist = true;
                    break;
                }
            }
        } catch (Exception e) {
            // Any failure during the scan counts as not installed.
            isExist = false;
        }

        return isExist;
    }

    public void onBackEvent(View v) {
        onBackPressed();
    }
}
