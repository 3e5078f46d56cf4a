package com.ixsano.standalone.ui.util;

import com.ixsano.standalone.ui.command.Command;
import com.ixsano.standalone.ui.floating.FloatingWindowManager;
import com.ixsano.standalone.ui.floating.FloatingWindowMessage;
import com.ixsano.standalone.ui.floating.FloatingWindowType;
import com.ixsano.xmas.service.ServiceAccess;

import javax.swing.SwingUtilities;

/**
 * Reads the last error of the server sessions and shows errors in the error floating window.
 */
public final class ErrorManager {

	private ErrorManager() {
	}

	/** @return the last error of the micro session, or null */
	public static String getLastErrorFromServer() {
		return getLastErrorFromServer(true);
	}

	/** @return the last error of the micro session (micro true) or of the xm_lib session, or null */
	public static String getLastErrorFromServer(boolean micro) {
		return micro ? ServiceAccess.getLastMicroError() : ServiceAccess.getLastXmlibError();
	}

	/** Shows the message in the error window, on the event thread. */
	public static void displayError(final FloatingWindowMessage message) {
		Runnable display = new Runnable() {
			public void run() {
				FloatingWindowManager.getWindowManager().displayWindow(FloatingWindowType.FORMATTED_ERROR, message);
			}
		};
		if (SwingUtilities.isEventDispatchThread()) {
			display.run();
		} else {
			SwingUtilities.invokeLater(display);
		}
	}

	/** Shows the error of a failed command; may be called from any thread. */
	public static void displayError(String error, Command faultyCommand) {
		displayError(new FloatingWindowMessage("Command failed: " + faultyCommand, error));
	}
}
