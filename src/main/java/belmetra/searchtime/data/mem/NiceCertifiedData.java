/*
 * Sends a type/value/key triple to the certification endpoint with a GET rather than a POST. It
 * stores the reply's meta code and msg in a DataMeta, plus the raw text of the reply's "result"
 * entry.
 */
package belmetra.searchtime.data.mem;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import belmetra.searchtime.data.DataMeta;
import belmetra.searchtime.util.L;
import belmetra.searchtime.util.NetworkUtil;

public class NiceCertifiedData {
    public DataMeta meta = new DataMeta();
    /**
     * Has no initializer, so it stays null when the reply has no "result" or cannot be parsed.
     * Otherwise it holds that value's string form, whether it was an object, an array or a scalar.
     */
    public String resultValue;

    public NiceCertifiedData(String authorization, String type, String value, String key) {
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

        nameValuePairs.add(new BasicNameValuePair("type", type));
        nameValuePairs.add(new BasicNameValuePair("value", value));
        nameValuePairs.add(new BasicNameValuePair("key", key));

        String url = "https://api.example:444/app_v1/v2/mem/certified.php";
        String result = NetworkUtil.GetHttp(authorization, url, nameValuePairs);

        try {
            JSONObject jsonMeta = new JSONObject(new JSONObject(result).get("meta").toString());

            meta.code = jsonMeta.get("code").toString();
            meta.msg = jsonMeta.get("msg").toString();

            try{
                resultValue = new JSONObject(result).get("result").toString();

            }catch (Exception e){
                L.e("exception", "test : exception : "+e.getMessage());
            }

        }catch (Exception e){
            meta.code = "-1";
            meta.msg = e.getMessage();
        }
    }

}
