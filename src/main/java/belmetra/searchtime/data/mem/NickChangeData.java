/*
 * Updates a member's nickname by posting a type and nick to the member-update endpoint, which
 * PinChangeData and PwChangeData also post to with other keys. The type value comes from the
 * caller, and only meta is read from the reply.
 */
package belmetra.searchtime.data.mem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import belmetra.searchtime.util.NetworkUtil;

public class NickChangeData implements Serializable {
    public Meta meta = new Meta();

    public NickChangeData(String authorization, String type, String nick) {

        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

        nameValuePairs.add(new BasicNameValuePair("type", type));
        nameValuePairs.add(new BasicNameValuePair("nick", nick));

        String result = NetworkUtil.PostHttp(authorization, "https://api.example:444/app_v1/v2/mem/update_mem.php", nameValuePairs);

        try {
            JSONObject jsonMeta = new JSONObject(new JSONObject(result).get("meta").toString());

            meta.code = jsonMeta.get("code").toString();
            meta.state = jsonMeta.get("state").toString();
            meta.msg = jsonMeta.get("msg").toString();


        }catch (Exception e){
            // Reached for unparseable replies or a meta missing any of code, state or msg. Code is
            // then "-1" even if it had already been set.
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
