/*
 * Fetches the provision entries for an app package and turns each array element into a Data object
 * with five string fields, appended to result in server order. Meta and the array are parsed in
 * one try block. Any failure after meta is read therefore marks the whole object with code "-1"
 * while keeping whatever items were already added.
 */
package belmetra.searchtime.data.mem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import belmetra.searchtime.util.NetworkUtil;

public class ListProvisionData implements Serializable {
    public Meta meta = new Meta();
    /**
     * Filled in array order. It stays empty when the array is empty or parsing fails before the
     * first item.
     */
    public ArrayList<Data> result = new ArrayList<>();

    /**
     * Unlike the other requests, this takes no authorization and passes "" to PostHttp. The package is
     * sent under the key "package".
     */
    public ListProvisionData(String app_package) {

        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

        nameValuePairs.add(new BasicNameValuePair("package", app_package));

        String url = "https://api.example:444/app_v1/v2/mem/list_provision.php";
        String result = NetworkUtil.PostHttp("", url, nameValuePairs);

        try {
            JSONObject jsonMeta = new JSONObject(new JSONObject(result).get("meta").toString());

            meta.code = jsonMeta.get("code").toString();
            meta.state = jsonMeta.get("state").toString();
            meta.msg = jsonMeta.get("msg").toString();

            // Unlike the object-valued result of the other requests, "result" here must be a JSON
            // array. An object or a missing key throws and jumps to the catch.
            JSONArray jsonArray = new JSONArray(new JSONObject(result).get("result").toString());

            for (int i=0; i<jsonArray.length(); i++){
                JSONObject jsonData = jsonArray.getJSONObject(i);
                ListProvisionData.Data data = new ListProvisionData.Data();

                data.provision_id = jsonData.get("provision_id").toString();
                data.provision_title = jsonData.get("provision_title").toString();
                data.provision_ok = jsonData.get("provision_ok").toString();
                data.provision_url = jsonData.get("provision_url").toString();
                // A missing key in any element stops the loop partway. For example, with three
                // items where the second lacks provision_url, result ends holding only the first
                // and code becomes "-1".
                data.provision_require = jsonData.get("provision_require").toString();

                this.result.add(data);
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
        public String provision_id = "";
        public String provision_title = "";
        public String provision_ok = "";
        public String provision_url = "";
        public String provision_require = "";
    }
}
