/*
 * Logs a member in: the constructor posts the credentials, app details, device details and
 * language to the login endpoint, then reads meta and the session key from the reply. The device
 * name and model come from android.os.Build rather than from the caller. The key sits under a
 * "session" object, not "result". If it cannot be read, result.sessionkey stays empty while meta
 * keeps the server's values.
 */
package belmetra.searchtime.data.mem;

import android.os.Build;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import belmetra.searchtime.util.L;
import belmetra.searchtime.util.NetworkUtil;

public class LoginData implements Serializable {
    public Meta meta = new Meta();
    public Data result = new Data();

    public LoginData(String authorization, String email, String pw, String app_package, String app_version,
               String app_device_serial, String app_push_key, String app_language) {

        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

        nameValuePairs.add(new BasicNameValuePair("email", email));
        nameValuePairs.add(new BasicNameValuePair("pw", pw));
        nameValuePairs.add(new BasicNameValuePair("app_package", app_package));
        nameValuePairs.add(new BasicNameValuePair("app_version", app_version));
        nameValuePairs.add(new BasicNameValuePair("app_device_serial", app_device_serial));
        nameValuePairs.add(new BasicNameValuePair("app_push_key", app_push_key));

        // Both values are read from Build's static fields inside try blocks and fall back to "" if
        // reading throws, so the request is still built.
        String app_device_name;
        String app_device_model;

        try {
            app_device_name = Build.DEVICE;
        } catch (Exception e) {
            app_device_name = "";
        }

        try {
            app_device_model = Build.MODEL;
        } catch (Exception e) {
            app_device_model = "";
        }

        // The two Build values are inserted before app_language, so app_language is sent last even
        // though it is only the seventh constructor argument.
        nameValuePairs.add(new BasicNameValuePair("app_device_name", app_device_name));
        nameValuePairs.add(new BasicNameValuePair("app_device_model", app_device_model));
        nameValuePairs.add(new BasicNameValuePair("app_language", app_language));

        String url = "https://api.example:444/app_v1/v2/mem/login.php";
        String result = NetworkUtil.PostHttp(authorization, url, nameValuePairs);

        try {
            JSONObject jsonMeta = new JSONObject(new JSONObject(result).get("meta").toString());

            meta.code = jsonMeta.get("code").toString();
            meta.state = jsonMeta.get("state").toString();
            meta.msg = jsonMeta.get("msg").toString();

            try{
                // A reply with a valid meta but no "session" object only passes the message to L.e
                // here. An empty sessionkey alone therefore does not show whether parsing failed
                // or the reply simply had no session.
                JSONObject jsonResult = new JSONObject(new JSONObject(result).get("session").toString());

                this.result.sessionkey = jsonResult.get("sessionkey").toString();
            }catch (Exception e){
                L.e("exception", "test : exception : "+e.getMessage());
            }

        }catch (Exception e){
            meta.code = "-1";
            meta.msg = e.getMessage();
        }
    }

    public class Meta implements Serializable{
        public String state = "";
        public String code = "";
        public String msg = "";
    }


    public class Data implements Serializable{
        public String sessionkey = "";
    }
}
