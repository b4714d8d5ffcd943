/*
 * Supplies a fixed list of article category names, already held in alphabetical order.
 */
package database.datasources;

import java.util.Arrays;
import java.util.List;

public class CategoriesDataSource
{
	private static String[] categories =
	{
			"Companies",
			"Demand",
			"Distribution",
			"Environment",
			"Events",
			"Feedstock",
			"Finance",
			"Forecast",
			"GTL",
			"LNG",
			"Markets",
			"NGV",
			"Other",
			"People",
			"People Moves",
			"Pipelines",
			"Policy",
			"Power Generation",
			"Regulation",
			"Storage",
			"Supply",
			"Technology",
			"Trade",
			"Unconventional Gas",
			"Upstream"
	};

	public static List<String> getAllCategoriesAlphaSort()
	{
		// The list is a fixed-size view over the shared static array, so add and remove throw, and
		// set would change it for every caller.
		return Arrays.asList(categories);
	}
}
