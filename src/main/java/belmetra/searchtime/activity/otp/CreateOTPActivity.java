/*
 * Sets up OTP for the account. It fetches a new code and a QR image from the server, lets the user
 * copy the code, then sends the code with the number the user typed to confirm it. onCreate starts
 * GetOTPDataAsyncTask; its 200 reply fills tv_otp_code and loads the QR image through Glide via
 * initOTP. onOkEvent sends tv_otp_code's current text and et_otp's text in SetOTPDataAsyncTask,
 * and a 200 reply opens a dialog whose only button closes the screen. Every non-200 reply or
 * exception shows an error popup and leaves the screen open.
 */
package belmetra.searchtime.activity.otp;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import belmetra.searchtime.R;
import belmetra.searchtime.activity.base.ApplicationBase;
import belmetra.searchtime.activity.base.BaseActivity;
import belmetra.searchtime.data.otp.GetOTPData;
import belmetra.searchtime.data.otp.SetOTPData;
import belmetra.searchtime.util.CDialog;
import belmetra.searchtime.util.CommonUtil;
import belmetra.searchtime.util.NetworkUtil;

public class CreateOTPActivity extends BaseActivity {

    public ImageView iv_otp_qr;
    public TextView tv_otp_code;
    public EditText et_otp;

    private CDialog cDialog = new CDialog();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_create_otp);
        iv_otp_qr = (ImageView) findViewById(R.id.iv_otp_qr);
        tv_otp_code = (TextView) findViewById(R.id.tv_otp_code);
        et_otp = (EditText) findViewById(R.id.et_otp);

        new GetOTPDataAsyncTask().execute();
    }

    /**
     * Copies whatever tv_otp_code shows, which stays empty until the fetch succeeds.
     */
    public void onCopyEvent(View view) {
        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);

        ClipData clip = ClipData.newPlainText("label", tv_otp_code.getText().toString());
        clipboard.setPrimaryClip(clip);
        Toast.makeText(this, getString(R.string.info_clipboard_copy), Toast.LENGTH_SHORT).show();
    }

    public void onCancleEvent(View view) {
        onBackPressed();
    }

    /**
     * Reads the code from the screen rather than from the earlier reply, so it sends whatever
     * initOTP last displayed.
     */
    public void onOkEvent(View view) {
        new SetOTPDataAsyncTask(tv_otp_code.getText().toString(), et_otp.getText().toString()).execute();

    }


    /**
     * The QR address goes through NetworkUtil.rewriteUrl before Glide loads it into iv_otp_qr.
     */
    public void initOTP(String code, String QRCodeUrl) {
        tv_otp_code.setText(code);
        Glide.with(CreateOTPActivity.this).load(NetworkUtil.rewriteUrl(QRCodeUrl)).into(iv_otp_qr);
    }

    /**
     * Not cancelable, so the OK button, which finishes the activity, is the only way out.
     */
    public void createPopup()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(CreateOTPActivity.this);
        builder.setMessage(getResources().getText(R.string.seccess_otp)).setCancelable(false);
        builder.setPositiveButton(CommonUtil.typeface(getResources().getText(R.string.ok)), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });

        AlertDialog alert = builder.create();
        alert.setTitle(CommonUtil.typeface(getResources().getText(R.string.notice)));
        alert.setIcon(R.mipmap.ic_launcher);
        alert.setCancelable(false);
        alert.show();
    }

    private class SetOTPDataAsyncTask extends AsyncTask<Void, Void, Void> {

        private SetOTPData setOTPData = null;

        public String code;
        public String number;

        public SetOTPDataAsyncTask(String code, String number) {
            this.code = code;
            this.number = number;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            cDialog.showLoading(CreateOTPActivity.this);
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Off the main thread, sends the session key with a fixed prefix, the displayed code
            // and the typed number.
            setOTPData = new SetOTPData("searchmining " + ApplicationBase.sessionkey, code, number);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            try {
                // The dialog is hidden before the reply is read, so it is gone whichever branch
                // runs.
                cDialog.hideLoading();
                if (setOTPData.meta.code.equals("200")) {
                    createPopup();
                } else {
                    CommonUtil.showErrorPopup(CreateOTPActivity.this, setOTPData.meta.code + " : " + setOTPData.meta.msg);
                }
            } catch (Exception e) {
                cDialog.hideLoading();
                CommonUtil.showErrorPopup(CreateOTPActivity.this, e.getMessage());
            }
        }

    }

    private class GetOTPDataAsyncTask extends AsyncTask<Void, Void, Void> {

        private GetOTPData getOTPData = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            cDialog.showLoading(CreateOTPActivity.this);
        }

        @Override
        protected Void doInBackground(Void... params) {
            getOTPData = new GetOTPData("searchmining " + ApplicationBase.sessionkey);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            try {
                cDialog.hideLoading();
                // Only 200 fills the screen. 202 and any other code show the code and message in
                // the same way.
                if (getOTPData.meta.code.equals("200")) {
                    initOTP(getOTPData.result.otpCode, getOTPData.result.qrImageURL);
                } else if (getOTPData.meta.code.equals("202")) {
                    CommonUtil.showErrorPopup(CreateOTPActivity.this, getOTPData.meta.code + " : " + getOTPData.meta.msg);
                } else {
                    CommonUtil.showErrorPopup(CreateOTPActivity.this, getOTPData.meta.code + " : " + getOTPData.meta.msg);
                }
            } catch (Exception e) {
                cDialog.hideLoading();
                CommonUtil.showErrorPopup(CreateOTPActivity.this, e.getMessage());
            }
        }

    }
}
