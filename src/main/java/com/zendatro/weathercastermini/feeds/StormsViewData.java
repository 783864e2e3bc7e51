/*
 * Wraps the list of storms, which starts out empty.
 */
package com.zendatro.weathercastermini.feeds;

import java.util.ArrayList;
import java.util.List;

public class StormsViewData {
	public List<StormViewData> storms = new ArrayList<StormViewData>();

}
