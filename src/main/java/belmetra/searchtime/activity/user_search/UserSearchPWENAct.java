/*
 * First step of the email-based password reset. onSendEmail checks the address against emailRegex
 * and runs EmailCheckAsyncTask. That task builds EmailCheckData in the background with the
 * session-key authorization, the address, a fixed "2" and the package name. On a 200 code it keeps
 * the returned key and the address it was sent for. onOkButton refuses to go on while no key is
 * stored; otherwise it forwards both values to UserChangePwENAct and finishes.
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
import belmetra.searchtime.activity.base.ApplicationBase;
import belmetra.searchtime.activity.base.BaseActivity;
import belmetra.searchtime.data.mem.EmailCheckData;
import belmetra.searchtime.util.CDialog;
import belmetra.searchtime.util.CommonUtil;

public class UserSearchPWENAct extends BaseActivity {
    private EditText email_et = null;
    private CDialog cDialog = new CDialog();
    private String emailKey;
    // The address the mailed key was issued for; it goes on with the key.
    private String keyEmail;

    private String emailRegex = "^[_a-zA-Z0-9-\\.]+@[\\.a-zA-Z0-9-]+\\.[a-zA-Z]+$";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.user_search_en_pw);
        email_et = (EditText)findViewById(R.id.email_et);
        // An empty key means no check email has succeeded yet; onOkButton tests for exactly this.
        emailKey = "";
    }

    public void onSendEmail(View v) {
        if (isCheckEmail()) {
            new EmailCheckAsyncTask(email_et.getText().toString()).execute();
        }
    }
    public void onOkButton(View v) {
        // The key stays empty until a check succeeds, so pressing OK first only shows a toast.
        if (emailKey.equals("")) {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.not_check_email), Toast.LENGTH_SHORT).show();
        } else {
            Intent it = new Intent(this, UserChangePwENAct.class);
            it.putExtra("email", keyEmail);
            it.putExtra("key", emailKey);
            startActivity(it);
            finish();
        }
    }

    public boolean isCheckEmail() {
        Pattern pattern= Pattern.compile(emailRegex);
        Matcher matcher = pattern.matcher(email_et.getText().toString());

        // matches requires the whole text to fit the pattern, not just part of it.
        if (matcher.matches())
            return true;

        Toast.makeText(getApplicationContext(), getResources().getString(R.string.join_email_check2), Toast.LENGTH_SHORT).show();
        return false;
    }

    private class EmailCheckAsyncTask extends AsyncTask<Void, Void, Void> {
        private EmailCheckData emailCheckData = null;
        private String email = "";

        public EmailCheckAsyncTask(String email) {
            this.email = email;
        }

        @Override
        protected void onPreExecute() {
            cDialog.showLoading(UserSearchPWENAct.this);
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            String packageKind = getPackageName();
            emailCheckData = new EmailCheckData("searchmining" + " "  + ApplicationBase.sessionkey, email, "2", packageKind);

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            try {
                // Key and address are set together in this branch, so a later successful check
                // replaces both and the pair stays from one request.
                if (emailCheckData.meta.code.equals("200")) {
                    emailKey = emailCheckData.result.key;
                    keyEmail = email;
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.send_email), Toast.LENGTH_SHORT).show();
                    cDialog.hideLoading();
                } else {
                    cDialog.hideLoading();
                    CommonUtil.showErrorPopup(UserSearchPWENAct.this, emailCheckData.meta.code + " : " + emailCheckData.meta.msg);
                }
            } catch (Exception e) {
                cDialog.hideLoading();
                CommonUtil.showErrorPopup(UserSearchPWENAct.this, e.getMessage());
            }
        }
    }
}
