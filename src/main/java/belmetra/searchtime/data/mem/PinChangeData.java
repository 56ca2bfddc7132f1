/*
 * Updates a member's PIN by posting a type and pin to the member-update endpoint shared with
 * NickChangeData and PwChangeData, and keeps only the reply's meta. The constructor performs the
 * call, so meta is final once it returns; code is "-1" when the reply cannot be read.
 */
package belmetra.searchtime.data.mem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import belmetra.searchtime.util.NetworkUtil;

public class PinChangeData implements Serializable {
    public Meta meta = new Meta();

    public PinChangeData(String authorization, String type, String pin) {

        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

        nameValuePairs.add(new BasicNameValuePair("type", type));
        nameValuePairs.add(new BasicNameValuePair("pin", pin));

        String result = NetworkUtil.PostHttp(authorization, "https://api.example:444/app_v1/v2/mem/update_mem.php", nameValuePairs);

        try {
            JSONObject jsonMeta = new JSONObject(new JSONObject(result).get("meta").toString());

            meta.code = jsonMeta.get("code").toString();
            meta.state = jsonMeta.get("state").toString();
            meta.msg = jsonMeta.get("msg").toString();


        }catch (Exception e){
            meta.code = "-1";
            meta.msg = e.getMessage();
        }
    }

    /**
     * Meta is a non-static inner class, so each Meta holds a reference to its PinChangeData.
     * Serializing a Meta on its own therefore also serializes the enclosing object.
     */
    public class Meta implements Serializable{
        public String state = "";
        public String code = "";
        public String msg = "";
    }
}
