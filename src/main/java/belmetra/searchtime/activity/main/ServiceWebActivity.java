/*
 * Shows a titled WebView that loads the "url" extra. The first request carries a SECURITY-SESSION
 * header built from the static session key, with JavaScript and zoom enabled. Link navigation
 * stays inside the view, and SSL errors are passed to SslAlertDialog together with the handler.
 */
package belmetra.searchtime.activity.main;

import android.net.http.SslError;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import belmetra.searchtime.R;
import belmetra.searchtime.activity.base.ApplicationBase;
import belmetra.searchtime.activity.base.BaseActivity;
import belmetra.searchtime.activity.kmc.SslAlertDialog;

public class ServiceWebActivity extends BaseActivity {


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.service_web_activity);

        TextView title_tv = (TextView)findViewById(R.id.title_tv);
        String title = getIntent().getStringExtra("title");
        String app_page_url = getIntent().getStringExtra("url");

        title_tv.setText(title);

        Map extraHeaders = new HashMap();
        // The value is "searchtime " plus ApplicationBase.sessionkey and is attached only to this
        // first loadUrl call. Pages loaded later through shouldOverrideUrlLoading go out without
        // it.
        extraHeaders.put("SECURITY-SESSION", "searchtime " + ApplicationBase.sessionkey);

        WebView webview = (WebView) findViewById(R.id.webview);
        webview.getSettings().setJavaScriptEnabled(true);

        webview.setWebViewClient(new ServiceWebActivity.WebViewClientClass());

        webview.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

        WebSettings set = webview.getSettings();
        set.setBuiltInZoomControls(true);
        set.setSupportZoom(true);

        webview.loadUrl(app_page_url, extraHeaders);		// 서버에    GET 방식으로 전송된다.

    }
    private class WebViewClientClass extends WebViewClient {



        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading the URL in the same view and returning true keeps links inside this WebView
            // instead of passing them to another app.
            view.loadUrl(url);
            Log.e("" ,"shouldOverrideUrlLoading : " + url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            Log.e("" ,"onPageFinished : " + url);
        }

        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
            // Whether the page proceeds or is cancelled is left to SslAlertDialog, which receives
            // the handler.
            SslAlertDialog sslDialog = new SslAlertDialog(handler, ServiceWebActivity.this);
            sslDialog.show();
        }
    }

    /**
     * Back button in the layout; closes the screen without touching the WebView history.
     */
    public void onBackEvent(View v) {
        finish();
    }

}
