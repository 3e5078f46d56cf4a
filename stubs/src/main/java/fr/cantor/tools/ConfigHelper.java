// Stand-in for the Cantor configuration helpers' ConfigHelper (not served by any registry): the probe's connection
// settings kept in java.util.prefs.
package fr.cantor.tools;

import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ConfigHelper {

	private static final Log log = LogFactory.getLog(ConfigHelper.class);

	private static Preferences node() {
		return Preferences.userRoot().node("fr/cantor/tools/probe");
	}

	public static ConfigBean getProbeConfig() {
		Preferences p = node();
		return new ConfigBean(p.get("host", "localhost"), p.getInt("commandPort", 5249), p.getInt("notificationPort", 33633));
	}

	public static void storeConfig(ConfigBean bean) {
		Preferences p = node();
		p.put("host", bean.getApplicationHost());
		p.putInt("commandPort", bean.getCommandPort());
		p.putInt("notificationPort", bean.getNotificationPort());
		try {
			p.flush();
		} catch (BackingStoreException e) {
			log.warn("Cannot store the probe configuration: " + e);
		}
	}
}
