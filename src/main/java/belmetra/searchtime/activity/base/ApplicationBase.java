/*
 * Holds process-wide state in mutable static fields that any class can read and write: the
 * category lists, the session token, the user profile, the coin balances, the order data and a
 * notification message. The static values last only as long as the process does, and return to
 * these initial values when the process is recreated. At startup it registers the bundled font
 * files with Typekit, so screens that wrap their context with the Typekit wrapper use them.
 */
package belmetra.searchtime.activity.base;

import android.app.Application;

import com.tsengvn.typekit.Typekit;

import java.util.ArrayList;

import belmetra.searchtime.activity.main.Category_Data;
import belmetra.searchtime.activity.main.Categoty;
import belmetra.searchtime.activity.shop.payment.Order_Data;

public class ApplicationBase extends Application {
    //카테고리
    public static ArrayList<Category_Data> category_datas = new ArrayList<>();
    //기본
    public static String phone_language = "";
    //토큰
    public static String sessionkey = "";

    //유저 정보
    public static String state = "";//리턴변수
    public static String code = "";

    public static String check = "";
    public static String u_phone = "";
    /**
     * Unlike the other user fields, u_id starts as "0" rather than empty.
     */
    public static String u_id = "0";
    public static String email = "";
    public static String u_nick = "";
    public static String u_img = "";
    /**
     * This starts as true before any user data is stored.
     */
    public static boolean isAdult = true;

    //MemoryInformationER
    public static String SSC = "";
    public static String BCH = "";
    public static String BTC = "";
    public static String LTC = "";
    public static String ETH = "";
    public static String ETC = "";
    public static String PAC = "";
    public static String SEARCH_POINT = "";
    
    //CategotyListER
    public static ArrayList<Categoty> categotyList = new ArrayList<>();

    //인텐트
    public static String intent = "";

    //포인트
    public static String POINT = "";

    //코인 정보
    public static String SSC_COIN = "";
    public static String BTC_COIN = "";
    public static String ETH_COIN = "";
    public static String PAC_COIN = "";

    /**
     * order_data and msg have no initializer, so they stay null until assigned, and readers must
     * handle null.
     */
    public static Order_Data order_data;
    public static String msg;
    public static boolean EMPTY_WALLET = false;

    public static String NOTI_MESSAGE = "";

    @Override
    public void onCreate() {
        super.onCreate();
        // Application.onCreate runs before any activity is created, so the fonts are registered
        // before BaseActivity wraps its context. The custom1 slot reuses the regular font file.
        Typekit.getInstance()
                .addBold(Typekit.createFromAsset(this, "NanumBarunGothicBold.ttf"))
                .addNormal(Typekit.createFromAsset(this, "NanumBarunGothic.ttf"))
                .addCustom1(Typekit.createFromAsset(this, "NanumBarunGothic.ttf"));
    }
}
