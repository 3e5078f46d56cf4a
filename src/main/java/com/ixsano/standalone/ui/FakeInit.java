/*
 * Connects a Config to the probe. It opens the notification connection on the configured host and
 * notification port, installs it in NotificationManager, reads the probe state and starts
 * monitoring. close stops the monitoring. Failures go to the caller, and Main retries on failure.
 */
package com.ixsano.standalone.ui;

import com.ixsano.notification.Connection;
import com.ixsano.standalone.ui.conf.Config;
import com.ixsano.standalone.ui.model.MicroProbe;
import com.ixsano.standalone.ui.notification.NotificationManager;

public class FakeInit {
	
	public static void initNotification(Config config) throws Exception {
		Connection notificationConnection = NotificationManager.listenOnHostAndPort(config.getMicroprobeHost(), config
				.getMicroprobeNotificationPort());
		NotificationManager.setNotificationManager(notificationConnection);
	}
	
	/**
	 * The probe state is read before monitoring is set up.
	 */
	public static void initMicroprobe(Config config, MicroProbe microprobe) throws Exception{
		config.readMicroProbeState(microprobe);
		config.setupMicroProbeMonitoring(microprobe);
	}
	
	public static void close(Config config, MicroProbe microprobe) throws Exception{
		config.disableMicroProbeMonitoring(microprobe);
	}
}
