/*
 * Fetches a point total and coin values from the list_total_coin endpoint, posting an empty form
 * with the caller's session key, and stores the reply's meta and the values from its result
 * object. Each value is kept as the text the reply gives. A meta failure sets code "-1" and msg to
 * the error; a result failure is only logged, so meta still reflects the server.
 */
package belmetra.searchtime.data.shop;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

import belmetra.searchtime.util.L;
import belmetra.searchtime.util.NetworkUtil;

public class ListTotalCoinData implements Serializable {

    public Meta meta;
    public Data result;

    public ListTotalCoinData(String session_key) {
        meta = new Meta();
        result = new Data();

        List<NameValuePair> parameters = new ArrayList<NameValuePair>();

        String url = "https://api-server.example:444/service_v1/v2/shop/list_total_coin.php";
        // The form has no fields; the only caller-supplied value is session_key.
        String respone = NetworkUtil.PostHttp(session_key, url, parameters);

        try {

            JSONObject jsonObject = new JSONObject(new JSONObject(respone).get("meta").toString());
            meta.code = jsonObject.get("code").toString();
            meta.state = jsonObject.get("state").toString();
            meta.msg = jsonObject.get("msg").toString();

            try {

                JSONObject jsonObject1 = new JSONObject(new JSONObject(respone).get("result").toString());

                // point is read first; if it is missing, the catch is reached before any coin, so
                // every result field stays empty while meta keeps the server's code.
                result.point = jsonObject1.get("point").toString();
                result.SSC = jsonObject1.get("SSC").toString();
                result.BTC = jsonObject1.get("BTC").toString();
                result.BCH = jsonObject1.get("BCH").toString();
                result.LTC = jsonObject1.get("LTC").toString();
                result.ETH = jsonObject1.get("ETH").toString();
                result.ETC = jsonObject1.get("ETC").toString();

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

    /**
     * Every field starts empty, so a partial parse leaves unread values as "" rather than null.
     */
    public class Data implements Serializable {
        public String point;

        public String SSC;
        public String BCH;
        public String BTC;
        public String LTC;
        public String ETH;
        public String ETC;

        public Data() {
            point = "";

            SSC = "";
            BCH = "";
            BTC = "";
            LTC = "";
            ETH = "";
            ETC = "";
        }
    }
}
