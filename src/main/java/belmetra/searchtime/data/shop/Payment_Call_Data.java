/*
 * Registers a temporary order before a payment completes and reads back the server's status and
 * the temporary order id. It posts shop, order amount, payment type, coin, point and price with
 * the session, then fills meta and ot_id in the constructor. On any parse failure meta.code is
 * "-1", meta.msg carries the exception message and ot_id stays null.
 */
package belmetra.searchtime.data.shop;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import belmetra.searchtime.util.NetworkUtil;

public class Payment_Call_Data implements Serializable {
    public Meta meta = new Meta();

    public class Meta implements Serializable {
        public String state = "";
        public String code = "";
        public String msg = "";
    }

    /**
     * Null until it is read from the reply's top-level ot_id key.
     */
    public String ot_id;

    public Payment_Call_Data(String session, String shop_id, String order_money, String type, String coin, String point, String price)
    {
        //결제 금액, 코인, 포인트사용 여부에 따라 서버에 실제로 성공하기 전 임시 주문을 올린다.
        String sendString = "https://api.shop-service.example:444/app_v1/v2/update_temp_orders.php";
        List<NameValuePair> data = new ArrayList<>();
        data.add(new BasicNameValuePair("shop_id",shop_id));
        data.add(new BasicNameValuePair("order_money",order_money));
        data.add(new BasicNameValuePair("type",type));
        data.add(new BasicNameValuePair("coin",coin));
        data.add(new BasicNameValuePair("point",point));
        data.add(new BasicNameValuePair("price",price));
        String json = NetworkUtil.PostHttp(session, sendString, data);

        //받아온 데이터를 다시 파싱해서 Meta데이터에 저장한다.
        try {
            JSONObject jsonObject = new JSONObject(new JSONObject(json).get("meta").toString());

            meta.code = jsonObject.get("code").toString();
            meta.state = jsonObject.get("state").toString();
            meta.msg = jsonObject.get("msg").toString();

            //임시 주문 아이디
            ot_id = new JSONObject(json).get("ot_id").toString();

        } catch (Exception e)
        {
            meta.code = "-1";
            meta.msg = e.getMessage();
        }
    }
}
