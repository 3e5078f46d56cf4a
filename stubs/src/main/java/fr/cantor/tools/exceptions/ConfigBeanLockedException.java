// Stand-in for the Cantor configuration helpers' exception (not served by any registry): a locked ConfigBean was changed.
package fr.cantor.tools.exceptions;

public class ConfigBeanLockedException extends Exception {

	public ConfigBeanLockedException(String message) {
		super(message);
	}
}
