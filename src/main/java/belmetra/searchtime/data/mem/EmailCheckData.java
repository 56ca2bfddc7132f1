/*
 * Asks the member endpoint about an email for a given type and app package, and exposes the reply
 * as meta (status) and result (a key string). The constructor does both the request and the
 * parsing. The two blocks are parsed in separate try blocks, so a valid meta survives when the
 * result block is missing or malformed; in that case result.key stays empty.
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

public class EmailCheckData implements Serializable {
    public Meta meta = new Meta();
    public Data result = new Data();

    public EmailCheckData(String authorization, String email, String type, String app_package) {

        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

        nameValuePairs.add(new BasicNameValuePair("email", email));
        nameValuePairs.add(new BasicNameValuePair("type", type));
        nameValuePairs.add(new BasicNameValuePair("app_package", app_package));

        String url = "https://api.example:444/app_v1/v2/mem/check_email.php";
        // The URL and the parameter list, and after the call the raw response, are passed to L.e
        // before any parsing.
        L.e("ListEmailNickData", "test : ListEmailNickData : "+url+" : "+ nameValuePairs.toString());
        String result = NetworkUtil.PostHttp(authorization, url, nameValuePairs);
        L.e("ListEmailNick", "test : ListEmailNick : "+result);

        try {
            JSONObject jsonMeta = new JSONObject(new JSONObject(result).get("meta").toString());

            meta.code = jsonMeta.get("code").toString();
            meta.state = jsonMeta.get("state").toString();
            meta.msg = jsonMeta.get("msg").toString();

            try{
                // The response text is parsed a second time here. If "result" or its "key" is
                // absent, the inner catch only passes the message to L.e and leaves meta as the
                // server set it.
                JSONObject jsonResult = new JSONObject(new JSONObject(result).get("result").toString());

                this.result.key = jsonResult.get("key").toString();

            }catch (Exception e){
                L.e("exception", "test : exception : "+e.getMessage());
            }

        }catch (Exception e){
            // Reached when the response is not JSON or meta lacks code, state or msg. State keeps
            // whatever was assigned before the failure.
            meta.code = "-1";
            meta.msg = e.getMessage();
        }
    }


    public class Meta implements Serializable {
        public String state = "";
        public String code = "";
        public String msg = "";
    }

    public class Data implements Serializable {
        public String key = "";
    }
}
