// Stand-in for the notification client's exception (not served by any registry).
package com.ixsano.notification;

public class ConnectionException extends Exception {

	public ConnectionException(String message, Throwable cause) {
		super(message, cause);
	}
}
