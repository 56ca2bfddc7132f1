/*
 * Logs a device in by posting app and device details with the session key to the login endpoint
 * from the constructor, then keeps the reply's meta code and msg plus the session's sessionkey.
 * Device name and model come from android.os.Build; each read is wrapped on its own, so a failure
 * sends an empty value instead of stopping the request. Callers check meta.code after construction
 * and use sessionkey only when parsing succeeded.
 */
package belmetra.searchtime.data.mem;

import android.os.Build;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import belmetra.searchtime.util.NetworkUtil;

public class SessionLoginData implements Serializable {

    public Meta meta;

    /**
     * Stays null unless the reply holds both a parsable meta and a session object with a
     * sessionkey.
     */
    public String sessionkey;

    public SessionLoginData(String session_key, String app_package, String app_version, String app_device_serial, String app_push_key, String app_language) {
        meta = new Meta();

        List<NameValuePair> parameters = new ArrayList<NameValuePair>();

        parameters.add(new BasicNameValuePair("app_package", app_package));
        parameters.add(new BasicNameValuePair("app_version", app_version));
        parameters.add(new BasicNameValuePair("app_device_serial", app_device_serial));
        parameters.add(new BasicNameValuePair("app_push_key", app_push_key));

        String name = "";
        String model = "";
        try {
            name = Build.DEVICE;
        } catch (Exception e) {

        }
        try {
            model = Build.MODEL;
        } catch (Exception e) {

        }


        parameters.add(new BasicNameValuePair("app_device_name", name));
        parameters.add(new BasicNameValuePair("app_device_model", model));
        parameters.add(new BasicNameValuePair("app_language", app_language));

        String url = "https://api-server.example:444/service_v1/v2/mem/login.php";

        String respone = NetworkUtil.PostHttp(session_key, url, parameters);

        try {

            JSONObject jsonObject = new JSONObject(new JSONObject(respone).get("meta").toString());
            meta.code = jsonObject.get("code").toString();
            meta.msg = jsonObject.get("msg").toString();

            // Shares the try with the meta parsing, so a reply without session turns meta.code
            // into "-1" even if the server sent its own code, and sessionkey stays null.
            sessionkey = new JSONObject(new JSONObject(respone).get("session").toString()).get("sessionkey").toString();

        } catch (Exception e) {
            meta.code = "-1";
            meta.msg = e.getMessage();
        }
    }


    public class Meta implements Serializable {
        public String code;
        public String msg;

        public Meta() {
            code = "";
            msg = "";
        }
    }

}
