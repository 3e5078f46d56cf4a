package com.ixsano.standalone.ui.notification;

import java.util.Map;

/**
 * Base for handlers that act on one notification. Message wraps the property map, and subclasses
 * implement process to consume it.
 */
public abstract class NotificationProcess {
	
	/**
	 * The constructor is package-private, so only this package can create a Message; map returns
	 * the stored reference itself.
	 */
	public static class Message {
		private final Map<String, String> notificationMessageMap;
		
		Message(Map<String, String> notificationMessageMap) {
			this.notificationMessageMap = notificationMessageMap;
		}
		
		public final Map<String, String> map() { return notificationMessageMap; }
	}
	
	public abstract void process(Message notificationMessage);
}
