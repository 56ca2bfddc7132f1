/*
 * Fetches coin values from the list_price_coin endpoint, posting an empty form with the caller's
 * session key, and stores the reply's meta and the coin values from its result object. Values are
 * kept as the text the reply gives, one field per coin key. A meta failure sets code "-1" and msg
 * to the error; a result failure is only logged, so meta still reflects the server.
 */
package belmetra.searchtime.data.shop;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

import belmetra.searchtime.util.L;
import belmetra.searchtime.util.NetworkUtil;

public class ListPriceCoinData implements Serializable {

    public Meta meta;
    public Data result;

    public ListPriceCoinData(String session_key) {
        meta = new Meta();
        result = new Data();

        List<NameValuePair> parameters = new ArrayList<NameValuePair>();

        String url = "https://api-server.example:444/service_v1/v2/shop/list_price_coin.php";
        String respone = NetworkUtil.PostHttp(session_key, url, parameters);

        try {

            JSONObject jsonObject = new JSONObject(new JSONObject(respone).get("meta").toString());
            meta.code = jsonObject.get("code").toString();
            meta.state = jsonObject.get("state").toString();
            meta.msg = jsonObject.get("msg").toString();

            try {

                JSONObject jsonObject1 = new JSONObject(new JSONObject(respone).get("result").toString());

                // Keys are read in the order SSC, BTC, BCH, LTC, ETH, ETC, so a missing BCH, for
                // example, leaves SSC and BTC set and the last four empty.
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

    public class Data implements Serializable {
        /**
         * Not read from this reply, so it stays an empty string.
         */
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
