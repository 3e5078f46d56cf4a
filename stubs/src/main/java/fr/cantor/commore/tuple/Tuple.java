// Stand-in for the Commore RPC middleware's Tuple, a string-keyed bag of values (not served by any registry).
package fr.cantor.commore.tuple;

import java.io.Serializable;
import java.util.HashMap;

public class Tuple implements Serializable {

	private HashMap<String, Serializable> values = new HashMap<String, Serializable>();

	public void set(String key, Serializable value) {
		values.put(key, value);
	}

	public Serializable get(String key) {
		return values.get(key);
	}

	public void setBool(String key, boolean value) {
		set(key, value);
	}

	public void setAString(String key, String value) {
		set(key, value);
	}

	public String getAString(String key) {
		return (String) get(key);
	}

	@Override
	public String toString() {
		return values.toString();
	}
}
