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

/**
 * One page of the event list. page is 1-based; result.page_all_count is the number of pages and
 * result.list_all_count the number of events.
 */
public class EventData implements Serializable
{
	public Meta meta;
	public String pageAllCount;
	public String listAllCount;
	public ArrayList<Data> list;

	public EventData(String authorization, String page, String count)
	{
		meta = new Meta();
		pageAllCount = "0";
		listAllCount = "0";
		list = new ArrayList<Data>();

		JSONObject jsonObject = null;
		JSONArray jsonArray;

		String result = "";
		String url = "https://api.example:444/app_v1/v2/list_event.php";

		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair( "page", page));
		nameValuePairs.add(new BasicNameValuePair( "count", count));

		result = NetworkUtil.PostHttp(authorization, url, nameValuePairs);

		// A failure reading meta sets code to "-1" and msg to the exception message. A failure in
		// result is only logged and keeps the server's meta.
		try {
			JSONObject data = new JSONObject(result);
			jsonObject = new JSONObject(data.get("meta").toString());
			this.meta.code = jsonObject.get("code").toString();
			this.meta.state = jsonObject.get("state").toString();
			this.meta.msg = jsonObject.get("msg").toString();

			try {
				jsonObject = new JSONObject(data.get("result").toString());
				this.pageAllCount = jsonObject.get("page_all_count").toString();
				this.listAllCount = jsonObject.get("list_all_count").toString();

				// An item missing a key is dropped along with all later ones.
				jsonArray = new JSONArray(jsonObject.get("list").toString());
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject item = jsonArray.getJSONObject(i);
					Data event = new Data();
					event.title = item.get("title").toString();
					event.start_date = item.get("start_date").toString();
					event.end_date = item.get("end_date").toString();
					event.url = item.get("url").toString();
					event.run = item.get("run").toString();
					this.list.add(event);
				}
			}
			catch(Exception e)
			{
				L.e("exception", "test : exception : " + e.getMessage());
			}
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

	public class Data implements Serializable
	{
		public String title;
		public String start_date;
		public String end_date;
		public String url;
		public String run;			/* "1" = running */

		public Data()
		{
			title = "";
			start_date = "";
			end_date = "";
			url = "";
			run = "";
		}
	}
}
