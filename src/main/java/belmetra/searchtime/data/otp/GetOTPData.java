/*
 * Asks the endpoint named by HTTPHOST.HOST_GET_OPT for OTP data, posting an empty form with the
 * caller's session key, and stores the reply's meta plus its result. From result, otpqr goes to
 * qrImageURL and otpcode to otpCode. A meta failure sets code "-1" and msg to the error; a failure
 * inside result is only logged, leaving meta as the server sent it.
 */
package belmetra.searchtime.data.otp;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

import belmetra.searchtime.data.HTTPHOST;
import belmetra.searchtime.util.L;
import belmetra.searchtime.util.NetworkUtil;

public class GetOTPData implements Serializable {

    public Meta meta;
    public Data result;
    public GetOTPData(String session_key) {
        meta = new Meta();
        result = new Data();

        List<NameValuePair> parameters = new ArrayList<NameValuePair>();

        // parameters is still empty at this point, so its text in the log is "[]".
        L.e("ListEmailNickData", "test : ListEmailNickData : " + "https://api-server.example:444/service_v1/v2/" + HTTPHOST.HOST_GET_OPT + parameters.toString());

        String url = "https://api-server.example:444/service_v1/v2/" + HTTPHOST.HOST_GET_OPT;
        String respone = NetworkUtil.PostHttp(session_key, url, parameters);
        L.e("ListEmailNick", "test : ListEmailNick : " + respone);

        try {

            JSONObject jsonObject = new JSONObject(new JSONObject(respone).get("meta").toString());
            meta.code = jsonObject.get("code").toString();
            meta.state = jsonObject.get("state").toString();
            meta.msg = jsonObject.get("msg").toString();

            try {
                JSONObject jsonObject1 = new JSONObject(new JSONObject(respone).get("result").toString());
                // If otpqr is missing, the jump to the catch skips otpcode too, so otpCode keeps
                // its starting empty string.
                result.qrImageURL = jsonObject1.get("otpqr").toString();
                result.otpCode = jsonObject1.get("otpcode").toString();

            } catch (Exception e) {
                L.e("exception", "test : exception : " + e.getMessage());
            }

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
            msg = "";
        }
    }

    public class Data implements Serializable {
        public String qrImageURL;
        public String otpCode;


        public Data() {
            otpCode = "";
        }
    }
}
