/*
 * Posts order_code with the caller's session key to the order_cancel endpoint from the constructor
 * and copies the reply's meta code, state and msg into meta. The outcome is only in meta: a failed
 * request or unparsable reply gives code "-1" and msg set to the exception's message.
 */
package belmetra.searchtime.data.shop;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import belmetra.searchtime.util.NetworkUtil;

public class OrderCancelData implements Serializable {

    public Meta meta;

    public OrderCancelData(String session_key, String order_code) {
        meta = new Meta();

        List<NameValuePair> parameters = new ArrayList<NameValuePair>();

        parameters.add(new BasicNameValuePair("order_code", order_code));
        String url = "https://api-server.example:444/service_v1/v2/shop/order_cancel.php";
        String respone = NetworkUtil.PostHttp(session_key, url, parameters);

        try {

            // A reply without a meta object falls to the catch, so code "-1" also covers an empty
            // or non-JSON body.
            JSONObject jsonObject = new JSONObject(new JSONObject(respone).get("meta").toString());
            meta.code = jsonObject.get("code").toString();
            meta.state = jsonObject.get("state").toString();
            meta.msg = jsonObject.get("msg").toString();

        } catch (Exception e) {
            meta.code = "-1";
            // getMessage can return null, so after a failure msg is not always a string.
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
