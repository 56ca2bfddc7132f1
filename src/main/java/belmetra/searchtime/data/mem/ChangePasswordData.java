/*
 * Posts an email, a reset key and a new password to the password-reset endpoint from within the
 * constructor, then copies the reply's meta block into the public meta field. Callers read
 * meta.code once construction returns; "-1" marks a reply that could not be parsed.
 */
package belmetra.searchtime.data.mem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import belmetra.searchtime.util.L;
import belmetra.searchtime.util.NetworkUtil;

public class ChangePasswordData implements Serializable {
    public Meta meta = new Meta();

    public ChangePasswordData(String authorization, String email, String key, String newpw) {

        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

        nameValuePairs.add(new BasicNameValuePair("email", email));
        nameValuePairs.add(new BasicNameValuePair("key", key));
        nameValuePairs.add(new BasicNameValuePair("newpw", newpw));

        String url = "https://api.example:444/app_v1/v2/mem/update_reset_password_en.php";
        L.e("ListEmailNickData", "test : ListEmailNickData : "+url);
        String result = NetworkUtil.PostHttp(authorization, url, nameValuePairs);
        L.e("ListEmailNick", "test : ListEmailNick : "+result);

        try {
            // The meta value is turned back into text and parsed again as an object. A missing
            // "state" or "msg" lands in the catch, which replaces a code already read from the
            // reply with "-1".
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
