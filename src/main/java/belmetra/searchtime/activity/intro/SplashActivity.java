/*
 * Runs the app's launch sequence: after showing a loading dialog and waiting one second, it makes
 * sure every permission in permissionList is granted, then checks the server version, then either
 * asks the user to update, signs in again with the stored session, or opens LoginActivity. The
 * steps are chained through callbacks: checkPermission or onRequestPermissionsResult starts
 * VersionAsyncTask, which may start SessionLoginAsyncTask, which starts GetUserInfoAsyncTask,
 * which opens NewMainActivity. Each task builds its data object on a background thread and reads
 * meta.code on the UI thread. The steps share the RbPreference keys "SESSION" and "AUTO_LOGIN",
 * the single cDialog, and static fields on ApplicationBase.
 */
package belmetra.searchtime.activity.intro;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.google.firebase.iid.FirebaseInstanceId;

import java.util.ArrayList;
import java.util.Locale;

import belmetra.searchtime.R;
import belmetra.searchtime.activity.base.ApplicationBase;
import belmetra.searchtime.activity.login.LoginActivity;
import belmetra.searchtime.activity.main.new_main.NewMainActivity;
import belmetra.searchtime.data.etc.VersionData;
import belmetra.searchtime.data.mem.SessionLoginData;
import belmetra.searchtime.data.mem.UserInfoData;
import belmetra.searchtime.util.CDialog;
import belmetra.searchtime.util.CommonUtil;
import belmetra.searchtime.util.RbPreference;

public class SplashActivity extends Activity {
    private static final String TAG = "SplashActivity";

    /**
     * Both stay empty until a version check returns code 200.
     */
    public static String serverVersion = "";
    public static String appVersion = "";

    /**
     * Holds the stored session and auto-login flag that the tasks read. Every request's
     * authorization string is "searchtime " followed by the "SESSION" value, and an "AUTO_LOGIN"
     * value of exactly "1" chooses the session login path.
     */
    private RbPreference pre;

    /**
     * Serves as both the runtime permission request code and the request code for the app settings
     * screen, so onActivityResult rechecks permissions only when the user comes back from that
     * screen.
     */
    private final int RC_CHECK_PERMISSION = 9997;
    /**
     * One loading dialog shared by the activity and all three tasks: showLoading runs in onCreate
     * and in each onPreExecute, and hideLoading runs before a dialog, a popup or the main screen
     * appears.
     */
    private CDialog cDialog = new CDialog();
    // 필요 퍼미션 리스트
    private String[] permissionList = {Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION};

    /**
     * Replaced by the server's value once the version check succeeds; only the exact string "true"
     * makes the update dialog mandatory, and any other value gives it a cancel button.
     */
    public String compulsion = "false";

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.splash);

        pre = new RbPreference(this);
        // Written on every launch, so the "PUSH_SATE" key is set back to true each time this
        // screen starts.
        pre.put("PUSH_SATE", true);

        cDialog.showLoading(SplashActivity.this);

        ApplicationBase.phone_language = Locale.getDefault().getLanguage();

        // The Handler is created on the main thread, so checkPermission runs on the UI thread
        // after the one-second delay, while the loading dialog is already visible.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                checkPermission();
            }
        }, 1000);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The request code and grantResults are not read; the permissions are checked again from
        // scratch, so a result from any request leads here.
        if (getMissingPermissions().size() == 0) {
            new VersionAsyncTask().execute();
        } else {
            //권한 허용 실패한부분이 한개라도 있으면 다시 퍼미션 허용에 대한 안내를 필요로한다.
            final AlertDialog.Builder builder = new AlertDialog.Builder(SplashActivity.this);
            // The dialog cannot be cancelled, so the user must either open settings or leave the
            // app.
            builder.setMessage(CommonUtil.typeface(getResources().getString(R.string.splash_authority))).setCancelable(false);
            builder.setPositiveButton(CommonUtil.typeface(CommonUtil.typeface(getResources().getString(R.string.move))), new DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface dialog, final int id) {
                    dialog.dismiss();
                    // Opens this app's details page in system settings; returning from it calls
                    // onActivityResult with RC_CHECK_PERMISSION.
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                            .setData(Uri.parse("package:" + getPackageName()));
                    startActivityForResult(intent, RC_CHECK_PERMISSION);
                }
            });
            builder.setNegativeButton(CommonUtil.typeface(CommonUtil.typeface(getResources().getString(R.string.cancel))), new DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface dialog, final int id) {
                    // Declining closes the splash screen without a version check.
                    finish();
                }
            });
            final AlertDialog alert = builder.create();
            alert.setTitle(CommonUtil.typeface(CommonUtil.typeface(getResources().getString(R.string.notice))));
            alert.setIcon(R.mipmap.ic_launcher);
            alert.show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RC_CHECK_PERMISSION) {
            // Rechecking can request the permissions again and show the settings dialog again, so
            // the loop continues until every permission is granted or the user cancels.
            checkPermission();
        }
    }

    @Override
    public void onBackPressed() {

    }

    private void checkPermission() {
        // Below Android 6.0 (API 23) permissions are granted at install time, so the version check
        // starts straight away.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ArrayList<String> permissions = getMissingPermissions();
            String[] permissionArray = permissions.toArray(new String[0]);
            if (permissions.size() > 0) {
                ActivityCompat.requestPermissions(SplashActivity.this, permissionArray, RC_CHECK_PERMISSION);
            } else {
                new VersionAsyncTask().execute();
            }
        } else {
            new VersionAsyncTask().execute();
        }
    }

    /**
     * Returns the entries of permissionList that are not granted, in list order; an empty list
     * means every permission is granted.
     */
    public ArrayList<String> getMissingPermissions() {
        ArrayList<String> missingPermissions = new ArrayList<>();
        for (int i = 0; i < permissionList.length; i++) {
            if (ContextCompat.checkSelfPermission(this, permissionList[i]) != PackageManager.PERMISSION_GRANTED) {
                missingPermissions.add(permissionList[i]);
            }
        }
        return missingPermissions;
    }

    private class VersionAsyncTask extends AsyncTask<Void, Void, Void> {

        /**
         * Stays null until doInBackground assigns it; a null meta or result leads to an exception
         * in onPostExecute, which the catch shows as an error popup.
         */
        private VersionData versionData = null;

        @Override
        protected void onPreExecute() {
            cDialog.showLoading(SplashActivity.this);
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... param) {
            String authorization = "searchtime " + pre.getValue("SESSION", "");
            versionData = new VersionData(authorization, "belmetra.searchtime");
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            try {

                if (versionData.meta.code.equals("200")) {

                    // Versions are compared part by part (see compareVersions), so "1.10" ranks
                    // above "1.9" and "1.2.3" above "1.2". A part that is not a number throws
                    // NumberFormatException, which the catch below shows as an error popup.
                    serverVersion = versionData.result.version;
                    // getPackageInfo can throw NameNotFoundException, which also ends in the catch
                    // below.
                    appVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;

                    compulsion = versionData.result.compulsion;

                    // Only a server version strictly newer than the app asks for an update.
                    if (compareVersions(serverVersion, appVersion) > 0) {
                        // Mandatory update: the dialog has only an update button, which opens the
                        // store page and closes the splash screen, so the app cannot go on until
                        // it is updated.
                        if (compulsion.equals("true")) {
                            cDialog.hideLoading();
                            AlertDialog.Builder builder = new AlertDialog.Builder(SplashActivity.this);
                            builder.setMessage(CommonUtil.typeface(CommonUtil.typeface(getResources().getString(R.string.splash_update)))).setCancelable(false);
                            builder.setPositiveButton(CommonUtil.typeface(CommonUtil.typeface(getResources().getString(R.string.update))), new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialog, final int id) {
                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=belmetra.searchtime"));
                                    startActivity(intent);
                                    finish();
                                }
                            });
                            final AlertDialog alert = builder.create();
                            alert.setTitle(CommonUtil.typeface(CommonUtil.typeface(getResources().getString(R.string.update))));
                            alert.setIcon(R.mipmap.ic_launcher);
                            alert.setCancelable(false);
                            alert.show();
                        } else {
                            // Optional update: the cancel button below continues exactly as the
                            // up-to-date branch does.
                            cDialog.hideLoading();
                            AlertDialog.Builder builder = new AlertDialog.Builder(SplashActivity.this);
                            builder.setMessage(CommonUtil.typeface(CommonUtil.typeface(getResources().getString(R.string.splash_update)))).setCancelable(false);
                            builder.setPositiveButton(CommonUtil.typeface(CommonUtil.typeface(getResources().getString(R.string.update))), new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialog, final int id) {
                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=belmetra.searchtime"));
                                    startActivity(intent);
                                    finish();
                                }
                            });
                            builder.setNegativeButton(CommonUtil.typeface(CommonUtil.typeface(getResources().getString(R.string.cancel))), new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialog, final int id) {
                                    // With auto-login on, the stored session is renewed; otherwise
                                    // the user goes to LoginActivity.
                                    if (pre.getValue("AUTO_LOGIN", "").equals("1")) {
                                        new SessionLoginAsyncTask().execute();
                                    } else {
                                        Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
                                        startActivity(intent);
                                        finish();
                                    }
                                }
                            });
                            final AlertDialog alert = builder.create();
                            alert.setTitle(CommonUtil.typeface(CommonUtil.typeface(getResources().getString(R.string.update))));
                            alert.setIcon(R.mipmap.ic_launcher);
                            alert.setCancelable(false);
                            alert.show();
                        }
                    } else if (compareVersions(serverVersion, appVersion) <= 0) {
                        if (pre.getValue("AUTO_LOGIN", "").equals("1")) {
                            new SessionLoginAsyncTask().execute();
                        } else {
                            Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    }
                } else {
                    // Any code other than "200" shows "code : msg" and does not move on from the
                    // splash screen.
                    cDialog.hideLoading();
                    CommonUtil.showErrorPopup(SplashActivity.this, versionData.meta.code + " : " + versionData.meta.msg);
                }
            } catch (Exception e) {
                cDialog.hideLoading();
                CommonUtil.showErrorPopup(SplashActivity.this, e.getMessage());
            }
        }
    }

    /**
     * Renews the login from the stored session key and, on "200", saves the new key before user
     * info is fetched.
     */
    private class SessionLoginAsyncTask extends AsyncTask<Void, Void, Void> {
        private SessionLoginData sessionLoginData = null;

        @Override
        protected void onPreExecute() {
            cDialog.showLoading(SplashActivity.this);
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... param) {
            // Reads the language from the current resource configuration, not from
            // ApplicationBase.phone_language set in onCreate.
            final String current_language = getResources().getConfiguration().locale.getLanguage();

            String packageName = getPackageName();

            String token = FirebaseInstanceId.getInstance().getToken();
            // When no Firebase token is available yet, a text such as "API = 26" is sent in its
            // place, so the token argument is never null.
            if (token == null) {
                token = "API = " + Build.VERSION.SDK_INT;
            }

            String authorization = "searchtime " + pre.getValue("SESSION", "");

            String device_version = getVer();

            // The device hash comes from CommonUtil.getDeviceId, and the app version comes from
            // getVer, which gives an empty string if the version cannot be read.
            String hashcode = CommonUtil.getDeviceId(SplashActivity.this);

            sessionLoginData = new SessionLoginData(authorization, packageName, device_version, hashcode, token, current_language);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            try {

                if (sessionLoginData.meta.code.equals("200")) {

                    ApplicationBase.sessionkey = sessionLoginData.sessionkey;

                    // The new key must be saved before GetUserInfoAsyncTask runs, because that
                    // task builds its authorization from "SESSION" in preferences.
                    pre.put("SESSION", String.valueOf(sessionLoginData.sessionkey));

                    //getInfo 가져오기 실행
                    new GetUserInfoAsyncTask().execute();

                } else if (sessionLoginData.meta.code.equals("424")) {

                    // Code 424 shows a notice first; auto-login and the stored session are cleared
                    // only after the user taps OK, and then the login screen opens.
                    cDialog.hideLoading();

                    AlertDialog.Builder builder = new AlertDialog.Builder(SplashActivity.this);
                    builder.setMessage(CommonUtil.typeface(CommonUtil.typeface(getResources().getString(R.string.splash_login_fail)))).setCancelable(false);
                    builder.setPositiveButton(CommonUtil.typeface(CommonUtil.typeface(getResources().getString(R.string.ok))), new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int id) {
                            dialog.dismiss();

                            pre.put("AUTO_LOGIN", "0");
                            pre.put("SESSION", "");

                            Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    });

                    final AlertDialog alert = builder.create();
                    alert.setTitle(CommonUtil.typeface(CommonUtil.typeface(getResources().getString(R.string.notice))));
                    alert.setIcon(R.mipmap.ic_launcher);
                    alert.setCancelable(false);
                    alert.show();

                } else {

                    // Any other code clears auto-login and the session at once, so this launch and
                    // later ones go to LoginActivity instead of retrying the session.
                    pre.put("AUTO_LOGIN", "0");
                    pre.put("SESSION", "");

                    Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
                    startActivity(intent);
                    finish();

                    cDialog.hideLoading();

                    CommonUtil.showErrorPopup(SplashActivity.this, sessionLoginData.meta.code + " : " + sessionLoginData.meta.msg);
                }

            } catch (Exception e) {

                // On an exception the preferences are left unchanged, so the next launch tries the
                // session login again.
                cDialog.hideLoading();

                CommonUtil.showErrorPopup(SplashActivity.this, e.getMessage());
            }
        }
    }

    /**
     * Loads the profile for the renewed session into static ApplicationBase fields and opens
     * NewMainActivity only when that succeeds.
     */
    private class GetUserInfoAsyncTask extends AsyncTask<Void, Void, Void> {

        private UserInfoData userInfoData = null;

        @Override
        protected void onPreExecute() {
            cDialog.showLoading(SplashActivity.this);
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... param) {
            // The authorization and the session key both come from "SESSION", which
            // SessionLoginAsyncTask has just updated.
            String authorization = "searchtime " + pre.getValue("SESSION", "");
            String session_key = pre.getValue("SESSION", "");
            userInfoData = new UserInfoData(authorization, session_key);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // Hidden before the branches, so the success, error and exception paths all close the
            // loading dialog.
            cDialog.hideLoading();

            try {

                if (userInfoData.meta.code.equals("200")) {

                    ApplicationBase.u_phone = userInfoData.result.u_phone;
                    ApplicationBase.u_id = userInfoData.result.u_id;
                    ApplicationBase.email = userInfoData.result.email;
                    ApplicationBase.u_nick = userInfoData.result.u_nick;
                    ApplicationBase.u_img = userInfoData.result.u_img;
                    ApplicationBase.SSC = userInfoData.result.SSC;
                    ApplicationBase.BCH = userInfoData.result.BCH;
                    ApplicationBase.BTC = userInfoData.result.BTC;
                    ApplicationBase.LTC = userInfoData.result.LTC;
                    ApplicationBase.ETH = userInfoData.result.ETH;
                    ApplicationBase.ETC = userInfoData.result.ETC;
                    ApplicationBase.PAC = userInfoData.result.PAC;

                    // Only the exact value "1" sets isAdult; "0" or any other text clears it, and
                    // a null value throws inside the try and ends in the error popup.
                    if (userInfoData.result.adult.equals("1")) {
                        ApplicationBase.isAdult = true;
                    } else {
                        ApplicationBase.isAdult = false;
                    }

                    // The main screen opens only after every field has been copied, and finish()
                    // removes the splash screen from the back stack.
                    Intent intent = new Intent(SplashActivity.this, NewMainActivity.class);
                    startActivity(intent);
                    finish();

                } else {
                    // An error code keeps the user on the splash screen, with no navigation.
                    CommonUtil.showErrorPopup(SplashActivity.this, userInfoData.meta.code + " : " + userInfoData.meta.msg);
                }

            } catch (Exception e) {
                CommonUtil.showErrorPopup(SplashActivity.this, e.getMessage());
            }
        }
    }

    /**
     * Compares two dotted versions part by part as whole numbers; a missing part counts as 0, so
     * "1.10" is newer than "1.9" and "1.0" equals "1.0.0". Returns a negative number, zero or a
     * positive number as a is older than, the same as or newer than b.
     */
    private static int compareVersions(String a, String b) {
        // Each version is trimmed and split on a literal dot; split drops trailing empty parts, so
        // "1.2." gives the parts 1 and 2, and an empty string gives one empty part, which makes
        // parseInt throw NumberFormatException.
        String[] aParts = a.trim().split("\\.");
        String[] bParts = b.trim().split("\\.");
        // The loop runs over the longer list of parts and stops at the first part that differs.
        // Example: "1.10" against "1.9" is equal at index 0 and returns a positive value at index
        // 1, because 10 is greater than 9.
        for (int i = 0; i < Math.max(aParts.length, bParts.length); i++) {
            // A part past the end of the shorter version counts as 0, so "1.0" against "1.0.0"
            // reaches index 2 as 0 against 0 and returns 0.
            int aPart = i < aParts.length ? Integer.parseInt(aParts[i]) : 0;
            int bPart = i < bParts.length ? Integer.parseInt(bParts[i]) : 0;
            if (aPart != bPart) {
                // Integer.compare only gives the sign, which avoids the overflow that subtracting
                // large parts could cause.
                return Integer.compare(aPart, bPart);
            }
        }
        return 0;
    }

    /**
     * Returns the installed versionName, or an empty string with a printed stack trace if the
     * package lookup fails; SessionLoginAsyncTask sends this as the device version.
     */
    public String getVer() {
        String Version = "";
        try {
            Version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return Version;
    }
}
