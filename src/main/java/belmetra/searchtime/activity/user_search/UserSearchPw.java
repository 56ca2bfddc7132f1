/*
 * Starts the phone-verified password reset. onWebEvent requires the phone and email fields to be
 * non-empty, then opens KMCWebViewAct with mode SEARCH and value "id_key" for a result. On
 * RESULT_OK, getCallbackResult parses the reply's "value" JSON into id_key. On success, the typed
 * email and that key go to PwSearchEmailFinish, where the new password is set.
 */
package belmetra.searchtime.activity.user_search;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

import belmetra.searchtime.R;
import belmetra.searchtime.activity.base.BaseActivity;
import belmetra.searchtime.activity.kmc.KMCWebViewAct;

public class UserSearchPw extends BaseActivity {
    private EditText phone_et = null;
    private EditText email_et = null;
    private static final int SEARCH = 1;
    private String id_key;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.user_search_pw);
        phone_et = (EditText)findViewById(R.id.phone_et);
        email_et = (EditText)findViewById(R.id.email_et);
    }

    public void onSearchEmailEvent(View v) {
        // Email search and password search replace each other instead of stacking up.
        startActivity(new Intent(this, UserSearchEmail.class));
        finish();
        overridePendingTransition(0,0);
    }

    public void onBackEvent(View v){
        finish();
    }

    public void onWebEvent(View v) {
        // The phone field is checked first, so with both fields empty only the phone message
        // appears.
        if (phone_et.getText().toString().equals("")) {
            Toast.makeText(this, getResources().getString(R.string.user_search_check_phone), Toast.LENGTH_LONG).show();
        } else {
            if (email_et.getText().toString().equals("")) {
                Toast.makeText(this, getResources().getString(R.string.user_search_check_email), Toast.LENGTH_LONG).show();
            } else {
                Intent it = new Intent(this, KMCWebViewAct.class);
                it.putExtra("mode", SEARCH);
                it.putExtra("value","id_key");
                startActivityForResult(it, SEARCH);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed verification returns here without any message.
        switch (resultCode) {
            case RESULT_OK:
                break;
            default:
                return;
        }// end switch

        if (requestCode == SEARCH) {
            String callback = getCallbackResult(data.getStringExtra("value"));

            if ("1".equals(callback)) {
                Intent it = new Intent(UserSearchPw.this, PwSearchEmailFinish.class);
                it.putExtra("email", email_et.getText().toString());
                it.putExtra("key", id_key);
                startActivity(it);
                // Finishing removes this form, so pressing back on the new-password screen skips
                // past it.
                finish();
            } else {
                Toast.makeText(this, R.string.error_check_me_fail, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Returns "1" only when the JSON holds an "id_key" string; {"id_key":"abc"} stores abc and
     * returns "1", while anything else returns null and leaves id_key unchanged.
     */
    public String getCallbackResult(String result) {
        String resultCode = null;
        JSONObject obj;
        if (result == null) {
            return resultCode;
        }
        try {
            obj = new JSONObject(result);
            id_key = obj.getString("id_key");
            resultCode = "1";
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return resultCode;
    }

}
