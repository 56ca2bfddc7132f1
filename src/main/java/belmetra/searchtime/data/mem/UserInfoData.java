/*
 * Fetches one member's profile by posting sessionkey to the member info endpoint from the
 * constructor, filling meta from the reply's meta object and result from its result object.
 * Parsing runs in two levels: a failure in meta sets meta.code to "-1" and msg to the error, while
 * a failure inside result is only logged, so meta keeps the server's values and result is left
 * partly filled. Every result field starts as an empty string, so unread fields read as "" rather
 * than null.
 */
package belmetra.searchtime.data.mem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import belmetra.searchtime.util.L;
import belmetra.searchtime.util.NetworkUtil;

public class UserInfoData implements Serializable {

    public Meta meta;
    public Data result;

    public UserInfoData(String session_key, String sessionkey) {
        meta = new Meta();
        result = new Data();

        List<NameValuePair> parameters = new ArrayList<NameValuePair>();
        parameters.add(new BasicNameValuePair("sessionkey", sessionkey));

        String url = "https://api-server.example:444/service_v1/v2/mem/list_info.php";

        // Two keys travel here: session_key is handed to PostHttp apart from the form, while
        // sessionkey goes in the form body.
        String respone = NetworkUtil.PostHttp(session_key, url, parameters);

        try {

            JSONObject jsonObject = new JSONObject(new JSONObject(respone).get("meta").toString());
            meta.code = jsonObject.get("code").toString();
            meta.state = jsonObject.get("state").toString();
            meta.msg = jsonObject.get("msg").toString();

            try {

                JSONObject jsonObject1 = new JSONObject(new JSONObject(respone).get("result").toString());

                // Fields are copied in order and stop at the first missing key; for example, if
                // the reply lacks email, u_phone and u_id are set and the rest stay empty.
                result.u_phone = jsonObject1.get("u_phone").toString();
                result.u_id = jsonObject1.get("u_id").toString();
                result.email = jsonObject1.get("email").toString();

                result.u_nick = jsonObject1.get("u_nick").toString();
                result.u_img = jsonObject1.get("u_img").toString();


                result.adult = jsonObject1.get("adult").toString();

                // BCH, LTC and ETC are not read from this reply, so they keep their empty starting
                // values.
                result.SSC = jsonObject1.get("SSC").toString();
                result.BTC = jsonObject1.get("BTC").toString();
                result.ETH = jsonObject1.get("ETH").toString();
                result.PAC = jsonObject1.get("PAC").toString();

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
            state = "";
            code = "";
            msg = "";
        }
    }

    public class Data implements Serializable {
        public String u_phone;
        public String u_id;
        public String email;
        public String u_nick;
        public String u_img;


        public String SSC;
        public String BCH;
        public String BTC;
        public String LTC;
        public String ETH;
        public String ETC;
        public String PAC;

        public String adult;

        public Data() {
            u_phone = "";
            u_id = "";
            email = "";
            u_nick = "";
            u_img = "";

            SSC = "";
            BCH = "";
            BTC = "";
            LTC = "";
            ETH = "";
            ETC = "";
            PAC = "";

            adult = "";
        }
    }
}
