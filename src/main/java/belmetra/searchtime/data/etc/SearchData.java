/*
 * Runs a keyword shop search near a position by POSTing the query, coordinates, paging and feature
 * filters through NetworkUtil.PostHttp, then turns the reply's data array into ShopData entries.
 * The constructor first fills condition from the meta block and then builds the shop list. A
 * failure in the list part is only logged, so condition can report the server's code while result
 * is short or empty. Shops are parsed exactly as in ShopListData; only the endpoint and form
 * fields differ.
 */
package belmetra.searchtime.data.etc;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import belmetra.searchtime.data.ReturnCondition;
import belmetra.searchtime.data.shop.ShopData;
import belmetra.searchtime.util.L;
import belmetra.searchtime.util.NetworkUtil;

public class SearchData implements Serializable
{
	public ReturnCondition condition;
	/**
	 * Starts as an empty list; shops are added in reply order.
	 */
	public ArrayList<ShopData> result;

	public SearchData(String authorization, String search,String latitude, String longitude, String page,
					  String count, String category, String isPet, String isSolo, String isTerrace,
					  String isTakeout, String isDiscount)
	{
		condition = new ReturnCondition();
		result = new ArrayList<>();

		JSONObject jsonObject = null;
		JSONArray jsonArray;

		// Shadows the result field; the list is reached as this.result.
		String result = "";
		String url = "https://api.example:444/app_v1/v2/comm/list_search.php";

		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair( "search", search));
		nameValuePairs.add(new BasicNameValuePair( "latitude", latitude));
		nameValuePairs.add(new BasicNameValuePair( "longitude", longitude));
		// The page argument is sent under the form name index.
		nameValuePairs.add(new BasicNameValuePair( "index", page));
		nameValuePairs.add(new BasicNameValuePair( "count", count));
		nameValuePairs.add(new BasicNameValuePair( "category", category));
		nameValuePairs.add(new BasicNameValuePair( "is_pet", isPet));
		nameValuePairs.add(new BasicNameValuePair( "is_solo", isSolo));
		nameValuePairs.add(new BasicNameValuePair( "is_terrace", isTerrace));
		nameValuePairs.add(new BasicNameValuePair( "is_takeout", isTakeout));
		nameValuePairs.add(new BasicNameValuePair( "is_discount", isDiscount));


		result = NetworkUtil.PostHttp(authorization, url, nameValuePairs);

		try {
			JSONObject data = new JSONObject(result);
			jsonObject = new JSONObject(data.get("meta").toString());
			this.condition.code = jsonObject.get("code").toString();
			this.condition.state = jsonObject.get("state").toString();
			this.condition.msg = jsonObject.get("msg").toString();

			try{
				// This inner try lets condition keep the server's meta values when the data array
				// is missing or malformed; entries read before a bad one stay in the list.
				jsonArray = new JSONArray(data.get("data").toString());
				for(int i = 0; i < jsonArray.length() ; i++){
					JSONObject shopJsonObject = jsonArray.getJSONObject(i);
					ShopData shop = new ShopData();
					shop.s_id = shopJsonObject.get("s_id").toString();
					shop.s_name = shopJsonObject.get("s_name").toString();
					shop.s_desc = shopJsonObject.get("s_desc").toString();
					shop.s_address = shopJsonObject.get("s_address").toString();
					shop.s_phone = shopJsonObject.get("s_phone").toString();
					shop.s_condition = shopJsonObject.get("s_condition").toString();
					shop.s_activation = shopJsonObject.get("s_activation").toString();
					shop.s_img = shopJsonObject.get("s_img").toString();
					shop.s_latitude = shopJsonObject.get("s_latitude").toString();
					shop.s_longitude = shopJsonObject.get("s_longitude").toString();
					shop.s_is_opened= shopJsonObject.get("s_is_opened").toString();
					shop.distance = shopJsonObject.get("distance").toString();
					shop.s_min_money = shopJsonObject.get("s_min_money").toString();
					shop.s_feature = shopJsonObject.get("s_feature").toString();

					// The thumbnail path is plain concatenation of directory and file name, so
					// "img/shop/" plus "a.jpg" gives "img/shop/a.jpg" and the directory value has
					// to carry its own trailing separator. With an empty name, s_thumbnail keeps
					// whatever ShopData set.
					String s_thumbnail = shopJsonObject.get("s_thumbnail_dir").toString();
					String s_thumbnail_name = shopJsonObject.get("s_thumbnail").toString();
					if(!s_thumbnail_name.equals(""))
					{
						s_thumbnail = s_thumbnail + s_thumbnail_name;
						shop.s_thumbnail = s_thumbnail;
					}

					this.result.add(shop);
				}
			}
			catch(Exception e)
			{
				L.e("exception", "test : exception : " + e.getMessage());
			}
		} catch (Exception e) {
			// Only the meta part can land here, since the inner try catches everything after it,
			// so the list is still empty; msg gets the exception message, which may be null.
			this.condition.code = "-1";
			this.condition.msg = e.getMessage();
		}
	}
}
