/*
 * Asks the server whether a user passes its review check for a shop by POSTing shop_id and
 * user_id, and keeps only the reply's meta status. Callers read meta.code; "-1" means the reply
 * could not be parsed.
 */
package belmetra.searchtime.data.etc;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import belmetra.searchtime.util.NetworkUtil;

public class ReviewUserCheckData implements Serializable
{
	public Meta meta;

	/**
	 * shopId is sent as the shop_id form parameter, while authorization is passed only to PostHttp.
	 */
	public ReviewUserCheckData(String authorization, String shopId, String userId)
	{
		meta = new Meta();

		JSONObject jsonObject = null;

		String result = "";
		String url = "https://api.example:444/app/review_user_check.php";

		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair( "shop_id", shopId));
		// userId is sent as the user_id form field; neither id is checked for null or empty before
		// sending.
		nameValuePairs.add(new BasicNameValuePair( "user_id", userId));


		result = NetworkUtil.PostHttp(authorization, url, nameValuePairs);

		try {
			JSONObject data = new JSONObject(result);
			jsonObject = new JSONObject(data.get("meta").toString());
			this.meta.code = jsonObject.get("code").toString();
			this.meta.state = jsonObject.get("state").toString();
			this.meta.msg = jsonObject.get("msg").toString();
		} catch (Exception e) {
			// Any non-JSON reply or missing meta key lands here, replacing code with "-1" and msg
			// with the exception message.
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
