/*
 * Sends an email, an id_key and a new pw to the member password update endpoint as one form POST,
 * all inside the constructor, and copies the reply's meta object (code, state, msg) into the
 * public meta field. Callers read meta after construction; any failure to get or parse the reply
 * leaves code "-1" and msg holding the exception message.
 */
package belmetra.searchtime.data.mem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import belmetra.searchtime.util.NetworkUtil;

public class RegPasswordData implements Serializable {

    public Meta meta;

    public RegPasswordData(String email, String id_key, String pw) {
        meta = new Meta();

        List<NameValuePair> parameters = new ArrayList<NameValuePair>();
        parameters.add(new BasicNameValuePair("email", email));
        parameters.add(new BasicNameValuePair("id_key", id_key));
        parameters.add(new BasicNameValuePair("pw", pw));

        String url = "https://api-server.example:444/service_v1/v2/mem/member_password_update.php";
        // The first argument, which the other requests fill with the caller's session key, is an
        // empty string here.
        String respone = NetworkUtil.PostHttp("", url, parameters);

        try {

            JSONObject jsonObject = new JSONObject(new JSONObject(respone).get("meta").toString());
            meta.code = jsonObject.get("code").toString();
            meta.state = jsonObject.get("state").toString();
            meta.msg = jsonObject.get("msg").toString();

        } catch (Exception e) {
            meta.code = "-1";
            meta.msg = e.getMessage();
        }
    }


    public class Meta implements Serializable {
        public String state;
        public String code;
        public String msg;

        public Meta() {
            state = "";
            code = "";
            msg = "";
        }
    }


}
