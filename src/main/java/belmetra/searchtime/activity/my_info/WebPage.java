/*
 * Hosts a WebView that posts a fixed form body to a remote verification page and waits for that
 * page to call back through a JavaScript bridge. onCreate looks up the views, then phoneValidate
 * enables JavaScript, installs the clients and the bridge object, and starts the POST. When the
 * page calls callMethodName, the value is handed to the main thread and compared with
 * ApplicationBase.email. On a match the activity finishes with result code 2; otherwise it
 * finishes with result code 1 and the value in the "auth_code" extra.
 */
package belmetra.searchtime.activity.my_info;

import android.content.Intent;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import belmetra.searchtime.R;
import belmetra.searchtime.activity.base.ApplicationBase;
import belmetra.searchtime.activity.kmc.SslAlertDialog;
import belmetra.searchtime.util.L;

public class WebPage extends AppCompatActivity {
    RelativeLayout cancle_bt;
    WebView phoneWv;
    /**
     * Created with the activity on the main thread, so runnables posted to it run on the UI
     * thread.
     */
    Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.phonewebview);
        // init must run before phoneValidate, which uses phoneWv.
        init();
        phoneValidate();
        cancle_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }
    private void init(){
        cancle_bt = (RelativeLayout)findViewById(R.id.cancle_bt);
        phoneWv =  (WebView)findViewById(R.id.phoneWv);
    }
    public void phoneValidate() {
        phoneWv.setVisibility(View.VISIBLE);
        // JavaScript has to be on for the page to reach the bridge object registered below.
        phoneWv.getSettings().setJavaScriptEnabled(true);
        phoneWv.setWebViewClient(new WebViewClientClass());
        // Returning the default result lets WebView show its own dialog for the page's alert()
        // calls.
        phoneWv.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }
        });
        // The page reaches this object as window.testInterfaceName; only methods marked
        // @JavascriptInterface are exposed to it.
        phoneWv.addJavascriptInterface(new JavascriptInterface(), "testInterfaceName");
        String postData = "&plusInfo=3";
        // postUrl sends the bytes as a form-encoded POST body, so the server receives plusInfo=3
        // after the leading "&".
        phoneWv.postUrl("https://service.example/ext_api/kmc/service_call.php", postData.getBytes());
    }

    public void onBackEvent(View v) {
        finish();
    }

    final class JavascriptInterface {
        @android.webkit.JavascriptInterface
        public void callMethodName(final String value) {
            // Bridge calls arrive on a WebView background thread, so setResult and finish are
            // posted to the main-thread handler.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Result codes 1 and 2 are custom values, distinct from RESULT_OK and
                    // RESULT_CANCELED, so a caller has to test for them directly; only code 1
                    // carries data.
                    if(value.equals(ApplicationBase.email)){
                        setResult(2);
                        finish();
                    }else {
                        Intent intent = new Intent();
                        intent.putExtra("auth_code", value);
                        setResult(1, intent);
                        finish();
                    }
                }
            });
        }
    }

    private class WebViewClientClass extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            L.e("shouldOverrideUrlLoading", "test : shouldOverrideUrlLoading : " + url);
            // Returning the default result lets the WebView load the URL itself.
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            L.e("shouldOverrideUrlLoading", "test : shouldOverrideUrlLoading : " + request.getUrl().getPath());
            return super.shouldOverrideUrlLoading(view, request);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            L.e("shouldOverrideUrlLoading", "test : onPageFinished : " + url);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // The load stays paused until the SslErrorHandler is told to proceed or cancel, and
            // that choice is left to SslAlertDialog.
            new SslAlertDialog(handler, WebPage.this).show();
        }
    }
}
