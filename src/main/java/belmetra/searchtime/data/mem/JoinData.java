/*
 * Registers a new member: the constructor posts sixteen caller-supplied fields to the registration
 * endpoint and keeps only the meta block of the reply. No other part of the response is read, so
 * success or failure is judged from meta.code alone. That code is set to "-1" locally when the
 * reply cannot be parsed or meta lacks code, state or msg.
 */
package belmetra.searchtime.data.mem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import belmetra.searchtime.util.NetworkUtil;

public class JoinData implements Serializable {
    public Meta meta = new Meta();

    public JoinData(String authorization, String app_language, String app_package, String email, String pw,
               String nick, String pin, String phone, String id_key, String referee, String provision,
               String email_key, String name, String app_version, String app_device_model, String app_device_serial, String app_device_name) {

        // Each argument is sent unchanged, in the order listed, under a key equal to its parameter
        // name. There is no validation or trimming here, so empty or malformed values reach the
        // server as given.
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

        nameValuePairs.add(new BasicNameValuePair("app_language", app_language));
        nameValuePairs.add(new BasicNameValuePair("app_package", app_package));
        nameValuePairs.add(new BasicNameValuePair("email", email));
        nameValuePairs.add(new BasicNameValuePair("pw", pw));
        nameValuePairs.add(new BasicNameValuePair("nick", nick));
        nameValuePairs.add(new BasicNameValuePair("pin", pin));
        nameValuePairs.add(new BasicNameValuePair("phone", phone));
        nameValuePairs.add(new BasicNameValuePair("id_key", id_key));
        nameValuePairs.add(new BasicNameValuePair("referee", referee));
        nameValuePairs.add(new BasicNameValuePair("provision", provision));
        nameValuePairs.add(new BasicNameValuePair("email_key", email_key));
        nameValuePairs.add(new BasicNameValuePair("name", name));
        nameValuePairs.add(new BasicNameValuePair("app_version", app_version));
        nameValuePairs.add(new BasicNameValuePair("app_device_model", app_device_model));
        nameValuePairs.add(new BasicNameValuePair("app_device_serial", app_device_serial));
        nameValuePairs.add(new BasicNameValuePair("app_device_name", app_device_name));

        String result = NetworkUtil.PostHttp(authorization, "https://api.example:444/app_v1/v2/mem/member_register.php", nameValuePairs);


        try {
            // If "state" is missing, the code read just before is overwritten with "-1" by the
            // catch, so a partly read meta never reports the server's code.
            JSONObject jsonMeta = new JSONObject(new JSONObject(result).get("meta").toString());

            meta.code = jsonMeta.get("code").toString();
            meta.state = jsonMeta.get("state").toString();
            meta.msg = jsonMeta.get("msg").toString();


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
}
