/*
 * Collects an id and password, checks them locally, and then runs two background tasks in
 * sequence. LoginAsyncTask builds a LoginData from the encoded credentials plus language, package,
 * version, device id and push token. On code "200" it stores the returned session key in
 * preferences and ApplicationBase, then starts GetUserInfoAsyncTask. That task builds a
 * UserInfoData from the same key, copies its profile fields and the SSC through PAC fields into
 * ApplicationBase, and opens the tutorial or the main screen depending on FIRST_JOIN. Any other
 * code, or any exception, shows an error popup and leaves the user on this screen.
 */
package belmetra.searchtime.activity.login;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.google.firebase.iid.FirebaseInstanceId;

import java.util.Locale;

import belmetra.searchtime.R;
import belmetra.searchtime.activity.base.ApplicationBase;
import belmetra.searchtime.activity.base.BaseActivity;
import belmetra.searchtime.activity.join.JoinAct;
import belmetra.searchtime.activity.main.new_main.NewMainActivity;
import belmetra.searchtime.activity.tutorial.TutorialAvtivity;
import belmetra.searchtime.activity.user_search.UserSearchEmail;
import belmetra.searchtime.activity.user_search.UserSearchPWENAct;
import belmetra.searchtime.data.mem.LoginData;
import belmetra.searchtime.data.mem.UserInfoData;
import belmetra.searchtime.util.AesBaseCipher;
import belmetra.searchtime.util.BackPressCloseHandler;
import belmetra.searchtime.util.CDialog;
import belmetra.searchtime.util.CommonUtil;
import belmetra.searchtime.util.RbPreference;

public class LoginActivity extends BaseActivity{
    private static final String TAG = "LoginActivity";

    /**
     * Preference store shared by both tasks: SESSION is read for the login header and rewritten on
     * success, AUTO_LOGIN is written from the checkbox, and FIRST_JOIN chooses the next screen.
     */
    private RbPreference pre = null;
    private EditText userid_et = null;
    private EditText pass_et = null;
    private CheckBox option1 = null;
    private BackPressCloseHandler backPressCloseHandler;

    private CDialog cDialog = new CDialog();

    /**
     * Captured once in init; onUserSearchEvent reads language, while LoginAsyncTask reads the
     * locale again at request time.
     */
    private Locale mLocale;
    private String language;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_form);

        // Back presses are handed to this handler instead of the default finish.
        backPressCloseHandler =  new BackPressCloseHandler(this);

        init();
    }

    /**
     * Must run after setContentView, since every findViewById here depends on the inflated
     * login_form layout.
     */
    private void init(){
        pre = new RbPreference(getApplicationContext());

        userid_et = (EditText) findViewById(R.id.userid_et);
        pass_et = (EditText) findViewById(R.id.pass_et);
        option1 = (CheckBox) findViewById(R.id.option1);

        mLocale = this.getResources().getConfiguration().locale;
        language = mLocale.getLanguage();
    }
    /**
     * Checks run in order and only the first failure is reported, so an empty id with an empty
     * password shows just the id error. The "admin" match is exact, so "Admin" passes on to the
     * password check. Both values are encoded with AesBaseEncode before they reach the task.
     */
    public void onLoginEvent(View v) {
        if (userid_et.getText().toString().equals("")) {
            userid_et.setError(getResources().getString(R.string.login_check1));
        }else if( userid_et.getText().toString().equals("admin")) {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.login_check2) , Toast.LENGTH_SHORT).show();
        }else if (pass_et.getText().toString().equals("")) {
            pass_et.setError(getResources().getString(R.string.login_check3));
        }else {
            String id = userid_et.getText().toString();
            String pw = pass_et.getText().toString();

            new LoginAsyncTask(AesBaseCipher.AesBaseEncode(id), AesBaseCipher.AesBaseEncode(pw)).execute();
        }

    }
    /**
     * Holds already encoded id and password; loginData stays null until doInBackground builds it
     * and is read only in onPostExecute.
     */
    private class LoginAsyncTask  extends AsyncTask<Void, Void, Void> {
        private LoginData loginData = null;
        private String id = "";
        private String pw = "";

        public LoginAsyncTask(String id, String pw){
            super();
            this.id = id;
            this.pw = pw;
        }
        @Override
        protected void onPreExecute() {
            // The loading dialog opened here is closed in onPostExecute, before the response is
            // inspected.
            cDialog.showLoading(LoginActivity.this);
            super.onPreExecute();
        }
        @Override
        protected Void doInBackground(Void... params) {

            String language = getResources().getConfiguration().locale.getLanguage();
            String package_name = getPackageName();
            String push_id = FirebaseInstanceId.getInstance().getToken();
            // With no push token, a placeholder carrying the SDK level is sent instead, e.g. SDK
            // 26 gives "API = 26".
            if ( push_id == null ) {
                push_id = "API = " + Build.VERSION.SDK_INT;
            }
            // On a first login no SESSION is stored yet, so the value is the prefix followed by an
            // empty key.
            String session = "searchtimeadmin " + pre.getValue("SESSION", "");
            String version = getVersion();
            String serial_number = CommonUtil.getDeviceId(LoginActivity.this);

            // Built off the main thread; only meta and result are read afterwards, on the main
            // thread.
            loginData = new LoginData(session, id, pw, package_name,
                    version, serial_number ,push_id, language);

            return null;
        }
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            cDialog.hideLoading();

            // Any exception thrown while reading loginData is shown as a popup using its message.
            try{
                if(loginData.meta.code.equals("200")){

                    // 세션키 저장
                    pre.put("SESSION", String.valueOf(loginData.result.sessionkey)); //세션 키 string값으로 저장

                    // 자동로그인 체크
                    if(option1.isChecked())
                        pre.put("AUTO_LOGIN", "1");
                    else
                        pre.put("AUTO_LOGIN", "0");

                    // Must be set before the next task starts, because GetUserInfoAsyncTask and
                    // ServiceWebActivity both read this static key.
                    ApplicationBase.sessionkey = String.valueOf(loginData.result.sessionkey);
                    new GetUserInfoAsyncTask().execute();
                }else{
                    CommonUtil.showErrorPopup(LoginActivity.this, loginData.meta.code+" : "+loginData.meta.msg);
                }
            }catch(Exception e){
                CommonUtil.showErrorPopup(LoginActivity.this, e.getMessage());
            }
        }
    }
    private class GetUserInfoAsyncTask  extends AsyncTask<Void, Void, Void> {
        private UserInfoData userInfoData = null;

        @Override
        protected void onPreExecute() {
            cDialog.showLoading(LoginActivity.this);
            super.onPreExecute();
        }
        @Override
        protected Void doInBackground(Void... params) {
            // The user-info request uses the "searchtime " prefix with the new key, where the
            // login request used "searchtimeadmin " with the stored key.
            userInfoData = new UserInfoData("searchtime " +  ApplicationBase.sessionkey , ApplicationBase.sessionkey);

            return null;
        }
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            cDialog.hideLoading();

            try{
                if(userInfoData.meta.code.equals("200")){
                    ApplicationBase.u_phone = userInfoData.result.u_phone;
                    ApplicationBase.u_id = userInfoData.result.u_id;
                    ApplicationBase.email = userInfoData.result.email;
                    ApplicationBase.u_nick = userInfoData.result.u_nick;
                    ApplicationBase.u_img = userInfoData.result.u_img;

                    ApplicationBase.SSC = userInfoData.result.SSC;
                    ApplicationBase.BTC = userInfoData.result.BTC;
                    ApplicationBase.BCH = userInfoData.result.BCH;
                    ApplicationBase.LTC = userInfoData.result.LTC;
                    ApplicationBase.ETH = userInfoData.result.ETH;
                    ApplicationBase.ETC = userInfoData.result.ETC;
                    ApplicationBase.PAC = userInfoData.result.PAC;

                    // Only the exact string "1" marks the user as adult; any other value clears
                    // the flag.
                    if( userInfoData.result.adult.equals("1")){
                        ApplicationBase.isAdult = true;
                    }else{
                        ApplicationBase.isAdult = false;
                    }

                    Intent intent;
                    // FIRST_JOIN defaults to true when unset, so a device with no stored value
                    // goes to the tutorial with the "first" extra.
                    if( pre.getValue("FIRST_JOIN", true)){
                        intent = new Intent(LoginActivity.this, TutorialAvtivity.class);
                        intent.putExtra("first","first");
                    }else{
                        intent = new Intent(LoginActivity.this, NewMainActivity.class);
                    }

                    startActivity(intent);
                    // Finishing keeps the login screen off the back stack once the user is signed
                    // in.
                    finish();
                }else{
                    CommonUtil.showErrorPopup(LoginActivity.this, userInfoData.meta.code+" : "+userInfoData.meta.msg);
                }
            }catch(Exception e){
                CommonUtil.showErrorPopup(LoginActivity.this, e.getMessage());
            }
        }
    }

    public void onUserSearchEvent(View v) {
        // A Korean locale leads to the email-based search screen; every other language uses
        // UserSearchPWENAct.
        if(  language.equals("ko")){
            startActivity(new Intent(this, UserSearchEmail.class));
        }else{
            startActivity(new Intent(this, UserSearchPWENAct.class));
        }
    }
    public void onJoinEvent(View v) {
        startActivity(new Intent(getApplicationContext(), JoinAct.class));
    }

    /**
     * Returns the installed versionName, or "" if the package lookup throws NameNotFoundException.
     */
    public String getVersion(){
        PackageInfo  info = null;
        String version = "";
        try {
            info = getPackageManager().getPackageInfo(getPackageName(), 0);
            version = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    @Override
    public void onBackPressed() {
        backPressCloseHandler.onBackPressed();
    }
}
