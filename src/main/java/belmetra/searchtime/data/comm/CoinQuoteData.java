/*
 * Requests the coin quote endpoint from the constructor and maps the JSON reply onto two nested
 * holders: Meta for the status block and Data for the prices. Meta is parsed first, and result is
 * read only after that succeeds, so a failed meta leaves every Data field at "". Every value is
 * stored through toString, so numbers become text and a JSON null becomes "null". meta.code is the
 * value to check before trusting result.
 */
package belmetra.searchtime.data.comm;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

import belmetra.searchtime.util.L;
import belmetra.searchtime.util.NetworkUtil;

/**
 * Fetches the current coin prices (KRW per coin) and the payment fee while constructing. No form
 * fields are sent. result.SSC/BTC/ETH/PAC/fee fill sscQuote/btcQuote/ethQuote/pacQuote/fee; fee is
 * a fraction ("0.01" is 1 %).
 */
public class CoinQuoteData implements Serializable {

    public Meta meta;
    public Data result;

    /**
     * session_key is only handed on to NetworkUtil.PostHttp.
     */
    public CoinQuoteData(String session_key) {
        meta = new Meta();
        result = new Data();

        List<NameValuePair> parameters = new ArrayList<NameValuePair>();

        String url = "https://api.example:444/app_v1/v2/comm/coin_quote.php";
        String respone = NetworkUtil.PostHttp(session_key, url, parameters);

        try {

            // Keys are read in the order code, state, msg. If msg is missing, code becomes "-1",
            // state keeps the server's value, and msg gets the exception message, which may be
            // null.
            JSONObject jsonObject = new JSONObject(new JSONObject(respone).get("meta").toString());
            meta.code = jsonObject.get("code").toString();
            meta.state = jsonObject.get("state").toString();
            meta.msg = jsonObject.get("msg").toString();

            // A failure inside result is only logged and the server's meta is kept.
            try {

                JSONObject jsonObject1 = new JSONObject(new JSONObject(respone).get("result").toString());

                // Fields fill in key order. A reply lacking "ETH" leaves sscQuote and btcQuote
                // set, and ethQuote, pacQuote and fee at "".
                result.sscQuote = jsonObject1.get("SSC").toString();
                result.btcQuote = jsonObject1.get("BTC").toString();
                result.ethQuote = jsonObject1.get("ETH").toString();
                result.pacQuote = jsonObject1.get("PAC").toString();
                result.fee = jsonObject1.get("fee").toString();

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
        public String sscQuote;
        public String btcQuote;
        public String ethQuote;
        public String pacQuote;
        public String fee;

        public Data() {
            sscQuote = "";
            btcQuote = "";
            ethQuote = "";
            pacQuote = "";
            fee = "";
        }
    }
}
