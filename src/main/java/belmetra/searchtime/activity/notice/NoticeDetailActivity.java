/*
 * Shows one notice page in a WebView with JavaScript and zoom enabled, taking the address from the
 * "url" extra. Links followed inside the page load in the same WebView. SSL errors are passed,
 * with their handler, to SslAlertDialog.
 */
package belmetra.searchtime.activity.notice;

import android.content.Intent;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import belmetra.searchtime.R;
import belmetra.searchtime.activity.base.BaseActivity;
import belmetra.searchtime.activity.kmc.SslAlertDialog;

public class NoticeDetailActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notice_detail_activity);

        Intent intent = getIntent();
        // Set by NoticeActivity when a notice row is tapped.
        String url = intent.getStringExtra("url");

        WebView webView = (WebView)findViewById(R.id.notice_wb);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClientClass());
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

        // 줌 기능
        WebSettings webSettings = webView.getSettings();
        webSettings.setBuiltInZoomControls(true);
        webSettings.setSupportZoom(true);

        // URL 적용
        webView.loadUrl(url);

    }

    public void onBackEvent(View view) {
        finish();
    }

    private class WebViewClientClass extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // Loads the link itself and returns true, so navigation stays inside this WebView
            // instead of going to another app.
            view.loadUrl(url);
            Log.e("","shouldOverrideUrlLoading : "+ url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            Log.e("","onPageFinished : "+ url);

        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Hands the SslErrorHandler on, so SslAlertDialog decides whether the page load goes
            // on or stops.
            SslAlertDialog sslAlertDialog = new SslAlertDialog(handler, NoticeDetailActivity.this);
            sslAlertDialog.show();
        }

    }
}
