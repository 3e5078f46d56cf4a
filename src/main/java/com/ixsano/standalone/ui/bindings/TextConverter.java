/*
 * Parses typed text into a value, rejecting bad input with InvalidInputException.
 */
package com.ixsano.standalone.ui.bindings;

public interface TextConverter {
	public Object convert(String value) throws InvalidInputException;
}
