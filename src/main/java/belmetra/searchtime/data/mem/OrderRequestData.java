/*
 * Registers an order: the constructor posts fifteen caller-supplied order fields to the order
 * endpoint. It then reads meta and, from the result object, the order code and expected time. All
 * values, amounts and counts included, travel as strings, and both returned values are kept as the
 * strings the server sent. The result block is parsed separately after meta, so a reply with a
 * valid meta but no usable result leaves order_code and expect_time empty.
 */
package belmetra.searchtime.data.mem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import belmetra.searchtime.util.NetworkUtil;

public class OrderRequestData implements Serializable {
    public Meta meta = new Meta();
    public Data result = new Data();

    public OrderRequestData(String authorization, String user_id, String shop_id, String order_list,
                            String order_money, String extra_money, String request_text, String discount_money,
                            String instore, String method, String takeout, String image,
                            String order_time, String order_code, String order_category, String visitor_num) {

        // Keys match the parameter names one to one. PayCoinPointData sends the same fifteen keys
        // but fills most of them with fixed values.
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

        nameValuePairs.add(new BasicNameValuePair("user_id", user_id));
        nameValuePairs.add(new BasicNameValuePair("shop_id", shop_id));
        nameValuePairs.add(new BasicNameValuePair("order_list", order_list));
        nameValuePairs.add(new BasicNameValuePair("order_money", order_money));
        nameValuePairs.add(new BasicNameValuePair("extra_money", extra_money));
        nameValuePairs.add(new BasicNameValuePair("request_text", request_text));
        nameValuePairs.add(new BasicNameValuePair("discount_money", discount_money));
        nameValuePairs.add(new BasicNameValuePair("instore", instore));
        nameValuePairs.add(new BasicNameValuePair("method", method));
        nameValuePairs.add(new BasicNameValuePair("takeout", takeout));
        nameValuePairs.add(new BasicNameValuePair("image", image));
        nameValuePairs.add(new BasicNameValuePair("order_time", order_time));
        nameValuePairs.add(new BasicNameValuePair("order_code", order_code));
        nameValuePairs.add(new BasicNameValuePair("order_category", order_category));
        nameValuePairs.add(new BasicNameValuePair("visitor_num", visitor_num));

        String result = NetworkUtil.PostHttp(authorization, "https://api.example:444/app_v1/v2/mem/reg_orders.php", nameValuePairs);

        try {
            JSONObject jsonMeta = new JSONObject(new JSONObject(result).get("meta").toString());

            meta.code = jsonMeta.get("code").toString();
            meta.state = jsonMeta.get("state").toString();
            meta.msg = jsonMeta.get("msg").toString();

            try{
                // The empty catch leaves no trace of a failure here. An empty order_code is the
                // only sign that the result could not be read while meta still reports the
                // server's status.
                JSONObject jsonResult = new JSONObject(new JSONObject(result).get("result").toString());

                this.result.order_code = jsonResult.get("order_code").toString();
                this.result.expect_time = jsonResult.get("expect_time").toString();

            }catch (Exception e){}

        }catch (Exception e){
            // Replaces any code already read with "-1" and puts the exception text in msg.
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
