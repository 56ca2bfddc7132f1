/*
 * Changes the account password after checking three things: the current password is filled in, the
 * new one meets the strength rule, and it is typed the same way twice. onEditEvent runs the checks
 * in order and shows the message for the first one that fails. When all pass, it starts
 * ChangePwAsyncTask, which shows the loading dialog and builds a PwChangeData off the main thread
 * from the session key and both encoded passwords. Back on the main thread, it closes the screen
 * on code "200" or shows an error popup.
 */
package belmetra.searchtime.activity.my_info;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import belmetra.searchtime.R;
import belmetra.searchtime.activity.base.ApplicationBase;
import belmetra.searchtime.data.mem.PwChangeData;
import belmetra.searchtime.util.AesBaseCipher;
import belmetra.searchtime.util.CDialog;
import belmetra.searchtime.util.CommonUtil;

public class ChangePwActivity extends AppCompatActivity {

    private EditText pw_et = null;
    private EditText new_pw_et1 = null;
    private EditText new_pw_et2 = null;

    /**
     * Needs at least one ASCII letter, one digit and one character that is neither, in 8 to 20
     * characters: "abcd1234" fails for lack of a symbol, while "abcd123!" passes. The ^ and $
     * anchors make find() test the whole input.
     */
    private String pwdRegex = "^(?=.*[a-zA-Z])(?=.*[^a-zA-Z0-9])(?=.*[0-9]).{8,20}$";

    private CDialog cDialog = new CDialog();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_pw_activity);

        pw_et = (EditText) findViewById(R.id.pw_et);
        new_pw_et1 = (EditText) findViewById(R.id.new_pw_et1);
        new_pw_et2 = (EditText) findViewById(R.id.new_pw_et2);
    }

    public void onEditEvent(View view) {
        // The pattern is compiled on every tap and the matcher is built before any check runs,
        // though it is only consulted after the length test.
        Pattern pwPattern = Pattern.compile(pwdRegex);
        Matcher pwMatcher = pwPattern.matcher(new_pw_et1.getText().toString());

        if (pw_et.getText().toString().equals("")) {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.info_check_old_password), Toast.LENGTH_SHORT).show();
        } else if (new_pw_et1.getText().toString().length() < 8 || new_pw_et1.getText().toString().length() > 20) {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.pw_check2), Toast.LENGTH_SHORT).show();
        } else if (!pwMatcher.find()) {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.pw_check3), Toast.LENGTH_SHORT).show();

        } else if (!new_pw_et1.getText().toString().equals(new_pw_et2.getText().toString())) {
            // The confirmation is compared last, so a mismatch is only reported for a new password
            // that already passes the strength rule.
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.pw_check4), Toast.LENGTH_SHORT).show();
        } else {
            // The old password is not checked locally beyond being non-empty; it goes to the task
            // as typed.
            new ChangePwAsyncTask(pw_et.getText().toString(), new_pw_et1.getText().toString()).execute();
        }
    }

    public void onBackEvent(View view) {
        finish();
    }

    private class ChangePwAsyncTask extends AsyncTask<Void, Void, Void> {
        private PwChangeData pwChangeData = null;
        private String oldpw = "";
        private String newpw = "";

        public ChangePwAsyncTask(String oldpw, String newpw) {
            this.oldpw = oldpw;
            this.newpw = newpw;
        }

        @Override
        protected void onPreExecute() {
            cDialog.showLoading(ChangePwActivity.this);
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Each password goes through AesBaseEncode separately, old one first, with "password"
            // as the field name and the "searchtime " prefixed session key.
            pwChangeData = new PwChangeData("searchtime "+ ApplicationBase.sessionkey, "password", AesBaseCipher.AesBaseEncode(oldpw), AesBaseCipher.AesBaseEncode(newpw));
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // A missing response or meta surfaces as an exception that is caught below, so the
            // loading dialog is hidden on every path.
            try {
                if (pwChangeData.meta.code.equals("200")) {

                    Toast.makeText(ChangePwActivity.this, getResources().getString(R.string.info_success_change_password), Toast.LENGTH_LONG).show();
                    cDialog.hideLoading();
                    // Only a "200" code closes the screen; other codes leave the entries in place
                    // for another try.
                    finish();
                } else {
                    cDialog.hideLoading();
                    CommonUtil.showErrorPopup(ChangePwActivity.this,pwChangeData.meta.code + " : " + pwChangeData.meta.msg);
                }
            } catch (Exception e) {
                cDialog.hideLoading();
                CommonUtil.showErrorPopup(ChangePwActivity.this, e.getMessage());
            }
        }
    }
}
