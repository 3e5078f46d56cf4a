package com.ixsano.standalone.ui.bindings;

/**
 * Checked exception for a user entry that cannot be converted or validated; its message is shown to the user.
 */
public class InvalidInputException extends Exception {
	private static final long serialVersionUID = -2954281342151651823L;

	public InvalidInputException(String message) {
		super(message);
	}
}
