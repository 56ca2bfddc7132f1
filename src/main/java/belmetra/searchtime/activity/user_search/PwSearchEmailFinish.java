/*
 * Final step of the phone-verified password reset. It takes the email and key passed in by
 * UserSearchPw, checks the two new-password fields and submits them. onRegPasswordEvent checks
 * length, then character mix, then that both entries match, and shows a toast for the first rule
 * that fails. Only when all three pass does RegPassWordAsyncTask run. The task shows the loading
 * dialog and builds RegPasswordData off the UI thread, with the email and password passed through
 * AesBaseCipher.AesBaseEncode. On a 200 code it opens LoginActivity as a fresh task.
 */
package belmetra.searchtime.activity.user_search;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import belmetra.searchtime.R;
import belmetra.searchtime.activity.base.BaseActivity;
import belmetra.searchtime.activity.login.LoginActivity;
import belmetra.searchtime.data.mem.RegPasswordData;
import belmetra.searchtime.util.AesBaseCipher;
import belmetra.searchtime.util.CDialog;
import belmetra.searchtime.util.CommonUtil;

public class PwSearchEmailFinish extends BaseActivity {
    private EditText pw1_et = null;
    private EditText pw2_et = null;
    private String email = "";
    private String key = "";
    private CDialog cDialog = new CDialog();

    /**
     * Needs at least one letter, one digit and one character that is neither, within 8 to 20
     * characters; "abcdefg1!" passes, while "abcdefgh1" fails because it has no symbol.
     */
    private String pwdRegex = "^(?=.*[a-zA-Z])(?=.*[^a-zA-Z0-9])(?=.*[0-9]).{8,20}$";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        email = getIntent().getStringExtra("email");
        key = getIntent().getStringExtra("key");

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.pw_search_email_finish);

        pw1_et = (EditText)findViewById(R.id.pw1_et);
        pw2_et = (EditText)findViewById(R.id.pw2_et);
    }

    public void onBackEvent(View v) {
        finish();
    }

    public void onRegPasswordEvent(View v) {
        Pattern pattern= Pattern.compile(pwdRegex);
        Matcher matcher = pattern.matcher(pw1_et.getText().toString());

        // Length is checked before the pattern, so a too short or too long entry gets the length
        // message rather than the character-mix one; a 7-character entry stops here.
        if (pw1_et.getText().toString().length() < 8 || pw1_et.getText().toString().length() > 20) {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.pw_check2), Toast.LENGTH_SHORT).show();
        } else {
            // Because the pattern is anchored at both ends, find here amounts to a match of the
            // whole string.
            if (!matcher.find()) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.pw_check3), Toast.LENGTH_SHORT).show();
            } else {
                if (!pw1_et.getText().toString().equals(pw2_et.getText().toString())) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.pw_check4), Toast.LENGTH_SHORT).show();
                } else {
                    // The raw email and key from the intent are passed in; encoding happens inside
                    // the background task.
                    new RegPassWordAsyncTask(email, key, pw1_et.getText().toString()).execute();
                }

            }
        }
    }

    private class RegPassWordAsyncTask extends AsyncTask<Void, Void, Void> {
        private RegPasswordData regPasswordData = null;
        public String email;
        public String key;
        public String pw;

        public RegPassWordAsyncTask(String email, String key, String pw) {
            this.email = email;
            this.key = key;
            this.pw = pw;
        }

        @Override
        protected void onPreExecute() {
            cDialog.showLoading(PwSearchEmailFinish.this);
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            // Building RegPasswordData here keeps whatever work its constructor does off the UI
            // thread; onPostExecute reads its meta afterwards.
            regPasswordData = new RegPasswordData(AesBaseCipher.AesBaseEncode(email), key, AesBaseCipher.AesBaseEncode(pw));
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            try {
                // Every branch hides the loading dialog; a null response or meta throws
                // NullPointerException, which the catch turns into an error popup showing the
                // exception message.
                if (regPasswordData.meta.code.equals("200")) {
                    cDialog.hideLoading();
                    Toast.makeText(PwSearchEmailFinish.this, getResources().getString(R.string.pw_search_email_finish_complite), Toast.LENGTH_LONG).show();
                    Intent it = new Intent(PwSearchEmailFinish.this, LoginActivity.class);
                    // NEW_TASK together with CLEAR_TASK removes the reset screens from the back
                    // stack, so pressing back on the login screen cannot return here.
                    it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(it);
                    finish();
                } else {
                    cDialog.hideLoading();
                    CommonUtil.showErrorPopup(PwSearchEmailFinish.this, regPasswordData.meta.code + " : " + regPasswordData.meta.msg);
                }
            } catch (Exception e) {
                cDialog.hideLoading();
                CommonUtil.showErrorPopup(PwSearchEmailFinish.this, e.getMessage());
            }
        }
    }
}
