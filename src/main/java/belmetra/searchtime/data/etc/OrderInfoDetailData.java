/*
 * Fetches one order's detail by POSTing its order code through NetworkUtil.PostHttp and copies the
 * JSON reply into plain string fields. The constructor does all the work. It builds the request,
 * reads the reply's meta block into Meta, then reads the result block's order object into Order
 * and its menu array into a list of Menu. Meta is filled first and stays filled even if the order
 * or menu part fails to parse, so callers can check meta.code before reading result.
 */
package belmetra.searchtime.data.etc;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import belmetra.searchtime.util.L;
import belmetra.searchtime.util.NetworkUtil;

public class OrderInfoDetailData implements Serializable
{
	/**
	 * Status from the reply's meta block; code is set to "-1" when the reply is not JSON or lacks
	 * a complete meta object.
	 */
	public Meta meta;
	/**
	 * Order and menu lines; any field not reached before a parse failure keeps its constructor
	 * default.
	 */
	public Data result;

	/**
	 * Neither argument is checked; orderCode goes straight into the order_code form field.
	 */
	public OrderInfoDetailData(String authorization, String orderCode)
	{
		meta = new Meta();
		result = new Data();

		JSONObject jsonObject = null, orderJsonObject;
		JSONArray menuJsonArray;

		// This local string shadows the result field, so the field is reached only as this.result
		// below.
		String result = "";
		String orderUrl = "https://api.example:444/app_v1/v2/order_info_detail.php";

		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair( "order_code", orderCode));


		// authorization is passed only to PostHttp; the form body carries only order_code.
		result = NetworkUtil.PostHttp(authorization, orderUrl, nameValuePairs);

		try {
			JSONObject data = new JSONObject(result);
			jsonObject = new JSONObject(data.get("meta").toString());
			this.meta.code = jsonObject.get("code").toString();
			this.meta.state = jsonObject.get("state").toString();
			this.meta.msg = jsonObject.get("msg").toString();

			// This inner try keeps a missing or malformed result block from undoing the meta
			// already read; such failures are only logged.
			try{
				jsonObject = new JSONObject(data.get("result").toString());
				orderJsonObject = new JSONObject(jsonObject.get("order").toString());

				// Fields are copied in this order, so if a key is missing, the fields above it are
				// set and the rest keep the Order defaults ("0" for ids and money, "" for text).
				// Each value is kept in its toString form, so a JSON number 5000 becomes "5000"
				// and a JSON null becomes "null".
				this.result.order.o_id = orderJsonObject.get("o_id").toString();
				this.result.order.o_shop_id = orderJsonObject.get("o_shop_id").toString();
				this.result.order.o_user_id = orderJsonObject.get("o_user_id").toString();
				this.result.order.o_point = orderJsonObject.get("o_point").toString();
				this.result.order.o_code = orderJsonObject.get("o_code").toString();
				this.result.order.o_code_view = orderJsonObject.get("o_code_view").toString();
				this.result.order.o_step = orderJsonObject.get("o_step").toString();
				this.result.order.o_img = orderJsonObject.get("o_img").toString();
				this.result.order.o_grant_date = orderJsonObject.get("o_grant_date").toString();
				this.result.order.o_expect_date = orderJsonObject.get("o_expect_date").toString();
				this.result.order.o_order_money = orderJsonObject.get("o_order_money").toString();
				this.result.order.o_extra_money = orderJsonObject.get("o_extra_money").toString();
				this.result.order.o_request_text = orderJsonObject.get("o_request_text").toString();
				this.result.order.o_discount_money = orderJsonObject.get("o_discount_money").toString();
				this.result.order.o_method = orderJsonObject.get("o_method").toString();
				this.result.order.o_is_takeout = orderJsonObject.get("o_is_takeout").toString();
				this.result.order.o_date = orderJsonObject.get("o_date").toString();
				this.result.order.point = orderJsonObject.get("point").toString();
				this.result.order.coin = orderJsonObject.get("coin").toString();
				this.result.order.type = orderJsonObject.get("type").toString();
				this.result.order.fee = orderJsonObject.get("fee").toString();

				// Menu lines are appended one by one; if the third entry lacks od_extra, the first
				// two stay in the list and the loop stops there.
				menuJsonArray = new JSONArray(jsonObject.get("menu").toString());
				for(int i = 0; i < menuJsonArray.length() ; i++){
					JSONObject menuJsonObject = menuJsonArray.getJSONObject(i);
					Menu menu = new Menu();
					menu.od_id = menuJsonObject.get("od_id").toString();
					menu.od_code = menuJsonObject.get("od_code").toString();
					menu.od_name = menuJsonObject.get("od_name").toString();
					menu.od_count = menuJsonObject.get("od_count").toString();
					menu.od_price = menuJsonObject.get("od_price").toString();
					menu.od_extra = menuJsonObject.get("od_extra").toString();

					this.result.menu.add(menu);
				}


			}
			catch(Exception e)
			{
				L.e("exception", "test : exception : " + e.getMessage());
			}
		} catch (Exception e) {
			// Reached when the reply is not JSON or lacks meta or one of its code, state or msg
			// keys; msg gets the exception message, which can be null.
			this.meta.code = "-1";
			this.meta.msg = e.getMessage();
		}
	}

	/**
	 * Like Order, Menu and Data, this is a non-static inner class, so each instance holds a
	 * reference to its OrderInfoDetailData and serializing it also serializes that outer object.
	 */
	public class Meta implements Serializable
	{
		public String state;
		public String code;			/* 반환 코드 */
		public String msg;			/* 메시지 */

		public Meta()
		{
			state = "";
			code = "";
			msg = "";
		}
	}


	public class Order implements Serializable
	{
		public String o_id; /* 주문 아이디 */
		public String o_shop_id; /* 상점 아이디 */
		public String o_user_id; /* 회원 아이디 */
		public String o_point; /* 적립 포인트 */
		public String o_code; /* 주문 코드 */
		public String o_code_view; /* 주문 코드 */
		public String o_step; /* 주문 상테 */
		public String o_img; /* 주문 이미지 */
		public String o_grant_date; /* 발급 일자 */
		public String o_expect_date; /* 사용 예정 일자 */
		public String o_order_money; /* 주문 금액 */
		public String o_extra_money; /* 추가 금액 */
		public String o_request_text; /* 요청 사항 */
		public String o_discount_money; /* 할인 금액 */
		public String o_method; /* 결제 관련 */
		public String o_is_takeout; /* 포장 여부 */
		public String o_date; /* 주문 일자 */
		public String point; /* 회원 보유 포인트 */
		public String coin; /* 회원 보유 코인 */
		public String type; /* 회원 결제 방법 타입 */
		public String fee; /* 상점 수수료 */

		/**
		 * Numeric-looking fields default to "0" and text fields to "", so an order whose parse
		 * failed reads as zeros and blanks rather than nulls.
		 */
		public Order()
		{
			o_id = "0";
			o_shop_id = "0";
			o_user_id = "0";
			o_point = "";
			o_code = "";
			o_code_view = "";
			o_step = "0";
			o_img = "";
			o_grant_date = "";
			o_expect_date = "";
			o_order_money = "0";
			o_extra_money = "0";
			o_request_text = "";
			o_discount_money = "0";
			o_method = "0";
			o_is_takeout = "0";
			o_date = "";
			point = "";
			coin = "";
			type = "";
			fee = "";
		}
	}

	public class Menu implements Serializable
	{
		public String od_id; /* 주문 메뉴 아이디 */
		public String od_code; /* 주문 코드 */
		public String od_name; /* 메뉴 이름 */
		public String od_count; /* 메뉴 개수 */
		public String od_price; /* 메뉴 가격 */
		public String od_extra; /* 메뉴 추가 */

		public Menu()
		{
			od_id = "0";
			od_code = "";
			od_name = "";
			od_count = "0";
			od_price = "0";
			od_extra = "";
		}
	}

	/**
	 * Both members are created here, so a reply without a result block still leaves a non-null
	 * order and an empty menu list.
	 */
	public class Data implements Serializable
	{
		public Order order;
		public ArrayList<Menu> menu;


		public Data()
		{
			order = new Order();
			menu = new ArrayList<>();
		}
	}
}
