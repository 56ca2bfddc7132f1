/*
 * Records a coin and point payment as an order: the constructor posts the caller's payment fields
 * together with a fixed set of order fields. It then reads meta and the returned order code and
 * expected time. It posts to a different endpoint from OrderRequestData, directly under the v2
 * path rather than the member path. The reply is parsed the same way, and result stays empty when
 * its block cannot be read.
 */
package belmetra.searchtime.data.mem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import belmetra.searchtime.util.NetworkUtil;

public class PayCoinPointData implements Serializable {
    public Meta meta = new Meta();
    public Data result = new Data();

    public PayCoinPointData(String authorization, String user_id, String shop_id, String type, String coin, String order_money,
                     String point, String price, String fee, String ot_id) {

        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

        // The sending order differs from the constructor's. The constructor takes coin,
        // order_money, point, but the request lists coin, point, order_money, so arguments ordered
        // by the request would swap point and order_money.
        nameValuePairs.add(new BasicNameValuePair("user_id", user_id));
        nameValuePairs.add(new BasicNameValuePair("shop_id", shop_id));
        nameValuePairs.add(new BasicNameValuePair("type", type));
        nameValuePairs.add(new BasicNameValuePair("coin", coin));
        nameValuePairs.add(new BasicNameValuePair("point", point));
        nameValuePairs.add(new BasicNameValuePair("order_money", order_money));
        nameValuePairs.add(new BasicNameValuePair("price", price));
        nameValuePairs.add(new BasicNameValuePair("fee", fee));
        nameValuePairs.add(new BasicNameValuePair("ot_id", ot_id));

        // These twelve keys are constants rather than arguments, so callers cannot vary them
        // through this class. order_code is sent as an empty string and image as a fixed file
        // name.
        nameValuePairs.add(new BasicNameValuePair("order_list", "0"));
        nameValuePairs.add(new BasicNameValuePair("extra_money", "0"));
        nameValuePairs.add(new BasicNameValuePair("request_text", "0"));
        nameValuePairs.add(new BasicNameValuePair("discount_money", "0"));
        nameValuePairs.add(new BasicNameValuePair("instore", "1"));
        nameValuePairs.add(new BasicNameValuePair("method", "4"));
        nameValuePairs.add(new BasicNameValuePair("takeout", "0"));
        nameValuePairs.add(new BasicNameValuePair("image", "coin.png"));
        nameValuePairs.add(new BasicNameValuePair("order_time", "0"));
        nameValuePairs.add(new BasicNameValuePair("order_code", ""));
        nameValuePairs.add(new BasicNameValuePair("order_category", "1"));
        nameValuePairs.add(new BasicNameValuePair("visitor_num", "1"));

        String result = NetworkUtil.PostHttp(authorization, "https://api.example:444/app_v1/v2/update_orders.php", nameValuePairs);

        try {
            JSONObject jsonMeta = new JSONObject(new JSONObject(result).get("meta").toString());

            meta.code = jsonMeta.get("code").toString();
            meta.state = jsonMeta.get("state").toString();
            meta.msg = jsonMeta.get("msg").toString();

            try{
                // As in OrderRequestData, the empty catch leaves order_code and expect_time at ""
                // without any other trace.
                JSONObject jsonResult = new JSONObject(new JSONObject(result).get("result").toString());

                this.result.order_code = jsonResult.get("order_code").toString();
                this.result.expect_time = jsonResult.get("expect_time").toString();

            }catch (Exception e){}

        }catch (Exception e){
            meta.code = "-1";
            meta.msg = e.getMessage();
        }
    }

    public class Meta implements Serializable{
        public String state = "";
        public String code = "";
        public String msg = "";
    }

    public class Data implements Serializable {
        public String order_code = "";
        public String expect_time = "";
    }
}
