// Stand-in for the Commore RPC middleware's execution exception (not served by any registry): the server reported an error.
package fr.cantor.commore;

public class CommoreExecutionException extends Exception {

	public CommoreExecutionException() {
	}

	public CommoreExecutionException(String message) {
		super(message);
	}
}
