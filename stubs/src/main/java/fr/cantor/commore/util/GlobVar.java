// Stand-in for the Commore RPC middleware's global settings (not served by any registry).
package fr.cantor.commore.util;

import java.util.HashMap;
import java.util.Map;

public class GlobVar {

	private static final Map<String, Integer> values = new HashMap<String, Integer>();

	public static synchronized void setInt(String section, String key, int value) {
		values.put(section + "/" + key, value);
	}

	public static synchronized int getInt(String section, String key, int defaultValue) {
		Integer value = values.get(section + "/" + key);
		return value == null ? defaultValue : value;
	}
}
