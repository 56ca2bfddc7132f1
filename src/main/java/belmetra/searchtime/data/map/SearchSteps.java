package belmetra.searchtime.data.map;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One step of a route found by SearchRoadData (plain holder, no I/O). Coordinates are strings.
 * type is the travel mode ("WALKING", "DRIVING", "TRANSIT", ...). The transit fields are filled
 * only for transit steps; line_color defaults to a colour Color.parseColor accepts.
 */
public class SearchSteps implements Serializable
{
	public ArrayList<SearchSteps> subSteps;

	public String start_lat;
	public String start_lng;
	public String end_lat;
	public String end_lng;

	public String duration;
	public String type;
	public String html_instructions;

	public String line_color;
	public String icon;
	public String departure_stop_name;
	public String arrival_stop_name;
	public String line_short_name;
	public String headsign;
	public String num_stops;

	public SearchSteps()
	{
		subSteps = new ArrayList<SearchSteps>();

		start_lat = "";
		start_lng = "";
		end_lat = "";
		end_lng = "";

		duration = "";
		type = "";
		html_instructions = "";

		line_color = "#000000";
		icon = "";
		departure_stop_name = "";
		arrival_stop_name = "";
		line_short_name = "";
		headsign = "";
		num_stops = "";
	}
}
