/*
 * Shows the signed-in user's email, nickname and four wallet addresses from ApplicationBase, and
 * routes to the screens that change them. Wallet rows are hidden for non-adult users and the OTP
 * rows for a Korean locale. Password change first goes through PinNumberAct, and PIN change
 * through a KMCWebViewAct check. Both answers return to onActivityResult, keyed by the PW and PIN
 * request codes, which decides whether to open ChangePwActivity or ChangePinActivity. A nickname
 * change is confirmed in a dialog and sent by NickChangeAsyncTask, which updates
 * ApplicationBase.u_nick on success.
 */
package belmetra.searchtime.activity.my_info;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

import belmetra.searchtime.R;
import belmetra.searchtime.activity.base.ApplicationBase;
import belmetra.searchtime.activity.base.BaseActivity;
import belmetra.searchtime.activity.kmc.KMCWebViewAct;
import belmetra.searchtime.activity.otp.CheckOTPActivity;
import belmetra.searchtime.activity.otp.CreateOTPActivity;
import belmetra.searchtime.activity.shop.payment.PinNumberAct;
import belmetra.searchtime.data.mem.NickChangeData;
import belmetra.searchtime.util.AesBaseCipher;
import belmetra.searchtime.util.CDialog;
import belmetra.searchtime.util.CommonUtil;

public class MyInfo_Manage_Activity extends BaseActivity {
    /**
     * Request codes for startActivityForResult; onActivityResult uses them to tell the
     * PinNumberAct answer from the KMCWebViewAct one.
     */
    private final static int PW = 1;
    private final static int PIN = 2;

    private TextView email_tv = null;
    private TextView wallet_tv1 = null;
    private TextView wallet_tv2 = null;
    private TextView wallet_tv3 = null;
    private TextView wallet_tv4 = null;
    private EditText name_et = null;

    private CDialog cDialog = new CDialog();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.myinfo_manage_activity);

        email_tv = (TextView) findViewById(R.id.email_tv);

        wallet_tv1 = (TextView) findViewById(R.id.wallet_tv1);
        wallet_tv2 = (TextView) findViewById(R.id.wallet_tv2);
        wallet_tv3 = (TextView) findViewById(R.id.wallet_tv3);
        wallet_tv4 = (TextView) findViewById(R.id.wallet_tv4);

        name_et = (EditText) findViewById(R.id.name_et);
        // Values are read from ApplicationBase once, when the screen is created, so later changes
        // are not shown until it is recreated.
        email_tv.setText(ApplicationBase.email);

        wallet_tv1.setText(ApplicationBase.SSC);
        wallet_tv2.setText(ApplicationBase.BTC);
        wallet_tv3.setText(ApplicationBase.ETH);
        wallet_tv4.setText(ApplicationBase.PAC);

        LinearLayout sscLL = (LinearLayout) findViewById(R.id.ssc_layout);
        LinearLayout btcLL = (LinearLayout) findViewById(R.id.btc_layout);
        LinearLayout ethLL = (LinearLayout) findViewById(R.id.eth_layout);
        LinearLayout pacLL = (LinearLayout) findViewById(R.id.pac_layout);
        // Non-adult users do not see the wallet rows, though their text views are still filled
        // above.
        if (!ApplicationBase.isAdult) {
            sscLL.setVisibility(View.GONE);
            btcLL.setVisibility(View.GONE);
            ethLL.setVisibility(View.GONE);
            pacLL.setVisibility(View.GONE);
        }
        name_et.setText(ApplicationBase.u_nick);
        // Uses the configuration locale's language code; for "ko", both the OTP create and delete
        // rows are removed from view.
        if (getResources().getConfiguration().locale.getLanguage().equals("ko")) {
            findViewById(R.id.create_otp_layout).setVisibility(View.GONE);
            findViewById(R.id.delete_otp_layout).setVisibility(View.GONE);
        }
    }

    public void onBackEvent(View view) {
        finish();
    }

    private void onCopyEvent(TextView tv) {

        // A view whose text is exactly "Empty" is treated as having no wallet and is not copied.
        if (tv.getText().toString().equals("Empty")) {
            Toast.makeText(MyInfo_Manage_Activity.this, getResources().getString(R.string.no_wallet_meg), Toast.LENGTH_LONG).show();
        } else {
            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            // Uses the android.content ClipboardManager, whose setText stores plain text.
            clipboard.setText(tv.getText());
            Toast.makeText(MyInfo_Manage_Activity.this, getResources().getString(R.string.info_clipboard_copy), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Each of the four copy handlers forwards one wallet view, 1 to 4 in the order SSC, BTC, ETH,
     * PAC that onCreate fills them.
     */
    public void onCopyEvent1(View view) {
        onCopyEvent(wallet_tv1);
    }

    public void onCopyEvent2(View view) {
        onCopyEvent(wallet_tv2);
    }

    public void onCopyEvent3(View view) {
        onCopyEvent(wallet_tv3);
    }

    public void onCopyEvent4(View view) {
        onCopyEvent(wallet_tv4);
    }

    public void onChangeNameEvent(View view) {
        AlertDialog.Builder alert = new AlertDialog.Builder(MyInfo_Manage_Activity.this);
        // The message shows the current nickname and the typed one joined by "->", for example
        // "kim->lee", filled into the info_change_nick string.
        alert.setMessage(CommonUtil.typeface(getResources().getString(R.string.info_change_nick, ApplicationBase.u_nick + "->" + name_et.getText().toString())));
        // There is only a positive button and the dialog cannot be cancelled, so OK is the only
        // way to close it.
        alert.setCancelable(false);
        alert.setPositiveButton(CommonUtil.typeface(getResources().getString(R.string.ok)), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                // The nickname is read from the field again when OK is pressed and handed to a
                // fresh task.
                new NickChangeAsyncTask(name_et.getText().toString()).execute();
            }
        });

        AlertDialog alerts = alert.create();
        alerts.setTitle(CommonUtil.typeface(getResources().getString(R.string.notice)));
        alerts.setIcon(R.mipmap.ic_launcher);
        alerts.setCancelable(false);
        alerts.show();
    }

    /**
     * Password change is gated by PinNumberAct. Only RESULT_OK from it opens ChangePwActivity.
     */
    public void onChangePwEvent(View view) {
        startActivityForResult(new Intent(getApplicationContext(), PinNumberAct.class), PW);
    }

    public void onChangePinEvent(View view) {
        Intent intent = new Intent(this, KMCWebViewAct.class);
        // The verification result comes back as JSON in the "value" extra and is read in
        // onActivityResult. "value" lists the keys wanted back, as the other callers do.
        intent.putExtra("mode", KMCWebViewAct.GET_DATA);
        intent.putExtra("value", "check");
        startActivityForResult(intent, PIN);
    }

    public void onCreateOTP(View view) {
        startActivity(new Intent(MyInfo_Manage_Activity.this, CreateOTPActivity.class));
    }

    public void onDeleteOTP(View view) {
        Intent intent = new Intent(MyInfo_Manage_Activity.this, CheckOTPActivity.class);
        // CheckOTPActivity receives "delete" in the "opt_type" extra, while creation goes to
        // CreateOTPActivity with no extra.
        intent.putExtra("opt_type", "delete");
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result code other than RESULT_OK from PinNumberAct ends the password flow silently.
        if (requestCode == PW) {
            if (resultCode == RESULT_OK) {
                startActivity(new Intent(MyInfo_Manage_Activity.this, ChangePwActivity.class));
            }
        } else if (requestCode == PIN && resultCode == RESULT_OK) {
            String call_back = data.getStringExtra("value");
            String check = getCallbackResult(call_back);
            // A cancelled check ends silently. The PIN screen opens only when the callback's
            // "check" field is "1". Anything else, including a missing value or JSON that cannot
            // be parsed, shows the user-info message.
            if (check.equals("1")) {
                startActivity(new Intent(MyInfo_Manage_Activity.this, ChangePinActivity.class));
            } else {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.info_check_userinfo), Toast.LENGTH_SHORT).show();
            }
        }
    }

    // Reads the "check" field of the verification callback JSON; "0" if it is missing or can't be
    // parsed.
    public String getCallbackResult(String callback) {
        String check = "0";
        JSONObject json_object = null;
        if (callback == null) {
            return check;
        }
        try {
            json_object = new JSONObject(callback);
            // getString turns a non-string value into text, so {"check":1} and {"check":"1"} both
            // give "1"; a missing key throws and leaves "0".
            check = json_object.getString("check");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return check;
    }

    private class NickChangeAsyncTask extends AsyncTask<Void, Void, Void> {
        private NickChangeData nickChangeData = null;
        private String nick = "";

        public NickChangeAsyncTask(String nick) {
            this.nick = nick;
        }

        @Override
        protected void onPreExecute() {
            cDialog.showLoading(MyInfo_Manage_Activity.this);
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Sends the nick through AesBaseEncode under the "nick" field name, with the same
            // "searchtime " prefixed session key as the password and PIN screens.
            nickChangeData = new NickChangeData("searchtime "+ ApplicationBase.sessionkey, "nick",AesBaseCipher.AesBaseEncode(nick));
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // A missing response or meta throws and is handled by the catch, which also hides the
            // loading dialog.
            try {
                if (nickChangeData.meta.code.equals("200")) {
                    cDialog.hideLoading();
                    // Updating the shared nickname makes the next confirmation dialog show this
                    // value as the current one.
                    ApplicationBase.u_nick = nick;
                    Toast.makeText(MyInfo_Manage_Activity.this, getResources().getString(R.string.info_success_change), Toast.LENGTH_LONG).show();
                } else {
                    cDialog.hideLoading();
                    CommonUtil.showErrorPopup(MyInfo_Manage_Activity.this, nickChangeData.meta.code + " : " + nickChangeData.meta.msg);
                }
            } catch (Exception e) {
                cDialog.hideLoading();
                CommonUtil.showErrorPopup(MyInfo_Manage_Activity.this, e.getMessage());
            }
        }
    }
}
