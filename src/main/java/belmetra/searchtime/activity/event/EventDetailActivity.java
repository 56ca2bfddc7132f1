/*
 * Shows a web page in a WebView for the URL passed in the launching Intent's "url" extra. onCreate
 * turns on JavaScript and zoom, sets the scroll bar style, then loads the URL. The inner client
 * keeps link navigation inside the same WebView and hands SSL errors to SslAlertDialog along with
 * the handler that decides whether loading goes on.
 */
package belmetra.searchtime.activity.event;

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

public class EventDetailActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.event_detail_activity);

        // getStringExtra gives null when the caller set no "url" extra; Event_Activity's rows set
        // it from each event's url field.
        String url = getIntent().getStringExtra("url");
        WebView myWebView = (WebView) findViewById(R.id.notice_wb);
        myWebView.getSettings().setJavaScriptEnabled(true);

        myWebView.setWebViewClient(new WebViewClientClass());

        myWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);

        WebSettings set = myWebView.getSettings();
        set.setBuiltInZoomControls(true);
        set.setSupportZoom(true);

        myWebView.loadUrl(url);
    }


    public void onBackEvent(View v) {
        finish();
    }

    private class WebViewClientClass extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading the URL here and returning true keeps every followed link in this WebView
            // instead of handing it to another app.
            view.loadUrl(url);
            Log.e("", "shouldOverrideUrlLoading : " + url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            Log.e("", "onPageFinished : " + url);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Neither proceed nor cancel is called in this method; the handler goes to the dialog
            // together with this activity as its context.
            new SslAlertDialog(handler, EventDetailActivity.this).show();
        }
    }
}
