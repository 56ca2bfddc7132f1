/*
 * Posts a state/value pair to the duplicate-validation endpoint and records the reply. Meta holds
 * the status, and result holds the returned state plus the is_duplicated flag, both kept as the
 * strings the server sent. Meta is parsed first, and result is attempted only if that succeeds; a
 * failure there leaves result's fields empty without touching meta.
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

public class JoinCheckData implements Serializable {
    public Meta meta = new Meta();
    public Data result = new Data();

    public JoinCheckData(String authorization, String state, String value) {

        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

        nameValuePairs.add(new BasicNameValuePair("state", state));
        nameValuePairs.add(new BasicNameValuePair("value", value));

        String result = NetworkUtil.PostHttp(authorization, "https://api.example:444/app_v1/v2/mem/validate_dup.php", nameValuePairs);

        try {
            JSONObject jsonMeta = new JSONObject(new JSONObject(result).get("meta").toString());

            meta.code = jsonMeta.get("code").toString();
            meta.state = jsonMeta.get("state").toString();
            meta.msg = jsonMeta.get("msg").toString();

            try{
                JSONObject jsonResult = new JSONObject(new JSONObject(result).get("result").toString());

                this.result.state = jsonResult.get("state").toString();
                // is_duplicated is stored via toString, so a JSON boolean true becomes "true" and
                // a number 1 becomes "1". Callers must compare against the text form the server
                // actually returns.
                this.result.is_duplicated = jsonResult.get("is_duplicated").toString();

            }catch (Exception e){
                L.e("exception", "test : exception : "+e.getMessage());
            }

        }catch (Exception e){
            // Code becomes "-1" and msg the exception text, while result stays at its empty
            // defaults.
            meta.code = "-1";
            meta.msg = e.getMessage();
        }
    }

    public class Meta implements Serializable{
        public String state = "";
        public String code = "";
        public String msg = "";
    }

    public class Data implements Serializable{
        public String state = "";
        public String is_duplicated = "";
    }
}
