/*
 * Stand-in for the outside map services the app's backend setup relied on, which can't be had: an
 * address search in the old addr2coord shape (matched against the seeded places) and a directions
 * service in the Google Directions shape (routes computed from origin and destination: an L-shaped
 * path of straight steps with distances, durations and encoded polylines; transit adds a bus ride).
 */
package searchtime.stub;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import searchtime.stub.BackendServer.Req;
import searchtime.stub.BackendServer.Route;

import static searchtime.stub.BackendServer.obj;

final class MapApi
{
	static final double WALK = 4.5, BUS = 20, CAR = 30;   // km/h

	static void register(Map<String, Route> m, final Store s)
	{
		m.put("/local/geo/addr2coord", r -> {
			String q = r.p("q").replaceAll("\\s", "").toLowerCase();
			int max = ShopApi.intP(r, "result", 30);
			List<Object> items = new ArrayList<>();
			for (String[] p : s.places) {
				String hay = (p[0] + "," + p[3]).replaceAll("\\s", "").toLowerCase();
				if (q.isEmpty() || !hay.contains(q) || items.size() >= max) continue;
				items.add(obj("title", p[0], "point_x", p[2], "point_y", p[1], "lng", p[2], "lat", p[1]));
			}
			return obj("channel", obj("totalCount", String.valueOf(items.size()), "result", String.valueOf(items.size()), "item", items));
		});

		m.put("/maps/api/directions/json", r -> directions(s, r));
	}

	static double[] point(String s)
	{
		try {
			String[] p = s.split(",");
			double[] d = {Double.parseDouble(p[0].trim()), Double.parseDouble(p[1].trim())};
			return Math.abs(d[0]) <= 90 && Math.abs(d[1]) <= 180 ? d : null;
		} catch (RuntimeException e) {
			return null;
		}
	}

	static Object directions(Store s, Req r)
	{
		double[] a = point(r.p("origin")), c = point(r.p("destination"));
		String mode = r.p("mode").isEmpty() ? "driving" : r.p("mode").toLowerCase();
		if (mode.equals("drive")) mode = "driving";
		// Origin and destination are read only as "lat,lng" pairs, so addresses or place IDs,
		// which the Google Directions service also accepts, give INVALID_REQUEST here. The
		// bicycling mode, which Google supports, is rejected in the same way.
		if (a == null || c == null || !(mode.equals("driving") || mode.equals("walking") || mode.equals("transit")))
			return obj("status", "INVALID_REQUEST", "error_message", "origin, destination (lat,lng) and mode are required", "routes", new ArrayList<>());
		double total = Store.km(a[0], a[1], c[0], c[1]);
		// Any pair more than 300 km apart in a straight line gets ZERO_RESULTS in this stub,
		// whereas Google decides by whether a real route exists.
		if (total > 300) return obj("status", "ZERO_RESULTS", "routes", new ArrayList<>());
		boolean ko = r.p("language").startsWith("ko");
		// Unlike Google, this stub follows no roads. Every non-transit route is at most two
		// straight legs: one along the origin's longitude to the destination's latitude, then one
		// along that latitude.
		double[] b = {c[0], a[1]};                        // the corner of the L-shaped path
		List<Object> steps = new ArrayList<>();
		if (mode.equals("transit") && total >= 1.0) {
			double[] s1 = lerp(a, c, 0.1), s2 = lerp(a, c, 0.9), turn = {s2[0], s1[1]};
			Map<String, Object> w1 = step("WALKING", a, s1, WALK, ko), w2 = step("WALKING", s2, c, WALK, ko);
			w1.put("steps", list(step("WALKING", a, s1, WALK, ko)));
			w2.put("steps", list(step("WALKING", s2, c, WALK, ko)));
			int meters = (int) Math.round((Store.km(s1[0], s1[1], turn[0], turn[1]) + Store.km(turn[0], turn[1], s2[0], s2[1])) * 1000);
			Map<String, Object> bus = step("TRANSIT", s1, s2, BUS, ko, meters, poly(s1, turn, s2));
			String from = near(s, s1) + (ko ? " 정류장" : " stop"), to = near(s, s2) + (ko ? " 정류장" : " stop");
			bus.put("html_instructions", (ko ? "버스 " : "Bus towards ") + to);
			bus.put("transit_details", obj("departure_stop", obj("name", from, "location", loc(s1)), "arrival_stop", obj("name", to, "location", loc(s2)),
					"headsign", to, "num_stops", Math.max(1, meters / 500),
					"line", obj("short_name", "472", "name", "Stand-in Bus 472", "color", "#3d5bab", "text_color", "#ffffff",
							"vehicle", obj("type", "BUS", "name", "Bus", "icon", "//maps.gstatic.com/mapfiles/transit/iw2/6/bus2.png"))));
			steps.add(w1);
			steps.add(bus);
			steps.add(w2);
		} else {
			String travel = mode.equals("driving") ? "DRIVING" : "WALKING";
			double speed = mode.equals("driving") ? CAR : WALK;
			if (Store.km(a[0], a[1], b[0], b[1]) >= 0.005) steps.add(step(travel, a, b, speed, ko));
			if (Store.km(b[0], b[1], c[0], c[1]) >= 0.005 || steps.isEmpty()) steps.add(step(travel, steps.isEmpty() ? a : b, c, speed, ko));
		}
		int meters = 0, secs = 0;
		for (Object o : steps) {
			meters += (Integer) ((Map<?, ?>) ((Map<?, ?>) o).get("distance")).get("value");
			secs += (Integer) ((Map<?, ?>) ((Map<?, ?>) o).get("duration")).get("value");
		}
		Map<String, Object> leg = obj("distance", dist(meters), "duration", dur(secs, ko), "start_location", loc(a), "end_location", loc(c),
				"start_address", near(s, a), "end_address", near(s, c), "steps", steps);
		// The geocoded_waypoints list is always empty here, while Google returns one entry for
		// each waypoint, origin and destination included.
		return obj("geocoded_waypoints", new ArrayList<>(), "routes", list(obj("summary", "stand-in route", "legs", list(leg),
				"overview_polyline", obj("points", poly(a, b, c)), "warnings", new ArrayList<>(), "copyrights", "stand-in")), "status", "OK");
	}

	static Map<String, Object> step(String travel, double[] from, double[] to, double kmh, boolean ko)
	{
		int meters = (int) Math.round(Store.km(from[0], from[1], to[0], to[1]) * 1000);
		Map<String, Object> st = step(travel, from, to, kmh, ko, meters, poly(from, to));
		String dir = Math.abs(to[0] - from[0]) >= Math.abs(to[1] - from[1]) ? (to[0] >= from[0] ? "north" : "south") : (to[1] >= from[1] ? "east" : "west");
		String koDir = dir.equals("north") ? "북쪽" : dir.equals("south") ? "남쪽" : dir.equals("east") ? "동쪽" : "서쪽";
		st.put("html_instructions", ko ? "<b>" + koDir + "</b>으로 " + dist(meters).get("text") + " 이동" : "Head <b>" + dir + "</b> for " + dist(meters).get("text"));
		return st;
	}

	static Map<String, Object> step(String travel, double[] from, double[] to, double kmh, boolean ko, int meters, String polyline)
	{
		int secs = (int) Math.round(meters / (kmh / 3.6)) + (travel.equals("TRANSIT") ? 180 : 0);
		return obj("travel_mode", travel, "html_instructions", "", "distance", dist(meters), "duration", dur(secs, ko),
				"start_location", loc(from), "end_location", loc(to), "polyline", obj("points", polyline));
	}

	static List<Object> list(Object... items)
	{
		List<Object> l = new ArrayList<>();
		for (Object o : items) l.add(o);
		return l;
	}

	static double[] lerp(double[] a, double[] b, double t) { return new double[] {a[0] + (b[0] - a[0]) * t, a[1] + (b[1] - a[1]) * t}; }

	static Map<String, Object> loc(double[] p) { return obj("lat", p[0], "lng", p[1]); }

	static Map<String, Object> dist(int m)
	{
		return obj("text", m >= 1000 ? String.format(Locale.US, "%.1f km", m / 1000.0) : m + " m", "value", m);
	}

	static Map<String, Object> dur(int secs, boolean ko)
	{
		int min = Math.max(1, (secs + 30) / 60), h = min / 60, mm = min % 60;
		String text = ko ? (h > 0 ? h + "시간 " : "") + (h > 0 && mm == 0 ? "" : mm + "분")
				: (h > 0 ? h + (h == 1 ? " hour " : " hours ") : "") + (h > 0 && mm == 0 ? "" : mm + (mm == 1 ? " min" : " mins"));
		return obj("text", text.trim(), "value", secs);
	}

	/** The last word of the nearest seeded place's title. */
	static String near(Store s, double[] p)
	{
		String best = String.format(Locale.US, "%.4f,%.4f", p[0], p[1]);
		double bestKm = 2.0;
		for (String[] pl : s.places) {
			double d = Store.km(p[0], p[1], Double.parseDouble(pl[1]), Double.parseDouble(pl[2]));
			if (d < bestKm) { bestKm = d; best = pl[0].substring(pl[0].lastIndexOf(' ') + 1); }
		}
		return best;
	}

	/** Google's encoded polyline of the points. */
	static String poly(double[]... pts)
	{
		StringBuilder sb = new StringBuilder();
		long plat = 0, plng = 0;
		for (double[] p : pts) {
			long lat = Math.round(p[0] * 1e5), lng = Math.round(p[1] * 1e5);
			enc(sb, lat - plat);
			enc(sb, lng - plng);
			plat = lat;
			plng = lng;
		}
		return sb.toString();
	}

	private static void enc(StringBuilder sb, long v)
	{
		v = v < 0 ? ~(v << 1) : v << 1;
		while (v >= 0x20) { sb.append((char) ((0x20 | (v & 0x1f)) + 63)); v >>= 5; }
		sb.append((char) (v + 63));
	}
}
