/*
 * Runs an identity verification web page in a WebView and returns its outcome to the calling
 * activity. The "mode" extra chooses a type code ("1", "2" or "3"), and the "value" extra is sent
 * along with it. When the page calls the JavaScript bridge with a JSON string, the call is posted
 * to the main thread. The key at meta.result.key is read, type and value are encrypted with
 * AesBaseCipher, and GetNiceDataTask runs. On code "200" the activity finishes with RESULT_OK and
 * the server's resultValue in the "value" extra; cancel and back finish with result code -10.
 */
package belmetra.searchtime.activity.kmc;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import org.json.JSONException;
import org.json.JSONObject;

import belmetra.searchtime.R;
import belmetra.searchtime.activity.base.ApplicationBase;
import belmetra.searchtime.activity.base.BaseActivity;
import belmetra.searchtime.data.mem.NiceCertifiedData;
import belmetra.searchtime.util.AesBaseCipher;
import belmetra.searchtime.util.CDialog;
import belmetra.searchtime.util.CommonUtil;

public class KMCWebViewAct extends BaseActivity {

    /**
     * Page loaded once in onCreate.
     */
    protected String m_aURLS = "https://identity.example:444/ext_api/nice/checkplus_main.php";
    private WebView phoneWv;
    private RelativeLayout cancle_bt;

    /**
     * Modes map to type codes: JOIN_MODE to "1", SEARCH_MODE to "2" and GET_DATA to "3".
     */
    public static final int JOIN_MODE = 0 ;
    public static final int SEARCH_MODE = 1;
    public static final int GET_DATA = 2;


    private String type;
    private String value;

    /**
     * Created with the activity on the main thread, so posting through it moves bridge calls off
     * the WebView's JavaScript thread.
     */
    private Handler handler = new Handler();
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.phonewebview);
        init();
        cancle_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishAct();
            }
        });

        Intent intent = getIntent();
        // With no "mode" extra the default is SEARCH_MODE, giving type "2".
        int mode = intent.getIntExtra("mode", SEARCH_MODE);

        phoneWv.getSettings().setJavaScriptEnabled(true);
        // May be null when the extra is absent; it is encrypted later as received.
        value = intent.getStringExtra("value");

        switch (mode) {
            case JOIN_MODE:
                type = "1";
                break;
            case SEARCH_MODE:
                type = "2";
                break;
            case GET_DATA:
                type = "3";
                break;
            default:
                // An unknown mode, for example 5, falls back to type "3", the same as GET_DATA.
                type = "3";
                break;
        }

        phoneWv.setWebViewClient(new SSLTolerentWebViewClient());
        phoneWv.setWebChromeClient(new WebChromeClient() {
            /**
             * alert 가 표시될 때 호출됨
             */
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }
        });

        // The page reaches the bridge as testInterfaceName.callMethodName(json); only methods
        // annotated with @JavascriptInterface are exposed.
        phoneWv.addJavascriptInterface(new JavascriptInterface(), "testInterfaceName");
        phoneWv.getSettings().setDomStorageEnabled(true);
        phoneWv.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // The cache is bypassed, so the page is fetched fresh on each load.
        phoneWv.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        phoneWv.getSettings().setLoadsImagesAutomatically(true);
        phoneWv.getSettings().setBuiltInZoomControls(true);
        phoneWv.getSettings().setSupportZoom(true);
        phoneWv.getSettings().setSupportMultipleWindows(true);
        phoneWv.getSettings().setLoadWithOverviewMode(true);
        phoneWv.getSettings().setUseWideViewPort(true);
        phoneWv.loadUrl(m_aURLS);


    }

    private void init() {
        cancle_bt = (RelativeLayout) findViewById(R.id.cancle_bt);
        phoneWv = (WebView) findViewById(R.id.phoneWv);

    }

    public void setCallbackResult(String data) {

        String result_key = "";
        try {

            JSONObject jsonObject = new JSONObject(data);

            // Expects JSON like {"meta":{"result":{"key":"k"}}}. If any level is missing, a
            // JSONException is only printed, no task starts and the activity stays open.
            result_key = jsonObject.getJSONObject("meta").getJSONObject("result").getString("key");

            // Type and value are encrypted before sending; the key is sent as received.
            GetNiceDataTask getNiceDataTask = new GetNiceDataTask(AesBaseCipher.AesBaseEncode(type),AesBaseCipher.AesBaseEncode(value),result_key);
            getNiceDataTask.execute();

        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    private void setData(String resultValue){

        Intent intent = new Intent();
        intent.putExtra("value", resultValue);
        // Returns the result and closes, so this runs only once per activity instance.
        setResult(RESULT_OK,intent);
        finish();

    }

    private class SSLTolerentWebViewClient extends WebViewClient {
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Calls the default handling, which cancels the load on a certificate error.
            super.onReceivedSslError(view, handler, error);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // Returning false lets the WebView load every navigation itself.
            return false;
        }
    }


    final class JavascriptInterface {

        @android.webkit.JavascriptInterface
        public void callMethodName(final String json) {
            // Bridge methods run on a WebView background thread, so the call is moved to the main
            // thread, where the task can be started and the UI touched.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    setCallbackResult(json);
                }
            });
        }
    }

    public void onBackEvent(View v){
        finishAct();
    }

    public void finishAct(){
        // -10 is neither RESULT_OK (-1) nor RESULT_CANCELED (0), so the caller can tell a user
        // cancel apart from both.
        setResult(-10);
        finish();
    }




    private class GetNiceDataTask extends AsyncTask<Void, Void, Void>{

        /**
         * Each task has its own loading dialog, separate from any other screen.
         */
        CDialog cDialog = new CDialog();
        String type;
        String value;
        String key;

        private NiceCertifiedData data = null;

        GetNiceDataTask(String type, String value, String key){
            this.type = type;
            this.value = value;
            this.key = key;

        }

        @Override
        protected void onPreExecute() {
            cDialog.showLoading(KMCWebViewAct.this);

            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {

            // The session key is passed without any prefix.
            data = new NiceCertifiedData(ApplicationBase.sessionkey, type, value, key);

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Hidden before the try, so the dialog closes even when reading data throws.
            cDialog.hideLoading();
            try{
                if(data.meta.code.equals("200")){
                    setData(data.resultValue);
                }else{
                    // On a non-200 code the activity stays open, so the user can retry or cancel.
                    CommonUtil.showErrorPopup(KMCWebViewAct.this , data.meta.code + " : " +data.meta.msg);
                }
            }catch (Exception e){
                CommonUtil.showErrorPopup(KMCWebViewAct.this , e.getMessage());
            }

        }
    }
}
