package belmetra.searchtime.util;

import java.io.Serializable;

/**
 * A picked place: address text plus longitude and latitude, all as strings. Note the constructor
 * order: longitude before latitude.
 */
public class LocationData implements Serializable
{
	private String address;
	private String l_longitude;
	private String l_latitude;

	public LocationData(String address, String longitude, String latitude)
	{
		this.address = address;
		this.l_longitude = longitude;
		this.l_latitude = latitude;
	}

	public String getAddress()
	{
		return address;
	}

	public String getL_longitude()
	{
		return l_longitude;
	}

	public String getL_latitude()
	{
		return l_latitude;
	}
}
