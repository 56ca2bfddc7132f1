/*
 * Asks the server for the current app version of a package by POSTing its name. The meta status
 * goes into a DataMeta, reading only code and msg, and the version and compulsion strings go into
 * Data.
 */
package belmetra.searchtime.data.etc;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import belmetra.searchtime.data.DataMeta;
import belmetra.searchtime.util.L;
import belmetra.searchtime.util.NetworkUtil;

public class VersionData implements Serializable
{
	public DataMeta meta;
	public Data result;

	public VersionData(String authorization, String packageName)
	{
		// result starts with empty strings, so a reply without a result block leaves version and
		// compulsion as "".
		meta = new DataMeta();
		result = new Data();

		JSONObject jsonObject = null;

		String result = "";

		String url = "https://api.example:444/app_v1/v2/comm/get_version.php";

		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair( "package", packageName));

		result = NetworkUtil.PostHttp(authorization, url, nameValuePairs);

		try {
			JSONObject data = new JSONObject(result);
			jsonObject = new JSONObject(data.get("meta").toString());
			this.meta.code = jsonObject.get("code").toString();
			this.meta.msg = jsonObject.get("msg").toString();


			try {
				// Kept in its own try so a missing result block is only logged and meta keeps the
				// server's code.
				jsonObject = new JSONObject(data.get("result").toString());
				this.result.version = jsonObject.get("version").toString();
				this.result.compulsion = jsonObject.get("compulsion").toString();
			}
			catch(Exception e)
			{
				L.e("exception", "test : exception : " + e.getMessage());
			}


		} catch (Exception e) {
			// A non-JSON reply, or a meta block lacking code or msg, ends here with code "-1".
			this.meta.code = "-1";
			this.meta.msg = e.getMessage();
		}
	}


	public class Data implements Serializable
	{
		public String version; /* 버전 */
		public String compulsion; /* 강제 */

		public Data()
		{
			version = "";
			compulsion = "";
		}
	}
}
