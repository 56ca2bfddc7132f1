package belmetra.searchtime.util;

import java.text.DecimalFormat;

public class StaticData
{
	/**
	 * Thousands-separated integer, e.g. 13000 gives "13,000" and 0 gives "0".
	 */
	public static String getCommaPrice(int value)
	{
		return new DecimalFormat("#,##0").format(value);
	}
}
