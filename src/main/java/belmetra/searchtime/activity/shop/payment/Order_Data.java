/*
 * Holds one order as a serializable value: the shop and user ids, money amounts, request text,
 * image, timing and category codes, and lists of menu entries and extra items. The constructor
 * sets every field, the getters and setters read and replace single fields, and toString prints
 * all of them. Only int, String and ArrayList of String or Integer are stored, so Java
 * serialization of the whole object works with no extra code.
 */
package belmetra.searchtime.activity.shop.payment;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * No serialVersionUID is declared, so the serialization id is computed from the class structure
 * and changes when a field is added or removed.
 */
public class Order_Data implements Serializable {

    /**
     * The scalar fields have package access, so classes in this package can read and write them
     * directly as well as through the getters.
     */
    int user_id;
    int shop_id;
    String order_list;
    int order_money;
    int extra_money;
    String request_text;
    int discount_money;
    int method;
    int takeout;
    String image;
    int order_time;
    int main_category;
    int takeout_discount;

    /**
     * The list fields are public and can be replaced or edited by any class; menu_name,
     * menu_count, menu_level and menu_price are four separate lists, and nothing here checks that
     * their sizes match.
     */
    public ArrayList<String> menu_name;
    public ArrayList<Integer> menu_count;
    public ArrayList<String> menu_level;
    public ArrayList<Integer> menu_price;

    /**
     * extra_name and extra_price are likewise two independent lists with no size check.
     */
    public ArrayList<String> extra_name;
    public ArrayList<Integer> extra_price;

    /**
     * Stored like the other scalars; nothing in this class compares it with order_money.
     */
    int s_min_money;

    /**
     * Stores each argument as given, with no copying or null checks, so the caller's lists stay
     * shared with this object and a later change to them shows up here.
     */
    public Order_Data(int user_id, int shop_id, String order_list, int order_money, int extra_money,
                      String request_text, int discount_money, int method, int takeout, String image,
                      int order_time, int main_category, int takeout_discount, ArrayList<String> menu_name,
                      ArrayList<Integer> menu_count, ArrayList<String> menu_level, ArrayList<Integer> menu_price,
                      ArrayList<String> extra_name, ArrayList<Integer> extra_price, int s_min_money) {
        this.user_id = user_id;
        this.shop_id = shop_id;
        this.order_list = order_list;
        this.order_money = order_money;
        this.extra_money = extra_money;
        this.request_text = request_text;
        this.discount_money = discount_money;
        this.method = method;
        this.takeout = takeout;
        this.image = image;
        this.order_time = order_time;
        this.main_category = main_category;
        this.takeout_discount = takeout_discount;
        this.menu_name = menu_name;
        this.menu_count = menu_count;
        this.menu_level = menu_level;
        this.menu_price = menu_price;
        this.extra_name = extra_name;
        this.extra_price = extra_price;
        this.s_min_money = s_min_money;
    }

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public int getShop_id() {
        return shop_id;
    }

    public void setShop_id(int shop_id) {
        this.shop_id = shop_id;
    }

    public String getOrder_list() {
        return order_list;
    }

    public void setOrder_list(String order_list) {
        this.order_list = order_list;
    }

    public int getOrder_money() {
        return order_money;
    }

    public void setOrder_money(int order_money) {
        this.order_money = order_money;
    }

    public int getExtra_money() {
        return extra_money;
    }

    public void setExtra_money(int extra_money) {
        this.extra_money = extra_money;
    }

    public String getRequest_text() {
        return request_text;
    }

    public void setRequest_text(String request_text) {
        this.request_text = request_text;
    }

    public int getDiscount_money() {
        return discount_money;
    }

    public void setDiscount_money(int discount_money) {
        this.discount_money = discount_money;
    }

    public int getMethod() {
        return method;
    }

    public void setMethod(int method) {
        this.method = method;
    }

    public int getTakeout() {
        return takeout;
    }

    public void setTakeout(int takeout) {
        this.takeout = takeout;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public int getOrder_time() {
        return order_time;
    }

    public void setOrder_time(int order_time) {
        this.order_time = order_time;
    }

    public int getMain_category() {
        return main_category;
    }

    public void setMain_category(int main_category) {
        this.main_category = main_category;
    }

    public int getTakeout_discount() {
        return takeout_discount;
    }

    public void setTakeout_discount(int takeout_discount) {
        this.takeout_discount = takeout_discount;
    }

    /**
     * Returns the stored list itself, not a copy; edits through it change this order.
     */
    public ArrayList<String> getMenu_name() {
        return menu_name;
    }

    /**
     * Replaces the reference only; the previous list object is left as it was.
     */
    public void setMenu_name(ArrayList<String> menu_name) {
        this.menu_name = menu_name;
    }

    public ArrayList<Integer> getMenu_count() {
        return menu_count;
    }

    public void setMenu_count(ArrayList<Integer> menu_count) {
        this.menu_count = menu_count;
    }

    public ArrayList<String> getMenu_level() {
        return menu_level;
    }

    public void setMenu_level(ArrayList<String> menu_level) {
        this.menu_level = menu_level;
    }

    public ArrayList<Integer> getMenu_price() {
        return menu_price;
    }

    public void setMenu_price(ArrayList<Integer> menu_price) {
        this.menu_price = menu_price;
    }

    public ArrayList<String> getExtra_name() {
        return extra_name;
    }

    public void setExtra_name(ArrayList<String> extra_name) {
        this.extra_name = extra_name;
    }

    public ArrayList<Integer> getExtra_price() {
        return extra_price;
    }

    public void setExtra_price(ArrayList<Integer> extra_price) {
        this.extra_price = extra_price;
    }

    public int getS_min_money() {
        return s_min_money;
    }

    public void setS_min_money(int s_min_money) {
        this.s_min_money = s_min_money;
    }

    /**
     * Prints every field; String fields appear in single quotes, and a null one prints as 'null'.
     * Lists use ArrayList's form, e.g. menu_count=[2, 1].
     */
    @Override
    public String toString() {
        return "Order_Data{" +
                "user_id=" + user_id +
                ", shop_id=" + shop_id +
                ", order_list='" + order_list + '\'' +
                ", order_money=" + order_money +
                ", extra_money=" + extra_money +
                ", request_text='" + request_text + '\'' +
                ", discount_money=" + discount_money +
                ", method=" + method +
                ", takeout=" + takeout +
                ", image='" + image + '\'' +
                ", order_time=" + order_time +
                ", main_category=" + main_category +
                ", takeout_discount=" + takeout_discount +
                ", menu_name=" + menu_name +
                ", menu_count=" + menu_count +
                ", menu_level=" + menu_level +
                ", menu_price=" + menu_price +
                ", extra_name=" + extra_name +
                ", extra_price=" + extra_price +
                ", s_min_money=" + s_min_money +
                '}';
    }
}
