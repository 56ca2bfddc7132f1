/*
 * Finds a lost account email through an external verification page. onWebEvent opens KMCWebViewAct
 * with mode SEARCH and value "id" as a request that returns a result. When that comes back with
 * RESULT_OK, onActivityResult hands the returned "value" JSON to getCallbackResult, which stores
 * its "id" field in the email field. On success, UserSearchEmailFinish shows the address.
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

public class UserSearchEmail extends BaseActivity {
    private EditText phone_et = null;
    private static final int SEARCH = 1;
    private String email;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.user_search_email);
        phone_et = (EditText)findViewById(R.id.phone_et);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clearing the transition whenever the screen pauses removes the animation when it is
        // left.
        overridePendingTransition(0,0);
    }

    public void onSearchPwEvent(View v) {
        // Switching to the password search replaces this screen rather than stacking on top of it.
        startActivity(new Intent(this, UserSearchPw.class));
        finish();
        overridePendingTransition(0,0);
    }

    public void onBackEvent(View v){
        finish();
    }


    public void onWebEvent(View v) {
        Intent it = new Intent(this, KMCWebViewAct.class);
        it.putExtra("mode", SEARCH);
        it.putExtra("value","id");
        startActivityForResult(it, SEARCH);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK, such as a cancelled web page, ends here with nothing
        // shown.
        switch (resultCode) {
            case RESULT_OK:
                break;
            default:
                return;
        }// end switch

        if (requestCode == SEARCH) {
            String callback = getCallbackResult(data.getStringExtra("value"));

            // The constant comes first, so a null result simply counts as a miss.
            if ("1".equals(callback)) {
                Intent it = new Intent(UserSearchEmail.this, UserSearchEmailFinish.class);
                it.putExtra("email", email);
                startActivity(it);
            } else {
                Toast.makeText(this, "일치하는 이메일이 없습니다.",Toast.LENGTH_LONG).show();
            }
        }
    }

    public String getCallbackResult(String result) {
        String resultCode = null;
        JSONObject obj;
        if (result == null) {
            return resultCode;
        }
        try {
            obj = new JSONObject(result);
            email = obj.getString("id");
            resultCode = "1";
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return resultCode;
    }
}
