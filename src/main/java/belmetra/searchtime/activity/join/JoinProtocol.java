/*
 * Wraps the join screen's four server calls (send an email code, check join details for
 * duplicates, fetch the terms list, sign up), each in its own AsyncTask. Every task shows the
 * shared loading dialog on the UI thread and builds its response data object in the background.
 * Back on the UI thread it hides the dialog. On meta code "200" it hands the object to a JoinAct
 * callback; otherwise it shows an error popup with the code and message. Any exception while
 * reading the result, such as a null meta, is also caught and shown as a popup with the exception
 * message.
 */
package belmetra.searchtime.activity.join;

import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;

import java.util.Locale;

import belmetra.searchtime.activity.base.ApplicationBase;
import belmetra.searchtime.data.mem.EmailCheckData;
import belmetra.searchtime.data.mem.JoinCheckData;
import belmetra.searchtime.data.mem.JoinData;
import belmetra.searchtime.data.mem.ListProvisionData;
import belmetra.searchtime.util.CDialog;
import belmetra.searchtime.util.CommonUtil;

/**
 * 멤버 관련 프로토콜
 */
public class JoinProtocol {

    /**
     * One loading dialog shared by all tasks this instance starts.
     */
    private CDialog cDialog = null;

    /**
     * Used as the Context for dialogs, package data and device data, and as the receiver of every
     * success callback.
     */
    private JoinAct joinAct;

    public JoinProtocol(JoinAct act) {
        this.cDialog = new CDialog();
        joinAct = act;
    }

    /**
     * 회원가입 API
     * 
     * @param email      고객 이메일
     * @param pw         비밀번호
     * @param nick       닉네임
     * @param pin        고객 이메일 코드
     * @param phone      고객 핸드폰 번호
     * @param id_key     고객 일련번호
     * @param referee    추천인
     * @param provision  이용약관
     * @param email_key  고객 이메일 키
     * @param name       고객 이름
     */
    public void join(String email, String pw, String nick, String pin, String phone, String id_key, String referee, String provision,
                     String email_key, String name) {
        // A new task is built on each call because an AsyncTask instance can be executed only
        // once.
        JoinAsyncTask task = new JoinAsyncTask(email, pw, nick, pin, phone, id_key, referee, provision, email_key, name);
        task.execute();
    }

    /**
     * 가입 정보 중복 체크
     */
    public void joinCheck(String type, String value) {
        // The type argument is stored as the task's state field and sent with value to the
        // duplicate check.
        JoinCheckAsyncTask task = new JoinCheckAsyncTask(type, value);
        task.execute();
    }

    /**
     * 이용약관 가져오기
     */
    public void getProvision() {
        ListProvisionAsyncTask task = new ListProvisionAsyncTask();
        task.execute();
    }

    /**
     * 이메일 체크
     * @param email
     */
    public void sendEmail(String email) {
        // Success is delivered to JoinAct.checkEmail.
        EmailCheckAsyncTask task = new EmailCheckAsyncTask(email);
        task.execute();
    }


    /**
     * 인증번호 발송
     */
    private class EmailCheckAsyncTask extends AsyncTask<Void, Void, Void> {

        private EmailCheckData emailCheckData = null;
        private String email = "";

        /**
         * The email is kept in a field so doInBackground can read it off the UI thread.
         */
        public EmailCheckAsyncTask(String _email) {
            this.email = _email;
        }

        @Override
        protected void onPreExecute() {
            cDialog.showLoading(joinAct);
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            String package_nm = joinAct.getPackageName();
            // The auth string is "searchmining " plus the session key, sent with the email, the
            // literal "1" and this app's package name.
            emailCheckData = new EmailCheckData("searchmining " + ApplicationBase.sessionkey, email, "1", package_nm);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            try {
                // Hiding first closes the dialog on both the success and error branches.
                cDialog.hideLoading();
                // If meta or code is null, the resulting NullPointerException goes to the catch
                // below.
                if (emailCheckData.meta.code.equals("200")) {
                    JoinProtocol.this.joinAct.checkEmail(emailCheckData);
                } else {
                    CommonUtil.showErrorPopup(joinAct, emailCheckData.meta.code + " : " +emailCheckData.meta.msg);
                }
            } catch (Exception e) {
                // The dialog is hidden again here so it cannot stay up when an exception breaks
                // out of the try.
                cDialog.hideLoading();
                CommonUtil.showErrorPopup(joinAct, e.getMessage());
            }
        }

    };


    /**
     * 이용약관 가져오기 Task
     */
    private class ListProvisionAsyncTask extends AsyncTask<Void, Void, Void> {
        ListProvisionData listProvisionData;

        @Override
        protected void onPreExecute() {
            cDialog.showLoading(joinAct);
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {

            // The package name is given as a literal here rather than read from the activity.
            listProvisionData = new ListProvisionData("belmetra.searchtime");

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            try {
                cDialog.hideLoading();
                if (listProvisionData.meta.code.equals("200")) {
                    // Success is delivered to JoinAct.addProvision.
                    joinAct.addProvision(listProvisionData);

                } else {
                    CommonUtil.showErrorPopup(joinAct, listProvisionData.meta.code + " : " + listProvisionData.meta.msg);
                }
            } catch (Exception e) {
                cDialog.hideLoading();
                CommonUtil.showErrorPopup(joinAct, e.getMessage());
            }
        }
    }


    /**
     * 가입 정보 중복 체크 Task
     */
    private class JoinCheckAsyncTask extends AsyncTask<Void, Void, Void> {

        private JoinCheckData joinCheckData = null;
        private String state = "";
        private String value = "";

        public JoinCheckAsyncTask(String _state, String _value) {
            this.state = _state;
            this.value = _value;
        }

        @Override
        protected void onPreExecute() {
            cDialog.showLoading(joinAct);
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {

            // This check sends "searchtime " plus the session key as its auth string.
            joinCheckData = new JoinCheckData("searchtime " + ApplicationBase.sessionkey, state, value);

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            try {
                cDialog.hideLoading();
                if (joinCheckData.meta.code.equals("200")) {
                    // Success is delivered to JoinAct.checkId.
                    joinAct.checkId(joinCheckData);

                } else {
                    CommonUtil.showErrorPopup(joinAct, joinCheckData.meta.code + " : " + joinCheckData.meta.msg);
                }
            } catch (Exception e) {
                cDialog.hideLoading();
                CommonUtil.showErrorPopup(joinAct, e.getMessage());
            }
        }
    }


    /**
     * 회원가입 API Task Class
     */
    private class JoinAsyncTask extends AsyncTask<Void, Void, Void> {

        private JoinData joinData = null;
        private String email;
        private String pw;
        private String nick;
        private String pin;
        private String phone;
        private String id_key;
        private String referee;
        private String provision;
        private String email_key;
        private String name;

        public JoinAsyncTask(String _email, String _pw, String _nick, String _pin, String _phone, String _id_key, String _referee, String _provision, String _email_key, String _name) {
            this.email = _email;
            this.pw = _pw;
            this.nick = _nick;
            this.pin = _pin;
            this.phone = _phone;
            this.id_key = _id_key;
            this.referee = _referee;
            this.provision = _provision;
            this.email_key = _email_key;
            this.name = _name;
        }

        @Override
        protected void onPreExecute() {
            cDialog.showLoading(joinAct);
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {

            //버전 정보
            String appVer = "";
            try {
                // If the package lookup fails, appVer stays "". A null versionName would become
                // the text "null" through String.valueOf.
                appVer = String.valueOf(joinAct.getPackageManager().getPackageInfo(joinAct.getPackageName(), 0).versionName);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            String device_md = "";
            String model_nm = "";
            // Each Build read has its own try, so a failure leaves only that value as "" and does
            // not skip the other.
            try {
                device_md= Build.DEVICE;
            } catch (Exception e) {
            }

            try {
                model_nm = Build.MODEL;
            } catch (Exception e) {
            }

            String join_app = joinAct.getPackageName();

            // The device id comes from CommonUtil and is sent alongside the model and device
            // names.
            String deviceIdStr = CommonUtil.getDeviceId(joinAct);

            // The arguments are positional, so their order must match the JoinData constructor.
            // The language is the default locale's code, for example "ko" on a Korean-locale
            // device.
            joinData = new JoinData("searchmining " + ApplicationBase.sessionkey, Locale.getDefault().getLanguage(),join_app,
                    this.email, this.pw, this.nick,
                    this.pin, this.phone, this.id_key, referee, provision, email_key, name, appVer, model_nm, deviceIdStr, device_md);

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            try {
                cDialog.hideLoading();
                // Codes 421 and 422 go to emailError with the code itself. Any other non-200 code
                // is shown as "code : msg".
                if (joinData.meta.code.equals("200")) {
                    joinAct.joinSeceess();
                } else if(joinData.meta.code.equals("421") || joinData.meta.code.equals("422")) { // 이메일 관련 에러
                    joinAct.emailError(joinData.meta.code);
                } else {
                    CommonUtil.showErrorPopup(joinAct, joinData.meta.code + " : " +joinData.meta.msg);
                }
            } catch (Exception e) {
                cDialog.hideLoading();
                CommonUtil.showErrorPopup(joinAct, e.getMessage());
            }
        }
    }
}
