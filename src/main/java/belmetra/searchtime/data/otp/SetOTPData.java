/*
 * Posts an otpcode and an otpkey with the caller's session key to the endpoint named by
 * HTTPHOST.HOST_SET_OPT, from the constructor, and copies the reply's meta code, state and msg
 * into meta. Callers read meta after construction; a missing reply, bad JSON or a missing key
 * gives code "-1" with the exception message in msg, while state keeps the last value parsed or
 * its empty start.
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

public class SetOTPData implements Serializable {

    public Meta meta;


    public SetOTPData(String session_key, String otpCode, String otpKey) {
        meta = new Meta();

        List<NameValuePair> parameters = new ArrayList<NameValuePair>();
        parameters.add(new BasicNameValuePair("otpcode", otpCode));
        parameters.add(new BasicNameValuePair("otpkey", otpKey));

        L.e("ListEmailNickData", "test : ListEmailNickData : " + "https://api-server.example:444/service_v1/v2/" + HTTPHOST.HOST_SET_OPT);

        String url = "https://api-server.example:444/service_v1/v2/" + HTTPHOST.HOST_SET_OPT;
        String respone = NetworkUtil.PostHttp(session_key, url, parameters);
        L.e("ListEmailNick", "test : ListEmailNick : " + respone);

        try {

            JSONObject jsonObject = new JSONObject(new JSONObject(respone).get("meta").toString());
            // Keys are read in the order code, state, msg; if state is missing, code was already
            // set but the catch then overwrites it with "-1".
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
