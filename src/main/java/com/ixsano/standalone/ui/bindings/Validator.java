/*
 * Checks a converted value, with the raw destination value alongside, throwing
 * InvalidInputException.
 */
package com.ixsano.standalone.ui.bindings;

public interface Validator {
	public void validate(Object destValue, Object convertedValue) throws InvalidInputException;
}
