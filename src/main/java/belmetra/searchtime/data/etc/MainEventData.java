package belmetra.searchtime.data.etc;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

import belmetra.searchtime.util.L;
import belmetra.searchtime.util.NetworkUtil;

/**
 * The main-screen event popup. No form fields are sent. result.start_date/end_date
 * ("yyyy-MM-dd HH") and result.image_host (a full image URL) fill startDate, endDate and imageHost.
 */
public class MainEventData implements Serializable
{
	public Meta meta;
	public String startDate;
	public String endDate;
	public String imageHost;

	public MainEventData(String authorization)
	{
		meta = new Meta();
		startDate = "";
		endDate = "";
		imageHost = "";

		JSONObject jsonObject = null;

		String result = "";
		String url = "https://api.example:444/app_v1/v2/main_event.php";

		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

		result = NetworkUtil.PostHttp(authorization, url, nameValuePairs);

		try {
			JSONObject data = new JSONObject(result);
			jsonObject = new JSONObject(data.get("meta").toString());
			this.meta.code = jsonObject.get("code").toString();
			this.meta.state = jsonObject.get("state").toString();
			this.meta.msg = jsonObject.get("msg").toString();

			// A missing result or key is only logged; the fields not read stay "".
			try {
				jsonObject = new JSONObject(data.get("result").toString());
				this.startDate = jsonObject.get("start_date").toString();
				this.endDate = jsonObject.get("end_date").toString();
				this.imageHost = jsonObject.get("image_host").toString();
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
}
