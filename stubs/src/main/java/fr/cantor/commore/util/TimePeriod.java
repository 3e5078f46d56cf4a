// Stand-in for the Commore RPC middleware's time period (not served by any registry). The project passes seconds.
package fr.cantor.commore.util;

import java.io.Serializable;

public class TimePeriod implements Serializable {

	private final long seconds;

	public TimePeriod(long seconds) {
		this.seconds = seconds;
	}

	public long getSeconds() {
		return seconds;
	}
}
