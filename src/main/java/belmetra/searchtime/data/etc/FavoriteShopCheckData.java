package belmetra.searchtime.data.etc;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import belmetra.searchtime.util.NetworkUtil;

/**
 * Asks whether the shop is one of the user's favourites. The state travels in meta.msg: "0" means
 * not a favourite, anything else means it is one. Note the argument order: user first, then shop.
 */
public class FavoriteShopCheckData implements Serializable
{
	public Meta meta;

	public FavoriteShopCheckData(String authorization, String userId, String shopId)
	{
		meta = new Meta();

		JSONObject jsonObject = null;

		String result = "";
		String url = "https://api.example:444/app_v1/v2/favorite_shop_check.php";

		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair( "user_id", userId));
		nameValuePairs.add(new BasicNameValuePair( "shop_id", shopId));

		result = NetworkUtil.PostHttp(authorization, url, nameValuePairs);

		// Only meta is read. On any failure code becomes "-1" and msg the exception message.
		try {
			JSONObject data = new JSONObject(result);
			jsonObject = new JSONObject(data.get("meta").toString());
			this.meta.code = jsonObject.get("code").toString();
			this.meta.state = jsonObject.get("state").toString();
			this.meta.msg = jsonObject.get("msg").toString();
		} catch (Exception e) {
			this.meta.code = "-1";
			this.meta.msg = e.getMessage();
		}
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
