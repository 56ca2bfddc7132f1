/*
 * Fetches a route between two coordinates and parses it, with all the work done in the
 * constructor: it builds the query, calls NetworkUtil.GetHttp and reads the JSON reply. readStep
 * and readLocations turn each JSON step into a SearchSteps, and decodePolyline turns each step's
 * encoded line into point maps. Only the first route and its first leg are read. A parse failure
 * is caught, leaving stepList and routes empty and meta.code "-1".
 */
package belmetra.searchtime.data.map;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import belmetra.searchtime.util.L;
import belmetra.searchtime.util.NetworkUtil;

/**
 * Route from the user to a shop, from an outside directions service (not the app backend):
 * GET directions/json with origin, destination, mode, language and key.
 * status "OK" gives meta.code "200", "ZERO_RESULTS"/"NOT_FOUND" give "1", anything else "-1".
 * stepList[0] is the leg summary (total duration, leg start and end); stepList[i] is the leg's
 * step i-1. In transit mode every step gets itself (with its transit details) as subSteps[0],
 * followed by its nested steps. routes holds one decoded polyline per step, each point a map with
 * "lat", "lng" and "color" ("" = the screen's default colour).
 */
public class SearchRoadData implements Serializable
{
	private static final String API_KEY = "YOUR_API_KEY";
	private static final String TRANSIT_MODE = "transit";

	public Meta meta;
	public ArrayList<SearchSteps> stepList;
	public List<List<HashMap<String, String>>> routes;

	/**
	 * stepList and routes stay empty unless meta.code ends as "200", so meta.code is the value to
	 * check first.
	 */
	public SearchRoadData(String originLat, String originLng, String destLat, String destLng, String mode, String language)
	{
		meta = new Meta();
		stepList = new ArrayList<SearchSteps>();
		routes = new ArrayList<List<HashMap<String, String>>>();

		String result = "";
		String url = "https://maps.googleapis.com/maps/api/directions/json";

		// The screen's "drive" is not a mode of the service.
		String requestMode = "drive".equals(mode) ? "driving" : mode;
		// transit is tested against the caller's mode, not requestMode; the two agree because only
		// "drive" is rewritten.
		boolean transit = TRANSIT_MODE.equals(mode);

		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		// Coordinates are joined as "lat,lng" exactly as given, with no parsing or range check.
		nameValuePairs.add(new BasicNameValuePair( "origin", originLat + "," + originLng));
		nameValuePairs.add(new BasicNameValuePair( "destination", destLat + "," + destLng));
		nameValuePairs.add(new BasicNameValuePair( "mode", requestMode));
		nameValuePairs.add(new BasicNameValuePair( "language", language));
		nameValuePairs.add(new BasicNameValuePair( "key", API_KEY));

		// No session: this is not a backend call.
		result = NetworkUtil.GetHttp(null, url, nameValuePairs);

		try {
			// An empty or non-JSON reply, or one without status, throws here and ends in the catch
			// block with code "-1".
			JSONObject data = new JSONObject(result);
			String status = data.get("status").toString();

			// No route found is kept apart from real errors ("1" versus "-1"), and msg falls back
			// to the status when the reply has no error_message.
			if (status.equals("ZERO_RESULTS") || status.equals("NOT_FOUND")) {
				this.meta.code = "1";
				this.meta.state = status;
				this.meta.msg = data.optString("error_message", status);
				return;
			}
			if (!status.equals("OK")) {
				this.meta.code = "-1";
				this.meta.state = status;
				this.meta.msg = data.optString("error_message", status);
				return;
			}

			// An OK reply with an empty routes or legs array throws here and is reported as code
			// "-1".
			JSONObject route = data.getJSONArray("routes").getJSONObject(0);
			JSONObject leg = route.getJSONArray("legs").getJSONObject(0);

			// Unlike readStep, the summary requires a duration object and fails the whole parse
			// without one.
			SearchSteps summary = new SearchSteps();
			summary.duration = leg.getJSONObject("duration").get("text").toString();
			readLocations(summary, leg);
			ArrayList<SearchSteps> steps = new ArrayList<SearchSteps>();
			steps.add(summary);

			List<List<HashMap<String, String>>> lines = new ArrayList<List<HashMap<String, String>>>();

			// For a leg of two steps, stepList ends with three entries: the summary, then each
			// step in order.
			JSONArray stepArray = leg.getJSONArray("steps");
			for (int i = 0; i < stepArray.length(); i++) {
				JSONObject stepObject = stepArray.getJSONObject(i);
				SearchSteps step = readStep(stepObject);

				if (transit) {
					step.subSteps.add(readStep(stepObject));
				}
				// Nested steps follow the self-copy, so the first nested step is subSteps[1] in
				// transit mode and subSteps[0] otherwise.
				JSONArray nested = stepObject.optJSONArray("steps");
				if (nested != null) {
					for (int j = 0; j < nested.length(); j++) {
						step.subSteps.add(readStep(nested.getJSONObject(j)));
					}
				}
				steps.add(step);

				// Transit lines use their own colour; everything else the screen's default.
				String color = "";
				JSONObject transitDetails = stepObject.optJSONObject("transit_details");
				if (transitDetails != null) {
					JSONObject line = transitDetails.optJSONObject("line");
					if (line != null) {
						color = line.optString("color", "");
					}
				}
				// A step without a polyline adds no line, so routes can then be shorter than the
				// step count and its index no longer matches the stepList index minus one.
				JSONObject polyline = stepObject.optJSONObject("polyline");
				if (polyline != null) {
					lines.add(decodePolyline(polyline.optString("points", ""), color));
				}
			}

			// Results are assigned only once the whole leg has parsed, so a failure partway leaves
			// the empty lists from the top of the constructor, not a partial route.
			this.stepList = steps;
			this.routes = lines;
			this.meta.code = "200";
			this.meta.state = status;
			this.meta.msg = "";
		} catch (Exception e) {
			// state stays "" on this path, and msg is null when the exception has no message.
			this.meta.code = "-1";
			this.meta.msg = e.getMessage();
			L.e("exception", "test : exception : " + e.getMessage());
		}
	}

	/**
	 * Apart from the start and end locations, which readLocations requires, every field is
	 * optional and falls back to ""; line_color instead keeps the SearchSteps default when the
	 * reply has no colour.
	 */
	private static SearchSteps readStep(JSONObject stepObject) throws Exception
	{
		SearchSteps step = new SearchSteps();
		step.type = stepObject.optString("travel_mode", "");
		step.html_instructions = stepObject.optString("html_instructions", "");
		JSONObject duration = stepObject.optJSONObject("duration");
		if (duration != null) {
			step.duration = duration.optString("text", "");
		}
		readLocations(step, stepObject);

		JSONObject transitDetails = stepObject.optJSONObject("transit_details");
		if (transitDetails != null) {
			JSONObject departure = transitDetails.optJSONObject("departure_stop");
			if (departure != null) step.departure_stop_name = departure.optString("name", "");
			JSONObject arrival = transitDetails.optJSONObject("arrival_stop");
			if (arrival != null) step.arrival_stop_name = arrival.optString("name", "");
			step.headsign = transitDetails.optString("headsign", "");
			step.num_stops = transitDetails.optString("num_stops", "");

			JSONObject line = transitDetails.optJSONObject("line");
			if (line != null) {
				// short_name is preferred; a line with only a name uses that, and with neither the
				// value is "".
				step.line_short_name = line.optString("short_name", line.optString("name", ""));
				String color = line.optString("color", "");
				if (color.length() > 0) step.line_color = color;
				JSONObject vehicle = line.optJSONObject("vehicle");
				// The vehicle's icon wins when the vehicle object has one; otherwise the line's
				// own icon is used, or "".
				if (vehicle != null && vehicle.has("icon")) {
					step.icon = vehicle.optString("icon", "");
				} else {
					step.icon = line.optString("icon", "");
				}
			}
		}
		return step;
	}

	/**
	 * A missing start_location, end_location, lat or lng throws and fails the whole parse. Values
	 * keep their JSON text, so 37.5 becomes "37.5".
	 */
	private static void readLocations(SearchSteps step, JSONObject object) throws Exception
	{
		JSONObject start = object.getJSONObject("start_location");
		JSONObject end = object.getJSONObject("end_location");
		step.start_lat = start.get("lat").toString();
		step.start_lng = start.get("lng").toString();
		step.end_lat = end.get("lat").toString();
		step.end_lng = end.get("lng").toString();
	}

	/**
	 * Decodes an encoded polyline into points with "lat", "lng" and "color".
	 */
	private static List<HashMap<String, String>> decodePolyline(String encoded, String color)
	{
		List<HashMap<String, String>> points = new ArrayList<HashMap<String, String>>();
		int index = 0, len = encoded.length();
		int lat = 0, lng = 0;

		// Each character minus 63 gives 5 data bits plus a continue flag 0x20. Latitude and
		// longitude alternate, each a delta from the previous point.
		while (index < len) {
			int b, shift = 0, value = 0;
			do {
				// A string cut off mid-number returns the points decoded so far and drops the
				// unfinished pair.
				if (index >= len) return points;
				b = encoded.charAt(index++) - 63;
				value |= (b & 0x1f) << shift;
				shift += 5;
			} while (b >= 0x20);
			// The lowest bit is the sign: a value of 2 gives +1 and a value of 1 gives ~0, that is
			// -1. So 'A' (65-63=2) adds 0.00001 degrees and '@' subtracts it.
			lat += ((value & 1) != 0 ? ~(value >> 1) : (value >> 1));

			shift = 0;
			value = 0;
			do {
				if (index >= len) return points;
				b = encoded.charAt(index++) - 63;
				value |= (b & 0x1f) << shift;
				shift += 5;
			} while (b >= 0x20);
			lng += ((value & 1) != 0 ? ~(value >> 1) : (value >> 1));

			HashMap<String, String> point = new HashMap<String, String>();
			// Running totals are in units of 1e-5 degree, so a total of 3750000 becomes "37.5".
			point.put("lat", Double.toString(lat / 1E5));
			point.put("lng", Double.toString(lng / 1E5));
			point.put("color", color);
			points.add(point);
		}
		return points;
	}

	/**
	 * code is "200", "1" or "-1" as set by the constructor; state holds the service status when
	 * one was read, and msg the service or exception message.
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
}
