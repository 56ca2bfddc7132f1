/*
 * Reports a cancelled payment by posting the temporary order id ot_id and shop_id with the session
 * to the same URL that Payment_Call_Data uses. Only the reply's meta status is stored. If meta
 * cannot be parsed, meta.code becomes "-1" and meta.msg holds the exception message.
 */
package belmetra.searchtime.data.shop;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import belmetra.searchtime.util.NetworkUtil;

public class Payment_Cancle_Data implements Serializable {
    public Meta meta = new Meta();

    public class Meta implements Serializable {
        public String state = "";
        public String code = "";
        public String msg = "";
    }

    public Payment_Cancle_Data(String session, String ot_id, String shop_id)
    {
        //결제 취소 시 임시 주문 정보를 서버에 보낸다.
        String sendString = "https://api.shop-service.example:444/app_v1/v2/update_temp_orders.php";
        List<NameValuePair> data = new ArrayList<>();
        data.add(new BasicNameValuePair("ot_id",ot_id));
        data.add(new BasicNameValuePair("shop_id",shop_id));
        String json = NetworkUtil.PostHttp(session, sendString, data);

        //받아온 데이터를 다시 파싱해서 Meta데이터에 저장한다.
        try {
            JSONObject jsonObject = new JSONObject(new JSONObject(json).get("meta").toString());

            meta.code = jsonObject.get("code").toString();
            meta.state = jsonObject.get("state").toString();
            meta.msg = jsonObject.get("msg").toString();

        } catch (Exception e)
        {
            // state is not reset, so it keeps "" or a value already read.
            meta.code = "-1";
            meta.msg = e.getMessage();
        }
    }
}
