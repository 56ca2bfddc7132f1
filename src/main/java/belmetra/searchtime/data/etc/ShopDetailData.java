/*
 * Loads one shop's detail by POSTing its id, then hands the reply's shop object, info array and
 * menu array to ShopDetailDataConvert. All five JSON parts are parsed before meta is filled, and
 * the conversion runs only if every one of them was found.
 */
package belmetra.searchtime.data.etc;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import belmetra.searchtime.activity.shop.detail.ShopDetailDataConvert;
import belmetra.searchtime.util.NetworkUtil;

public class ShopDetailData implements Serializable
{
	public Meta meta;
	public ShopDetailDataConvert shopDetailDataConvert;

	public ShopDetailData(String authorization, String shopId)
	{
		meta = new Meta();
		shopDetailDataConvert = new ShopDetailDataConvert();

		JSONObject jsonObject = null;
		JSONObject shopJsonObject;
		JSONArray infoJsonArray;
		JSONArray menuJsonArray;

		String result = "";

		String url = "https://api.example:444/app_v1/v2/shop_detail_view.php";

		List<NameValuePair> nameValuePairs = new ArrayList<>();
		// shopId is sent as shop_id, and authorization is passed only to PostHttp.
		nameValuePairs.add(new BasicNameValuePair( "shop_id", shopId));

		result = NetworkUtil.PostHttp(authorization, url, nameValuePairs);

		try {
			JSONObject data = new JSONObject(result);
			jsonObject = new JSONObject(data.get("meta").toString());
			// Because shop, info and menu are pulled out before the meta fields are read, a reply
			// missing any of them ends with meta.code "-1" even if its meta block is complete.
			JSONObject resultJsonObject = new JSONObject(data.get("result").toString());
			shopJsonObject = new JSONObject(resultJsonObject.get("shop").toString());
			infoJsonArray = new JSONArray(resultJsonObject.get("info").toString());
			menuJsonArray = new JSONArray(resultJsonObject.get("menu").toString());
			this.meta.code = jsonObject.get("code").toString();
			this.meta.state = jsonObject.get("state").toString();
			this.meta.msg = jsonObject.get("msg").toString();
		} catch (Exception e) {
			this.meta.code = "-1";
			this.meta.msg = e.getMessage();
			// Returning here keeps the conversion below from running with unset JSON values;
			// shopDetailDataConvert stays as freshly constructed.
			return;
		}

		try
		{
			// The three setters run in this order; if one throws, the ones after it are skipped
			// and meta still shows the server's code.
			shopDetailDataConvert.setShopData(shopJsonObject);
			shopDetailDataConvert.setShopInfo(infoJsonArray);
			shopDetailDataConvert.setShopMenu(menuJsonArray);
		}
		catch (Exception e) {}	/* conversion failures are ignored */
	}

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
}
