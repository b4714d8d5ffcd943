/*
 * Returns region names as a fixed-size list backed by the static array, alphabetical only as
 * written; set calls on it change later results.
 */
package database.datasources;

import java.util.Arrays;
import java.util.List;

public class RegionsDataSource
{
	private static String[] regions = new String[]
																					{ "Africa", "Australasia", "East Asia", "Europe", "International", "Middle East", "North America", "Other", "Russia / CIS Region",
																							"South America", "South Asia", "South East Asia" };

	public static List<String> getAllRegionsAlphaSort()
	{
		return Arrays.asList(regions);
	}
}
