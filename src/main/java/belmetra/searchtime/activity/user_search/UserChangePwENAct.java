/*
 * Sets a new password in the email-verified reset. UserSearchPWENAct passes in the address and the
 * key it received, and this screen reads the new password twice. onOkButton applies the same
 * length, character-mix and match checks in that order, encodes the email and password with
 * AesBaseCipher.AesBaseEncode on the UI thread, and starts ChangePasswordAsync. The task builds
 * ChangePasswordData in the background with an authorization string built from the shared
 * ApplicationBase.sessionkey. On a 200 code it shows a success toast and finishes.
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
import belmetra.searchtime.data.mem.ChangePasswordData;
import belmetra.searchtime.util.AesBaseCipher;
import belmetra.searchtime.util.CDialog;
import belmetra.searchtime.util.CommonUtil;

public class UserChangePwENAct extends BaseActivity {
    private CDialog cDialog = new CDialog();
    private EditText et_password;
    private EditText et_password_retry;
    private String email;
    private String key;
    /**
     * Same rule as the phone reset screen: a letter, a digit and a symbol, 8 to 20 characters in
     * all.
     */
    private String pwdRegex = "^(?=.*[a-zA-Z])(?=.*[^a-zA-Z0-9])(?=.*[0-9]).{8,20}$";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.user_change_en_pw);
        // Looked up by these ids, the first field holds the new password and the second holds its
        // repeat.
        et_password = (EditText)findViewById(R.id.email_et);
        et_password_retry = (EditText)findViewById(R.id.new_email_et);

        Intent it = getIntent();
        email = it.getStringExtra("email");
        key = it.getStringExtra("key");
    }

    public void onOkButton(View v) {
        Pattern pattern= Pattern.compile(pwdRegex);
        Matcher matcher = pattern.matcher(et_password.getText().toString());

        // A 21-character password is rejected here with the length message before the pattern is
        // tried.
        if (et_password.getText().toString().length() < 8
                || et_password.getText().toString().length() > 20) {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.pw_check2), Toast.LENGTH_SHORT).show();
        } else {
            if (!matcher.find()) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.pw_check3), Toast.LENGTH_SHORT).show();
            } else {
                if (!et_password.getText().toString().equals(et_password_retry.getText().toString())) {
                    Toast.makeText(getApplicationContext(),getResources().getString(R.string.pw_check4), Toast.LENGTH_SHORT).show();
                } else {
                    // Unlike the phone reset path, the values are encoded before they reach the
                    // task, so the task's fields hold encoded text.
                    String encodeEmail = AesBaseCipher.AesBaseEncode(email);
                    String encodePw = AesBaseCipher.AesBaseEncode(et_password.getText().toString());
                    new ChangePasswordAsync(encodeEmail, key, encodePw).execute();
                }
            }
        }
    }

    private class ChangePasswordAsync extends AsyncTask<Void, Void, Void> {
        private ChangePasswordData changePasswordData = null;
        private String email;
        private String key;
        private String password;

        public ChangePasswordAsync (String email, String key, String password) {
            this.email = email;
            this.key = key;
            this.password = password;
        }

        @Override
        protected void onPreExecute() {
            cDialog.showLoading(UserChangePwENAct.this);
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            // The first argument is "searchmining", a space and the session key; a session key of
            // "k1" gives "searchmining k1".
            changePasswordData =  new ChangePasswordData("searchmining" + " " + ApplicationBase.sessionkey, email, key, password);

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            try {
                // A null response or meta falls into the catch, which still hides the dialog.
                if (changePasswordData.meta.code.equals("200")) {
                    Toast.makeText(getApplicationContext(),getResources().getString(R.string.pw_search_email_finish_complite), Toast.LENGTH_SHORT).show();
                    cDialog.hideLoading();
                    // UserSearchPWENAct finished itself when it opened this screen, so finishing
                    // returns to the activity before that one.
                    finish();
                } else {
                    cDialog.hideLoading();
                    CommonUtil.showErrorPopup(UserChangePwENAct.this, changePasswordData.meta.code + " : " + changePasswordData.meta.msg);
                }
            } catch (Exception e) {
                cDialog.hideLoading();
                CommonUtil.showErrorPopup(UserChangePwENAct.this, e.getMessage());
            }
        }
    }
}
