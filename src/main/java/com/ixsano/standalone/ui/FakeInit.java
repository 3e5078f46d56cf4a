package com.ixsano.standalone.ui;

import com.ixsano.notification.Connection;
import com.ixsano.standalone.ui.conf.Config;
import com.ixsano.standalone.ui.model.MicroProbe;
import com.ixsano.standalone.ui.notification.NotificationManager;

public class FakeInit {
	
	public static void initNotification(Config configTry) throws Exception {
		Connection notificationConnection = NotificationManager.listenOnHostAndPort(configTry.getMicroprobeHost(), configTry
				.getMicroprobeNotificationPort());
		NotificationManager.setNotificationManager(notificationConnection);
	}
	
	public static void initMicroprobe(Config c, MicroProbe p) throws Exception{
		c.readMicroProbeState(p);
		c.setupMicroProbeMonitoring(p);
	}
	
	public static void close(Config c, MicroProbe p) throws Exception{
		c.disableMicroProbeMonitoring(p);
	}
}
