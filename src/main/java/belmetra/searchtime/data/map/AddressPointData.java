package belmetra.searchtime.data.map;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import belmetra.searchtime.util.L;
import belmetra.searchtime.util.NetworkUtil;

/**
 * Address search (address to coordinates) on an outside geocoding service, not the app backend:
 * GET addr2coord with apikey, q, output and result. The reply has no meta, so meta is made here:
 * "200" once channel.totalCount has been read, "-1" with the exception message otherwise.
 * point_x is the longitude and point_y the latitude.
 */
public class AddressPointData implements Serializable
{
	public Meta meta;
	public Channel channel;

	public AddressPointData(String apiKey, String query, String resultCount, String outputFormat)
	{
		meta = new Meta();
		channel = new Channel();

		JSONObject jsonObject = null;
		JSONArray jsonArray;

		String result = "";
		String url = "https://apis.daum.net/local/geo/addr2coord";

		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair( "apikey", apiKey));
		nameValuePairs.add(new BasicNameValuePair( "q", query));
		nameValuePairs.add(new BasicNameValuePair( "output", outputFormat));
		nameValuePairs.add(new BasicNameValuePair( "result", resultCount));

		// No session: this is not a backend call.
		result = NetworkUtil.GetHttp(null, url, nameValuePairs);

		try {
			JSONObject data = new JSONObject(result);
			jsonObject = new JSONObject(data.get("channel").toString());
			this.channel.totalCount = jsonObject.get("totalCount").toString();

			// An item missing a key is dropped along with all later ones; earlier ones stay.
			try {
				jsonArray = new JSONArray(jsonObject.get("item").toString());
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject itemObject = jsonArray.getJSONObject(i);
					Item item = new Item();
					item.title = itemObject.get("title").toString();
					item.point_x = itemObject.get("point_x").toString();
					item.point_y = itemObject.get("point_y").toString();
					this.channel.item.add(item);
				}
			}
			catch(Exception e)
			{
				L.e("exception", "test : exception : " + e.getMessage());
			}

			this.meta.code = "200";
			this.meta.state = "success";
			this.meta.msg = "";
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

	public class Channel implements Serializable
	{
		public String totalCount;
		public ArrayList<Item> item;

		public Channel()
		{
			totalCount = "0";
			item = new ArrayList<Item>();
		}
	}

	public class Item implements Serializable
	{
		public String title;
		public String point_x;		/* longitude */
		public String point_y;		/* latitude */

		public Item()
		{
			title = "";
			point_x = "";
			point_y = "";
		}
	}
}
