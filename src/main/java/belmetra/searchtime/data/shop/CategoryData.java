/*
 * Loads the category list from the list_category endpoint in the constructor and rebuilds two
 * static lists in ApplicationBase from the reply's result array, keeping only meta code and msg on
 * this object. Each array entry becomes a Categoty in categotyList and a matching Category_Data in
 * category_datas. Both lists are cleared only after result parsed as an array, so a reply without
 * it leaves the previous categories in place.
 */
package belmetra.searchtime.data.shop;

import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import belmetra.searchtime.activity.base.ApplicationBase;
import belmetra.searchtime.activity.main.Category_Data;
import belmetra.searchtime.activity.main.Categoty;
import belmetra.searchtime.util.L;
import belmetra.searchtime.util.NetworkUtil;

/**
 * Fetches categories and writes them into the shared ApplicationBase.categotyList (and the category
 * screen's tabs, ApplicationBase.category_datas) rather than into a field of this object.
 */
public class CategoryData implements Serializable {

    public Meta meta;

    public CategoryData(String session_key) {
        meta = new Meta();

        List<NameValuePair> parameters = new ArrayList<NameValuePair>();

        String url = "https://api-server.example:444/service_v1/v2/list_category.php";
        String respone = NetworkUtil.PostHttp(session_key, url, parameters);


        try {

            JSONObject jsonObject = new JSONObject(new JSONObject(respone).get("meta").toString());
            meta.code = jsonObject.get("code").toString();
            meta.msg = jsonObject.get("msg").toString();

            try {
                JSONArray categotyArray = new JSONObject(respone).getJSONArray("result");
                ApplicationBase.categotyList.clear();
                ApplicationBase.category_datas.clear();

                for (int i = 0; i < categotyArray.length(); i++) {
                    Log.w("", "");
                    Categoty data = new Categoty();
                    data.name = categotyArray.getJSONObject(i).get("name").toString();
                    data.id = categotyArray.getJSONObject(i).get("id").toString();
                    data.count = categotyArray.getJSONObject(i).get("count").toString();
                    // The Categoty is added before its id is parsed, so a non-numeric id ends the
                    // loop with categotyList one entry longer than category_datas; for ids "3"
                    // then "x", categotyList holds two entries and category_datas one, and any
                    // later entries are dropped.
                    ApplicationBase.categotyList.add(data);
                    // One tab per category on the category screen: the list has no sub-categories,
                    // so each category is its own sub-category.
                    int id = Integer.parseInt(data.id);
                    ApplicationBase.category_datas.add(new Category_Data(id, data.name, id, data.name));
                }

            } catch (Exception e) {
                L.e("exception", "test : exception : " + e.getMessage());
            }

        } catch (Exception e) {
            meta.code = "-1";
            meta.msg = e.getMessage();
        }
    }

    public class Meta implements Serializable {
        public String code;
        public String msg;

        public Meta() {
            code = "";
            msg = "";
        }
    }



}
