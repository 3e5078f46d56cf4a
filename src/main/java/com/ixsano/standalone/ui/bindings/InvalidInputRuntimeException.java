/*
 * Unchecked exception for invalid input, declared by BindingConverter.convertToDest; each
 * constructor passes its message and cause to RuntimeException.
 */
package com.ixsano.standalone.ui.bindings;

public class InvalidInputRuntimeException extends RuntimeException {
	private static final long serialVersionUID = 3564808737704253753L;
	
	public InvalidInputRuntimeException(String message) {
		super(message);
	}
	
	public InvalidInputRuntimeException(Throwable cause) {
		super(cause);
	}
	
	public InvalidInputRuntimeException(String message, Throwable cause) {
		super(message, cause);
	}
}
