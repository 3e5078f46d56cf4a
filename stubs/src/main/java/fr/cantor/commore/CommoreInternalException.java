// Stand-in for the Commore RPC middleware's internal exception (not served by any registry): the connection failed.
package fr.cantor.commore;

public class CommoreInternalException extends RuntimeException {

	public CommoreInternalException(String message) {
		super(message);
	}

	public CommoreInternalException(String message, Throwable cause) {
		super(message, cause);
	}
}
