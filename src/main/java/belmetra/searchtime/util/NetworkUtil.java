package belmetra.searchtime.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.entity.mime.MultipartEntityBuilder;

/**
 * HTTP transport for the data classes, built on HttpURLConnection. Every call returns the response
 * body as text (also for non-2xx replies), or null on any exception; none of them throws.
 * The first argument goes out as the Authorization header unless it is null or empty.
 * The system property searchtime.server (e.g. http://127.0.0.1:8444), when set, replaces the
 * scheme, host and port of every request URL; the app's classes pass each server image URL through
 * rewriteUrl where they hand it to Glide.
 */
public class NetworkUtil
{
	public static final String SERVER_PROPERTY = "searchtime.server";

	private static final String CHARSET = "UTF-8";
	private static final int CONNECT_TIMEOUT = 15000;
	private static final int READ_TIMEOUT = 30000;

	/**
	 * Form POST (application/x-www-form-urlencoded, UTF-8).
	 */
	public static String PostHttp(String authorization, String url, List<NameValuePair> params)
	{
		HttpURLConnection conn = null;
		try {
			byte[] body = encodeParams(params).getBytes(CHARSET);

			conn = open(authorization, url);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			conn.setFixedLengthStreamingMode(body.length);

			OutputStream os = conn.getOutputStream();
			try {
				os.write(body);
				os.flush();
			} finally {
				os.close();
			}

			return readBody(conn);
		} catch (Exception e) {
			L.e("NetworkUtil", "PostHttp : " + url + " : " + e);
			return null;
		} finally {
			if (conn != null) conn.disconnect();
		}
	}

	/**
	 * GET with params appended to the query string (UTF-8 URL-encoded).
	 */
	public static String GetHttp(String authorization, String url, List<NameValuePair> params)
	{
		HttpURLConnection conn = null;
		try {
			String query = encodeParams(params);
			String fullUrl = url;
			if (query.length() > 0) {
				fullUrl = url + (url.indexOf('?') >= 0 ? "&" : "?") + query;
			}

			conn = open(authorization, fullUrl);
			conn.setRequestMethod("GET");

			return readBody(conn);
		} catch (Exception e) {
			L.e("NetworkUtil", "GetHttp : " + url + " : " + e);
			return null;
		} finally {
			if (conn != null) conn.disconnect();
		}
	}

	/**
	 * Multipart POST of meb.build(), sent with the entity's own Content-Type (boundary included).
	 */
	public static String FilePostHttp(String authorization, String url, MultipartEntityBuilder meb)
	{
		HttpURLConnection conn = null;
		try {
			HttpEntity entity = meb.build();

			conn = open(authorization, url);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			if (entity.getContentType() != null) {
				conn.setRequestProperty("Content-Type", entity.getContentType().getValue());
			}
			long length = entity.getContentLength();
			if (length >= 0) {
				conn.setFixedLengthStreamingMode(length);
			} else {
				conn.setChunkedStreamingMode(0);
			}

			OutputStream os = conn.getOutputStream();
			try {
				entity.writeTo(os);
				os.flush();
			} finally {
				os.close();
			}

			return readBody(conn);
		} catch (Exception e) {
			L.e("NetworkUtil", "FilePostHttp : " + url + " : " + e);
			return null;
		} finally {
			if (conn != null) conn.disconnect();
		}
	}

	/**
	 * First non-loopback IPv4 address of the machine's interfaces, or null. No network I/O.
	 */
	public static String sGetLocalIpAddress()
	{
		try {
			Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
			if (interfaces == null) return null;
			while (interfaces.hasMoreElements()) {
				NetworkInterface ni = interfaces.nextElement();
				Enumeration<InetAddress> addresses = ni.getInetAddresses();
				while (addresses.hasMoreElements()) {
					InetAddress address = addresses.nextElement();
					if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
						return address.getHostAddress();
					}
				}
			}
		} catch (Throwable e) {
			L.e("NetworkUtil", "sGetLocalIpAddress : " + e);
		}
		return null;
	}

	/**
	 * Applies the searchtime.server setting: when it is set and non-empty, the scheme, host and
	 * port of url are replaced by it and the path and query are kept. Otherwise url is returned
	 * unchanged.
	 */
	public static String rewriteUrl(String url)
	{
		String server = System.getProperty(SERVER_PROPERTY);
		if (url == null || server == null || server.trim().length() == 0) {
			return url;
		}
		server = server.trim();
		while (server.endsWith("/")) {
			server = server.substring(0, server.length() - 1);
		}

		int schemeEnd = url.indexOf("://");
		if (schemeEnd < 0) {
			return url;
		}
		int authorityStart = schemeEnd + 3;
		int rest = url.length();
		for (char c : new char[] {'/', '?', '#'}) {
			int i = url.indexOf(c, authorityStart);
			if (i >= 0 && i < rest) rest = i;
		}
		return server + url.substring(rest);
	}

	private static HttpURLConnection open(String authorization, String url) throws Exception
	{
		HttpURLConnection conn = (HttpURLConnection) new URL(rewriteUrl(url)).openConnection();
		conn.setConnectTimeout(CONNECT_TIMEOUT);
		conn.setReadTimeout(READ_TIMEOUT);
		conn.setUseCaches(false);
		conn.setDoInput(true);
		conn.setRequestProperty("Accept-Charset", CHARSET);
		if (authorization != null && authorization.length() > 0) {
			conn.setRequestProperty("Authorization", authorization);
		}
		return conn;
	}

	private static String encodeParams(List<NameValuePair> params) throws Exception
	{
		StringBuilder sb = new StringBuilder();
		if (params == null) return "";
		for (NameValuePair pair : params) {
			if (pair == null || pair.getName() == null) continue;
			if (sb.length() > 0) sb.append('&');
			sb.append(URLEncoder.encode(pair.getName(), CHARSET));
			sb.append('=');
			if (pair.getValue() != null) {
				sb.append(URLEncoder.encode(pair.getValue(), CHARSET));
			}
		}
		return sb.toString();
	}

	private static String readBody(HttpURLConnection conn) throws Exception
	{
		int status = conn.getResponseCode();
		InputStream is = (status >= 400) ? conn.getErrorStream() : conn.getInputStream();
		if (is == null) {
			return "";
		}
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = is.read(buffer)) != -1) {
				bos.write(buffer, 0, n);
			}
			return new String(bos.toByteArray(), CHARSET);
		} finally {
			is.close();
		}
	}
}
