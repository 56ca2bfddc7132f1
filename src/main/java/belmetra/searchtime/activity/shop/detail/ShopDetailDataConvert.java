/*
 * Holds one shop's details parsed from JSON: plain fields, a list of info entries and a list of
 * menu entries. Each of the three setters reads a different part of the response and can be called
 * on its own. Parse errors are only printed, so a partly filled object is possible and callers
 * should expect null fields or short lists.
 */
package belmetra.searchtime.activity.shop.detail;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopDetailDataConvert implements Serializable {
    public String s_name;
    public String s_img;
    public String s_internal_photos;
    public String s_latitude;
    public String s_longitude;
    public String s_min_money;
    public String s_condition;
    public String s_is_opened;
    public String s_activation;
    public String s_address;
    public String s_detail_address;

    public ArrayList<Info> infoArray = new ArrayList<Info>();
    public ArrayList<Menu> menuArray = new ArrayList<Menu>();


    public void setShopData(JSONObject result) {
        // getString throws on the first missing key, which leaves the fields before it set and the
        // rest null.
        try {

            s_name = result.getString("s_name");
            s_img = result.getString("s_img");
            s_internal_photos = result.getString("s_internal_photos");
            s_latitude = result.getString("s_latitude");
            s_longitude = result.getString("s_longitude");
            s_min_money = result.getString("s_min_money");
            s_condition = result.getString("s_condition");
            s_is_opened = result.getString("s_is_opened");
            s_activation = result.getString("s_activation");
            s_address = result.getString("s_address");
            s_detail_address = result.getString("s_detail_address");

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setShopInfo(JSONArray shop_info) {
        try {
            // Entries are appended, so calling this twice doubles the list; a bad element stops
            // the loop and keeps the entries added before it.
            for (int i = 0; i < shop_info.length(); i++) {
                JSONObject jo_info = shop_info.getJSONObject(i);
                Info info = new Info();

                info.title = jo_info.getString("title");
                info.message = jo_info.getString("message");

                infoArray.add(info);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setShopMenu(JSONArray shop_menu) {
        try {
            // Same rules as setShopInfo: entries are appended, and the first element missing any
            // of the four keys ends the loop.
            for (int i = 0; i < shop_menu.length(); i++) {
                JSONObject jo_menu = shop_menu.getJSONObject(i);
                Menu menu = new Menu();

                menu.title = jo_menu.getString("title");
                menu.image = jo_menu.getString("image");
                menu.image_message = jo_menu.getString("image_message");
                menu.message = jo_menu.getString("message");

                menuArray.add(menu);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * As a non-static inner class, each Info keeps a reference to its enclosing object, so
     * serializing one also serializes that enclosing object.
     */
    public class Info implements Serializable {
        public String title;
        public String message;
    }

    public class Menu implements Serializable {
        public String title;
        public String image;
        public String image_message;
        public String message;
    }
}
