/*
 * Lets the user set a new PIN by typing it twice and, once both entries agree, sending it from a
 * background task. onEditEvent validates the two fields and starts ChangePinAsyncTask with the
 * PIN. The task shows the loading dialog and builds a PinChangeData off the main thread from the
 * session key and the encoded PIN. Back on the main thread, it closes the screen on code "200" or
 * shows an error popup.
 */
package belmetra.searchtime.activity.my_info;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import belmetra.searchtime.R;
import belmetra.searchtime.activity.base.ApplicationBase;
import belmetra.searchtime.data.mem.PinChangeData;
import belmetra.searchtime.util.AesBaseCipher;
import belmetra.searchtime.util.CDialog;
import belmetra.searchtime.util.CommonUtil;

public class ChangePinActivity extends AppCompatActivity {
    private EditText new_pin_et1 = null;
    private EditText new_pin_et2 = null;

    private CDialog cDialog = new CDialog();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_pin_activity);

        new_pin_et1 = (EditText) findViewById(R.id.new_pin_et1);
        new_pin_et2 = (EditText) findViewById(R.id.new_pin_et2);
    }

    public void onEditEvent(View view) {
        // Emptiness is checked before equality, so two blank fields get the empty-PIN message
        // instead of passing as a match.
        if (new_pin_et1.getText().toString().equals("") || new_pin_et2.getText().toString().equals("")) {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.pin_check3), Toast.LENGTH_SHORT).show();
        } else {
            if (!new_pin_et1.getText().toString().equals(new_pin_et2.getText().toString())) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.pin_check1), Toast.LENGTH_SHORT).show();
            } else {
                // A new task is built on each tap, since an AsyncTask instance can only be
                // executed once.
                new ChangePinAsyncTask(new_pin_et1.getText().toString()).execute();
            }
        }
    }

    public void onBackEvent(View view) {
        finish();
    }

    private class ChangePinAsyncTask extends AsyncTask<Void, Void, Void> {
        private PinChangeData pinChangeData = null;
        private String pin = "";

        public ChangePinAsyncTask(String pin) {
            this.pin = pin;
        }

        @Override
        protected void onPreExecute() {
            cDialog.showLoading(ChangePinActivity.this);
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // The auth string is "searchtime " followed by the session key, and the PIN is passed
            // only after going through AesBaseEncode, under the "pin" field name.
            pinChangeData = new PinChangeData("searchtime "+ ApplicationBase.sessionkey, "pin", AesBaseCipher.AesBaseEncode(pin));
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Any exception here, including a NullPointerException when the response or its meta
            // is missing, lands in the catch, which still hides the loading dialog and shows the
            // exception message.
            try {
                if (pinChangeData.meta.code.equals("200")) {
                    Toast.makeText(ChangePinActivity.this, getResources().getString(R.string.info_success_change_pin), Toast.LENGTH_LONG).show();
                    cDialog.hideLoading();
                    // The screen closes only on "200"; on any other code it stays open so the user
                    // can try again.
                    finish();
                } else {
                    cDialog.hideLoading();
                    CommonUtil.showErrorPopup(ChangePinActivity.this, pinChangeData.meta.code + " : " + pinChangeData.meta.msg);
                }
            } catch (Exception e) {
                cDialog.hideLoading();
                CommonUtil.showErrorPopup(ChangePinActivity.this, e.getMessage());
            }
        }
    }

}
