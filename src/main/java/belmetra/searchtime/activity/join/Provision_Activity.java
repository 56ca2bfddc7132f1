/*
 * Shows a page in a WebView, loading the address passed in the "url" intent extra, and closes when
 * the back handler is invoked.
 */
package belmetra.searchtime.activity.join;

import android.content.Intent;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import belmetra.searchtime.R;
import belmetra.searchtime.activity.base.BaseActivity;

public class Provision_Activity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.provision_activity);

        Intent intent = getIntent();
        // If the extra is missing, url is null and is passed to loadUrl as is.
        String url = intent.getStringExtra("url");

        WebView webView = (WebView)findViewById(R.id.webView);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // The default handling is kept, and it cancels the load on a certificate error.
                super.onReceivedSslError(view, handler, error);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            /**
             * alert 가 표시될 때 호출됨
             */
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }
        });

        WebSettings webSettings = webView.getSettings();
        // DOM storage is turned on, while JavaScript is left at the WebView default.
        webSettings.setDomStorageEnabled(true);
        webView.loadUrl(url);

    }
    public void onBackEvent(View v){
        // Closes without setting a result.
        finish();
    }
}
