// Stand-in for the Cantor configuration helpers' ConfigBean (not served by any registry): where the microprobe answers.
package fr.cantor.tools;

import fr.cantor.tools.exceptions.ConfigBeanLockedException;

import java.net.InetAddress;
import java.net.NetworkInterface;

public class ConfigBean {

	private String applicationHost;
	private String notificationHost;
	private Integer commandPort;
	private Integer notificationPort;
	private boolean commTimeoutDisabled;
	private boolean locked;

	public ConfigBean(String host, int commandPort, int notificationPort) {
		this.applicationHost = host;
		this.notificationHost = host;
		this.commandPort = commandPort;
		this.notificationPort = notificationPort;
	}

	public String getApplicationHost() {
		return applicationHost;
	}

	public Integer getCommandPort() {
		return commandPort;
	}

	public Integer getNotificationPort() {
		return notificationPort;
	}

	public boolean isCommTimeoutDisabled() {
		return commTimeoutDisabled;
	}

	public void setApplicationHost(String host) throws ConfigBeanLockedException {
		checkLock();
		applicationHost = host;
	}

	public void setNotificationHost(String host) throws ConfigBeanLockedException {
		checkLock();
		notificationHost = host;
	}

	public void setCommandPort(int port) throws ConfigBeanLockedException {
		checkLock();
		commandPort = port;
	}

	public void setNotificationPort(int port) throws ConfigBeanLockedException {
		checkLock();
		notificationPort = port;
	}

	private void checkLock() throws ConfigBeanLockedException {
		if (locked)
			throw new ConfigBeanLockedException("Configuration is locked");
	}

	public void lock() {
		locked = true;
	}

	/** True when the host is one of this machine's names or addresses. */
	public boolean isLocal() {
		try {
			InetAddress address = InetAddress.getByName(applicationHost);
			return address.isLoopbackAddress() || address.isAnyLocalAddress()
					|| NetworkInterface.getByInetAddress(address) != null;
		} catch (Exception e) {
			return false;
		}
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof ConfigBean))
			return false;
		ConfigBean b = (ConfigBean) o;
		return String.valueOf(applicationHost).equals(String.valueOf(b.applicationHost))
				&& String.valueOf(commandPort).equals(String.valueOf(b.commandPort))
				&& String.valueOf(notificationPort).equals(String.valueOf(b.notificationPort));
	}

	@Override
	public int hashCode() {
		return String.valueOf(applicationHost).hashCode() + 31 * String.valueOf(commandPort).hashCode()
				+ 961 * String.valueOf(notificationPort).hashCode();
	}

	@Override
	public String toString() {
		return applicationHost + ":" + commandPort + "/" + notificationPort;
	}
}
