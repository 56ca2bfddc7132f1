/*
 * Fetches one page of the user's order history and parses the JSON reply into meta status fields
 * and a list of Data rows, all inside the constructor. It posts user_id, type, page and count with
 * the session, so the object is complete once construction returns. If the reply or its meta
 * object cannot be parsed, meta.code becomes "-1", meta.msg holds the exception message and result
 * stays empty. Every value is kept as the string that toString gives, so a JSON null arrives as
 * the text null.
 */
package belmetra.searchtime.data.shop;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import belmetra.searchtime.util.L;
import belmetra.searchtime.util.NetworkUtil;

public class OrderInfoData implements Serializable {
    public Meta meta = new Meta();

    /**
     * The server's code, state and msg are copied here; the value "-1" is set only locally, when
     * parsing fails.
     */
    public class Meta implements Serializable{
        public String state = "";
        public String code = "";
        public String msg = "";
    }

    public ArrayList<Data> result = new ArrayList<>();
    /**
     * One order row; in the shown parsing, a default survives only in s_id, when the reply has no
     * s_id key.
     */
    public class Data implements Serializable{
        public String o_id = "0";
        public String o_code = "";
        public String o_step= "0";
        public String o_img = "";
        public String o_expect_date = "";
        public String o_date = "";
        public String shop_name = "";
        public String shop_phone = "";
        public String shop_category = "0";
        public String menu_count = "0";
        public String menu_name = "";
        public String s_id = "";
        public String use_point = "";
        public String use_type = "";
        public String use_coin = "";
        public String use_amount ="";
        public String fee = "";
    }

    public OrderInfoData(String session, String user_id, String type, String page, String count)
    {
        //주문 내역 리스트를 요청한다.
        String sendString = "https://api.shop-service.example:444/app_v1/v2/order_info.php";
        List<NameValuePair> data = new ArrayList<>();
        data.add(new BasicNameValuePair("user_id",user_id));
        data.add(new BasicNameValuePair("type",type));
        data.add(new BasicNameValuePair("page",page));
        data.add(new BasicNameValuePair("count",count));
        String json = NetworkUtil.PostHttp(session, sendString, data);
        try {

            // Meta is parsed before result, so a reply without a meta object fails outright and no
            // rows are read.
            JSONObject jsonObject = new JSONObject(new JSONObject(json).get("meta").toString());

            meta.code = jsonObject.get("code").toString();
            meta.state = jsonObject.get("state").toString();
            meta.msg = jsonObject.get("msg").toString();


            //meta 데이터가 있으면 result값을 받아온다.
            try {

                // Result parsing has its own catch, so a missing result array keeps the meta
                // already read. A key missing in any element stops the loop there: earlier rows
                // stay in result, and that row and all later ones are dropped.
                JSONArray jsonArray = new JSONArray(new JSONObject(json).get("result").toString());

                //result 배열만큼 데이터를 result 리스트에 넣어준다.
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject object = jsonArray.getJSONObject(i);
                    Data d = new Data();

                    d.o_id = object.get("o_id").toString();
                    d.o_code = object.get("o_code").toString();
                    d.o_step= object.get("o_step").toString();
                    // o_img is filled from the reply's s_img key.
                    d.o_img = object.get("s_img").toString();
                    d.o_expect_date = object.get("o_expect_date").toString();
                    d.o_date = object.get("o_date").toString();
                    d.shop_name = object.get("shop_name").toString();
                    d.shop_phone = object.get("shop_phone").toString();
                    d.shop_category = object.get("shop_category").toString();
                    d.menu_count = object.get("menu_count").toString();
                    d.menu_name = object.get("menu_name").toString();
                    // The use_* fields come from the reply's point, type, coin and amount keys.
                    d.use_point = object.get("point").toString();
                    d.use_type = object.get("type").toString();
                    d.use_coin = object.get("coin").toString();
                    d.use_amount = object.get("amount").toString();
                    d.fee = object.get("fee").toString();
                    try {

                        // s_id is the only optional key: when it is absent the error is logged,
                        // s_id stays "" and the row is still added.
                        d.s_id = object.get("s_id").toString();
                    }
                    catch(Exception e)
                    {
                        L.e("exception", "test : exception : " + e.getMessage());
                    }

                    result.add(d);
                }
            }  catch (Exception e) {
                L.e("exception", "test : exception : " + e.getMessage());
            }

        } catch (Exception e)
        {
            // Only code and msg are overwritten, so state keeps "" or any value already read from
            // meta.
            meta.code = "-1";
            meta.msg = e.getMessage();
        }
    }

}
