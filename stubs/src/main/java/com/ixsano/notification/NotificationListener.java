// Stand-in for the notification client's listener (not served by any registry).
package com.ixsano.notification;

public interface NotificationListener {

	void notificationReceived(MessageData msg);
}
