package com.ixsano.standalone.ui;

/**
 * Defines an operation which should be executed during the application
 * shutdown.
 */
public interface ClosingOperation {

	/**
	 * Called from launchClosingOperations, in registration order.
	 */
	public void onApplicationClosing();

}
