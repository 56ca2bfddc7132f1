/*
 * Posts a single PIN to the PIN-check endpoint and exposes meta plus result.pincheck, the string
 * form of the reply's pincheck value. Meta is parsed first. A missing or malformed result block
 * only passes its exception message to L.e and leaves pincheck as "". An empty pincheck with a
 * normal meta therefore means the check value was not read.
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

public class PinNumberCheckData implements Serializable {
    public Meta meta = new Meta();
    public Data result = new Data();

    public PinNumberCheckData(String authorization, String pin) {

        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

        nameValuePairs.add(new BasicNameValuePair("pin", pin));

        String result = NetworkUtil.PostHttp(authorization, "https://api.example:444/app_v1/v2/mem/list_pin.php", nameValuePairs);

        try {
            JSONObject jsonMeta = new JSONObject(new JSONObject(result).get("meta").toString());

            meta.code = jsonMeta.get("code").toString();
            meta.state = jsonMeta.get("state").toString();
            meta.msg = jsonMeta.get("msg").toString();

            try{
                JSONObject jsonResult = new JSONObject(new JSONObject(result).get("result").toString());

                // Stored via toString, so a boolean or number from the server arrives as its text;
                // for example, true becomes "true".
                this.result.pincheck = jsonResult.get("pincheck").toString();
            }catch (Exception e){
                L.e("exception", "test : exception : "+e.getMessage());
            }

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

    public class Data implements Serializable {
        public String pincheck = "";
    }
}
