// Stand-in for the Cantor configuration helpers' RegistryHelper (not served by any registry): values kept in
// java.util.prefs under fr/cantor/tools/<path>.
package fr.cantor.tools;

import fr.cantor.tools.exceptions.RegistryAccessException;

import java.util.prefs.Preferences;

public class RegistryHelper {

	public enum RegistryPaths {
		I18N_CONFIG_PATH
	}

	public enum RegistryKeys {
		LANG
	}

	public static String getStringValue(RegistryPaths path, RegistryKeys key) throws RegistryAccessException {
		String value = Preferences.userRoot().node("fr/cantor/tools/" + path.name()).get(key.name(), null);
		if (value == null)
			throw new RegistryAccessException("No value stored for " + path + "/" + key);
		return value;
	}
}
