/*
 * Posts an otpkey with the caller's session key to the endpoint named by HTTPHOST.HOST_CHECK_OPT,
 * in the constructor, and copies the reply's meta code, state and msg into meta. The URL is the
 * fixed service base followed by that constant, and both the URL and the raw reply are logged. If
 * the reply cannot be parsed or lacks a key, code becomes "-1" and msg the exception message.
 */
package belmetra.searchtime.data.otp;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import belmetra.searchtime.data.HTTPHOST;
import belmetra.searchtime.util.L;
import belmetra.searchtime.util.NetworkUtil;

public class CheckOtpData implements Serializable {

    public Meta meta;

    public CheckOtpData(String session_key, String otpKey) {
        meta = new Meta();

        List<NameValuePair> parameters = new ArrayList<NameValuePair>();
        parameters.add(new BasicNameValuePair("otpkey", otpKey));

        L.e("ListEmailNickData", "test : ListEmailNickData : " + "https://api-server.example:444/service_v1/v2/" + HTTPHOST.HOST_CHECK_OPT);

        String url = "https://api-server.example:444/service_v1/v2/" + HTTPHOST.HOST_CHECK_OPT;
        String respone = NetworkUtil.PostHttp(session_key, url, parameters);
        L.e("ListEmailNick", "test : ListEmailNick : " + respone);

        try {

            // A JSON null value is not an error here: get returns the JSON null marker, whose
            // toString gives the text "null".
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
