// Stand-in for the notification client's message (not served by any registry): a map of string properties.
package com.ixsano.notification;

import java.util.Map;

public class MessageData {

	private final Map<String, String> properties;

	public MessageData(Map<String, String> properties) {
		this.properties = properties;
	}

	public Map<String, String> getProperties() {
		return properties;
	}
}
