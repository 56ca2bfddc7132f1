/*
 * Shows the account email found by UserSearchEmail, taken from the "email" extra. It offers three
 * exits: back, on to the password search, or to login.
 */
package belmetra.searchtime.activity.user_search;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import belmetra.searchtime.R;
import belmetra.searchtime.activity.base.BaseActivity;
import belmetra.searchtime.activity.login.LoginActivity;

public class UserSearchEmailFinish extends BaseActivity {

    private TextView email_tv = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.user_search_email_finish);

        email_tv = (TextView)findViewById(R.id.email_tv);
        email_tv.setText(getIntent().getStringExtra("email"));

        String email = getIntent().getStringExtra("email");
        email_tv.setText(email);
    }

    public void onBackEvent(View v) {
        finish();
    }

    public void onSearchPwEvent(View v) {
        startActivity(new Intent(this, UserSearchPw.class));
        finish();
        // Zero transition ids switch screens without animation.
        overridePendingTransition(0,0);
    }

    public void onLoginEvent(View v) {
        Intent it = new Intent(this, LoginActivity.class);
        // Clearing the task leaves LoginActivity as the only activity, so back exits the app
        // instead of returning to the search screens.
        it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(it);
        finish();
    }
}
