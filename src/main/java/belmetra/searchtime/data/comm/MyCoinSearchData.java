/*
 * Posts user_id to the balance endpoint from the constructor and copies the JSON reply into Meta
 * and Data. The meta block is parsed first. If it cannot be read, code becomes "-1", msg gets the
 * exception message and result is never touched. Each value is stored through toString, so a
 * numeric point becomes text and a JSON null becomes "null".
 */
package belmetra.searchtime.data.comm;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import belmetra.searchtime.util.L;
import belmetra.searchtime.util.NetworkUtil;

/**
 * Fetches the user's point and coin balances while constructing. result.point/SSC/BTC/ETH/PAC fill
 * the lower-case fields of Data.
 */
public class MyCoinSearchData implements Serializable {

    public Meta meta;
    public Data result;

    /**
     * session_key goes to NetworkUtil.PostHttp unchanged, and user_id is the only form field.
     */
    public MyCoinSearchData(String session_key, String user_id) {
        meta = new Meta();
        result = new Data();

        List<NameValuePair> parameters = new ArrayList<NameValuePair>();
        parameters.add(new BasicNameValuePair("user_id", user_id));

        String url = "https://api.example:444/app_v1/v2/comm/my_coin_search.php";
        String respone = NetworkUtil.PostHttp(session_key, url, parameters);

        try {

            JSONObject jsonObject = new JSONObject(new JSONObject(respone).get("meta").toString());
            meta.code = jsonObject.get("code").toString();
            meta.state = jsonObject.get("state").toString();
            meta.msg = jsonObject.get("msg").toString();

            // A failure inside result is only logged, so fields not read stay "".
            try {

                JSONObject jsonObject1 = new JSONObject(new JSONObject(respone).get("result").toString());

                // Keys are read in the order point, SSC, BTC, ETH, PAC. A reply missing "BTC"
                // keeps point and ssc, and leaves btc, eth and pac at "".
                result.point = jsonObject1.get("point").toString();
                result.ssc = jsonObject1.get("SSC").toString();
                result.btc = jsonObject1.get("BTC").toString();
                result.eth = jsonObject1.get("ETH").toString();
                result.pac = jsonObject1.get("PAC").toString();

            } catch (Exception e) {
                L.e("exception", "test : exception : " + e.getMessage());
            }

        } catch (Exception e) {
            // state is not reset here. It holds "", or the server's state when only msg failed to
            // read.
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
        public String point;

        public String ssc;
        public String btc;
        public String eth;
        public String pac;

        public Data() {
            point = "";

            ssc = "";
            btc = "";
            eth = "";
            pac = "";
        }
    }
}
