// Stand-in for the Cantor configuration helpers' exception (not served by any registry): no stored value.
package fr.cantor.tools.exceptions;

public class RegistryAccessException extends Exception {

	public RegistryAccessException(String message) {
		super(message);
	}
}
