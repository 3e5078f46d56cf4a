// Stand-in for the notification client's consumer (not served by any registry): a listener with a selector
// of the form KEY = 'VALUE'.
package com.ixsano.notification;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Consumer {

	private static final Pattern SELECTOR = Pattern.compile("\\s*(\\w+)\\s*=\\s*'([^']*)'\\s*");

	private final NotificationListener listener;
	private final String key;
	private final String value;

	Consumer(NotificationListener listener, String selector) throws ConnectionException {
		Matcher m = SELECTOR.matcher(selector);
		if (!m.matches())
			throw new ConnectionException("Unsupported selector: " + selector, null);
		this.listener = listener;
		this.key = m.group(1);
		this.value = m.group(2);
	}

	void deliver(MessageData msg) {
		if (value.equals(msg.getProperties().get(key)))
			listener.notificationReceived(msg);
	}
}
