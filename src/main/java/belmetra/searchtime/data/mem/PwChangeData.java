/*
 * Changes a member's password by posting a type with the old and new passwords to the
 * member-update endpoint also used by NickChangeData and PinChangeData. Only meta is read back.
 * The caller checks meta.code, which is "-1" when the reply is not JSON or its meta lacks code,
 * state or msg.
 */
package belmetra.searchtime.data.mem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import belmetra.searchtime.util.NetworkUtil;

public class PwChangeData implements Serializable {
    public Meta meta = new Meta();

    public PwChangeData(String authorization, String type, String oldpw, String newpw) {

        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

        nameValuePairs.add(new BasicNameValuePair("type", type));
        nameValuePairs.add(new BasicNameValuePair("oldpw", oldpw));
        nameValuePairs.add(new BasicNameValuePair("newpw", newpw));

        // Nothing here compares oldpw with newpw before sending; both go to the server exactly as
        // passed in.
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

    public class Meta implements Serializable{
        public String state = "";
        public String code = "";
        public String msg = "";
    }
}
