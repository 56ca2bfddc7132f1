/*
 * Runs a payment page inside a WebView and then builds the order request. onCreate copies the
 * order fields from the launching intent, builds a service-call URL from the shop id, method,
 * amount and product name, and loads it. When that page loads, onPageLoaded asks the controller to
 * read the page's order_code element. onReceived then turns the returned text into JSON holding
 * the service, success and close-or-fail URLs plus the order code, and loads the service URL.
 * Loading the success URL starts OrderRequestAsyncTask, which opens Payment_finish on a "200"
 * code; loading the close-or-fail URL closes the screen.
 */
package belmetra.searchtime.activity.shop.payment;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import java.net.URISyntaxException;

import org.json.JSONObject;

import belmetra.searchtime.R;
import belmetra.searchtime.activity.base.ApplicationBase;
import belmetra.searchtime.activity.base.BaseActivity;
import belmetra.searchtime.data.mem.OrderRequestData;
import belmetra.searchtime.data.shop.ShopData;
import belmetra.searchtime.support.network.IWebViewController;
import belmetra.searchtime.util.CDialog;
import belmetra.searchtime.util.CommonUtil;
import belmetra.searchtime.util.L;

public class Payment_WebView extends BaseActivity implements
        IWebViewController.OnPageListener {
    private CDialog cDialog = new CDialog();
    /**
     * Holds the running instance from onCreate until onDestroy sets it back to null.
     */
    public static Payment_WebView payment_webview;
    /**
     * mServiceUrl, mSuccessUrl, mCloseOrFailUrl and mOrderCode stay null until onReceived parses
     * the service-call page; onPageLoaded matches loaded URLs against them by exact equality.
     */
    private String mServiceUrl;    // 서비스 실행 URL
    private String mSuccessUrl;    // 안드로이드에서 결제 완료 후 표시 URL
    private String mCloseOrFailUrl; // 결제창 종료 혹은 실패하여 창을 닫을 때 표시할 URL
    private String mOrderCode;     // 생성된 주문번호를 담을 변수
    private String mServiceCallUrl; // 다우페이 서비스 호출 URL

    private IWebViewController mWebViewController;

    WebView paymentWv;
    RelativeLayout cancle_bt;

    String shop_id;     //가맹점 ID
    String method;      //결제수단
    String amount;		//결제금액
    String prod_name;	//제품명
    String user_id;     //회원 ID
    /**
     * Most of these order fields are passed unchanged into the OrderRequestData built once the
     * success URL loads.
     */
    String order_list;
    String order_money;
    String takeout_val;
    
    
    String visitor_num;
    String request_text; //주문 요청사항
    String discount_money; // 할인금액
    String extra_money; // 기타금액
    String instore;
    String image;
    String order_time;
    String order_category; //대분류 업종
    
    private ShopData s_data;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.web_view);//웹

        s_data = (ShopData) getIntent().getSerializableExtra("s_data");

        paymentWv = (WebView) findViewById(R.id.paymentWv);
        cancle_bt = (RelativeLayout) findViewById(R.id.cancle_bt);

        WebSettings wSettings = paymentWv.getSettings();
        // JavaScript must be on because the order code is read by running a script in the loaded
        // page.
        wSettings.setJavaScriptEnabled(true);

        mWebViewController = new WebViewControllerController(paymentWv);
        mWebViewController
                .setOnPageListener(this);



        Intent intent = getIntent();
        payment_webview = this;
        shop_id=intent.getStringExtra("shop_id");			//가맹점 ID
        method=intent.getStringExtra("method");				//결제수단
        amount=intent.getStringExtra("amount");				//결제금액
        prod_name=intent.getStringExtra("prod_name");		//제품명

        user_id=intent.getStringExtra("user_id");
        order_list=intent.getStringExtra("order_list");
        order_money=intent.getStringExtra("order_money");
        instore=intent.getStringExtra("instore");
        takeout_val=intent.getStringExtra("takeout_val");
        image=intent.getStringExtra("image");
        order_time=intent.getStringExtra("order_time");
        order_category=intent.getStringExtra("order_category");
        visitor_num=intent.getStringExtra("visitor_num");
        discount_money=intent.getStringExtra("discount_money"); // 할인금액
        extra_money=intent.getStringExtra("extra_money"); // 기타금액
        request_text=intent.getStringExtra("request_text"); //주문 요청사항

        // Each value is percent-encoded, so a product name like "A&B" goes out as "A%26B" and
        // cannot split the query. The full string is kept because onPageLoaded and onReceived
        // recognise this page by exact equality.
        mServiceCallUrl = "https://payment.example/ext_api/daoupay/service_call.php?" + "shop_id=" + Uri.encode(shop_id) + "&method=" + Uri.encode(method) + "&amount=" + Uri.encode(amount) + "&prod_name=" + Uri.encode(prod_name);
        mWebViewController.load(mServiceCallUrl);

        cancle_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    @Override
    public boolean canLoad(String url) {
    	
    	L.e("url", "test : url : " + url);
    	
        if ( url.startsWith( "intent://" ) ) {
    	    try {
    	        // The browsable category limits the target to activities that accept links from a
    	        // browser, and clearing component and selector leaves resolution to the intent's
    	        // action, data and categories.
    	        Intent intent = Intent.parseUri( url, Intent.URI_INTENT_SCHEME );
    	        intent.addCategory( Intent.CATEGORY_BROWSABLE );
    	        intent.setComponent( null );
    	        intent.setSelector( null );
    	        // The package counts as installed when it has a launch intent; otherwise its store
    	        // details page opens.
    	        Intent existPackage = getPackageManager().getLaunchIntentForPackage( intent.getPackage() );
    	        if ( existPackage != null ) {
    	            startActivity( intent );
    	        } else {
    	            Intent marketIntent = new Intent( Intent.ACTION_VIEW );
    	            marketIntent.setData( Uri.parse( "market://details?id=" + intent.getPackage() ) );
    	            startActivity( marketIntent );
    	        }
    	        return true;
    	    } catch (Exception e) {
    	        e.printStackTrace();
    	        return false;
    	    }
        } else if(url.startsWith("payment://")) {
    	try {
    		Intent in;
    		in = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
    		if (in != null) {
    			in.setComponent(null);
    			in.setSelector(null);
    			startActivity(in);
    			finish();
    		}
    		return true;
    	} catch (URISyntaxException e) {
    		e.printStackTrace();
    		return true;
    	}
    }

    	// Each known scheme prefix maps to one package, and vguardstart and vguardend share a
    	// package. The hanaansim and ahnlabv3mobileplus prefixes have no separator, so any URL
    	// beginning with those letters matches.
    	String packageUrl = "";
        if (url.startsWith("shinhan-sr-ansimclick://")) {
            packageUrl = "com.shcard.smartpay";
        } else if (url.startsWith("mpocket.online.ansimclick://")) {
            packageUrl = "kr.co.samsungcard.mpocket";
        } else if (url.startsWith("hdcardappcardansimclick://")) {
            packageUrl = "com.hyundaicard.appcard";
        } else if (url.startsWith("droidxantivirusweb:")) {
            packageUrl = "net.nshc.droidxantivirus";
        } else if (url.startsWith("vguardstart://")) {
            packageUrl = "kr.co.shiftworks.vguardweb";
        } else if (url.startsWith("vguardend://")) {
            packageUrl = "kr.co.shiftworks.vguardweb";
        } else if (url.startsWith("hanaansim")) { //하나_통합결제_ISP
            packageUrl = "com.ilk.visa3d";
        } else if (url.startsWith("nhappcardansimclick://")) {
            packageUrl = "nh.smart.mobilecard";
        } else if (url.startsWith("ahnlabv3mobileplus")) {
            packageUrl = "com.ahnlab.v3mobileplus";
        } else if (url.startsWith("smartxpay-transfer://")) {
            packageUrl = "kr.co.uplus.ecredit";
        } else {
            return false;
        }

        // 앱 설치 여부를 판단하여 앱이 설치된 경우에는 Intent를 이용하여 실행하고,
        // 설치되지 않은 경우에는 Google Play Store를 이용하여 설치를 실행합니다.
        boolean existPackage = mWebViewController.isExistsApp(packageUrl);
        // The branches return different values: false after launching the installed app, true
        // after opening its store page.
        if (existPackage) {
            startActivity(getPackageManager().getLaunchIntentForPackage(
                    packageUrl));
            return false;
        } else {
            Uri uri = Uri.parse("market://details?id=" + packageUrl);
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
            return true;
        }
    }

    @Override
    public void onPageLoadStarted(String url) {

    }

    /**
     * Only the service-call branch can match before onReceived fills the other URLs, since until
     * then they are null and equals returns false.
     */
    @Override
    public void onPageLoaded(String url) {
        if (url.equals(mServiceCallUrl)) {
            // The page is expected to hold its JSON result in the element with id order_code; the
            // text comes back through onReceived.
            final String resultPath = "document.getElementById('order_code').innerHTML";
            mWebViewController.executeJavascript(resultPath);
        } else if (url.equals(mServiceUrl)) {

        } else if (url.equals(mSuccessUrl)) {
            //결제완료후 이벤트
            new OrderRequestAsyncTask().execute();
        } else if (url.equals(mCloseOrFailUrl)) {
            finish();
        }
    }

    private class WebViewControllerController extends IWebViewController {
        public WebViewControllerController(WebView view) {
            super(view);
        }

        @Override
        protected void onReceived(String url, String javascript, String result) {

            /*
             * 서비스 호출시 자바스크립트 실행 결과를 HTML로 결과 값이 오기때문에 히든필드에 담긴 JSON형태의 값을 추출하여
             * 필요한 정보를 저장한다.
             *
             */
            // 초기 service_call.php 호출시
            if (url.equals(mServiceCallUrl)) {
                // 자바스크립트가 실행됐는지 확인
                if (!javascript.contains("innerHTML")) {
                    return;
                }

                // 공백 제거
                result = result.replaceAll(" ", "");
                // \n 제거
                result = result.replaceAll("\\\\n", "");
                // 역슬래시 제거
                result = result.replaceAll("\\\\", "");
                // "&amp;"를 "&"로 변경
                result = result.replaceAll("&amp;", "&");
                // 앞뒤 따옴표 제거
                result = result
                        .substring(1, result.length() - 1);

                // The cleanup above assumes a quoted string of at least two characters. For
                // example, a result of "{\"order_code\": \"A1\"}" in quotes loses its spaces, then
                // its backslashes, then the outer quotes, leaving {"order_code":"A1"}. Spaces
                // inside values are removed too.
                JSONObject json = null;

                // A missing key leaves its field as it was, and a parse error is only logged, so
                // some fields can remain null.
                try {
                    json = new JSONObject(result);
                    if (json.has("url")) {
                        mServiceUrl = json.getString("url");
                    }
                    if (json.has("success_url")) {
                        mSuccessUrl = json.getString("success_url");
                        L.e("mSuccessUrl", "test : mSuccessUrl : " + mSuccessUrl);
                    }
                    if (json.has("close_or_fail_url")) {
                        mCloseOrFailUrl = json.getString("close_or_fail_url");
                    }
                    if (json.has("order_code")) {
                        mOrderCode = json.getString("order_code");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // url로 mServiceUrl 값 셋팅이 이뤄진 상태에서
                // mServiceUrl 페이지로 이동한다.
                if (mServiceUrl != null && mSuccessUrl != null
                        && mCloseOrFailUrl != null && mOrderCode != null) {
                    mWebViewController.load(mServiceUrl);
                }

            } else {
                return;
            }
        }

    }

    /**
     * Runs once the success URL loads and moves to Payment_finish when the response code is "200".
     */
    private class OrderRequestAsyncTask extends AsyncTask<Void, Void, Void> {
        private OrderRequestData orderRequestData = null;

        @Override
        protected void onPreExecute() {
            cDialog.showLoading(Payment_WebView.this);
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Constructed off the UI thread with the session key behind a "searchtime " prefix and
            // the order code taken from the service-call page.
            orderRequestData = new OrderRequestData("searchtime " + ApplicationBase.sessionkey, user_id, shop_id, order_list, order_money, extra_money, request_text, discount_money, instore, method, "1", image, order_time, mOrderCode, "1", visitor_num);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // Every path hides the loading dialog; a non-"200" code shows code and message, and an
            // exception shows its message.
            try {
                if (orderRequestData.meta.code.equals("200")) {
                    cDialog.hideLoading();
                    Intent intent = new Intent(getApplicationContext(), Payment_finish.class);
                    startActivity(intent);
                    finish();
                } else {
                    cDialog.hideLoading();
                    CommonUtil.showErrorPopup(Payment_WebView.this, orderRequestData.meta.code + " : " + orderRequestData.meta.msg);
                }
            } catch (Exception e) {
                cDialog.hideLoading();
                CommonUtil.showErrorPopup(Payment_WebView.this, e.getMessage());
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        payment_webview = null;
    }


}
