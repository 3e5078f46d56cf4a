/*
 * Stores per-user settings under one Preferences node: window bounds keyed by window name, the
 * application language, a history of connection targets, and free string values. A window
 * registers once; listeners then restore its bounds when it first opens and save them when it is
 * closing or hidden. Each write is flushed immediately. Connections are kept as a count plus host,
 * command port and notification port entries indexed 0 to count-1 and prefixed with InitPorts'
 * simple name.
 */
package com.ixsano.standalone.preferences;

import com.ixsano.standalone.locale.LanguageHelper;
import com.ixsano.standalone.ui.InitPorts;
import com.ixsano.standalone.ui.conf.Config;

import fr.cantor.tools.ConfigBean;

import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

@SuppressWarnings({ "OverlyNestedMethod", "NestedEnumType" })
public class PreferencesHelper
{
	private static final String PREFERENCES_NODE_NAME = "/com/ixsano/standalone/preferences";
	private static final Preferences userPrefs = Preferences.userRoot().node(PREFERENCES_NODE_NAME);
	private static final int DEFAULT_WINDOW_WIDTH = 500;
	private static final int DEFAULT_WINDOW_HEIGHT = 280;
	@SuppressWarnings("StaticVariableMayNotBeInitialized")
	private static Log logger = LogFactory.getLog(PreferencesHelper.class);
	// getValue is the integer written to preferences and compared on load, so existing numbers
	// must not change.
	public static enum WindowPreferencesTypes
	{
		POSITION_ONLY
				{
					@Override
					public int getValue()
					{
						return 1;
					}
				},
		POSITION_AND_SIZE
				{
					@Override
					public int getValue()
					{
						return 2;
					}
				};

		abstract int getValue();
	}

	// Uses a default size of 500 by 280 and saves both position and size.
	public static void registerThisWindow(final Window window, final String windowName)
	{
		registerThisWindow(window, windowName, DEFAULT_WINDOW_WIDTH, DEFAULT_WINDOW_HEIGHT);
	}

	public static void registerThisWindow(final Window window, final String windowName,
	                                      final WindowPreferencesTypes preferenceType)
	{
		registerThisWindow(window, windowName, DEFAULT_WINDOW_WIDTH, DEFAULT_WINDOW_HEIGHT, preferenceType);
	}

	public static void registerThisWindow(final Window window, final String windowName,
	                                      final int defaultWidth, final int defaultHeight)
	{
		registerThisWindow(window, windowName, defaultWidth, defaultHeight, WindowPreferencesTypes.POSITION_AND_SIZE);
	}

	// Each call adds new listeners, so registering the same window twice makes it load and save
	// twice.
	public static void registerThisWindow(final Window window, final String windowName,
	                                      final int defaultWidth, final int defaultHeight,
	                                      final WindowPreferencesTypes preferencesType)
	{
		window.addWindowListener(new WindowAdapter()
		{
			@Override
			public void windowClosing(WindowEvent e)
			{
				saveWindowSizeAndPosition(window, windowName, preferencesType);
			}

			@Override
			public void windowOpened(WindowEvent e)
			{
				// AWT fires windowOpened only the first time the window is shown, so bounds are
				// restored once.
				loadWindowSizeAndPosition(window, windowName, defaultWidth, defaultHeight);
			}

		});
		// Covers windows hidden with setVisible(false) rather than closed, which never get
		// windowClosing.
		window.addComponentListener(new ComponentAdapter()
		{
			@Override
			public void componentHidden(ComponentEvent e)
			{
				saveWindowSizeAndPosition(window, windowName, preferencesType);
			}
		});
		logger.info("Window " + windowName + " registered for preferences saving");
	}

	private static void saveWindowSizeAndPosition(final Window window, final String windowName,
	                                              final WindowPreferencesTypes preferenceType)
	{
		if (window instanceof Frame && ((Frame) window).getExtendedState() == Frame.MAXIMIZED_BOTH)
			return; // keeps the normal bounds; the maximized state is saved apart
		// The type is stored so loading knows whether width and height apply; POSITION_ONLY writes
		// only X and Y.
		userPrefs.putInt(windowName + "_PREFERENCES_TYPE", preferenceType.getValue());
		if (preferenceType == WindowPreferencesTypes.POSITION_AND_SIZE)
		{
			userPrefs.putInt(windowName + "_WINDOW_WIDTH", window.getWidth());
			userPrefs.putInt(windowName + "_WINDOW_HEIGHT", window.getHeight());
		}
		userPrefs.putInt(windowName + "_WINDOW_X", window.getX());
		userPrefs.putInt(windowName + "_WINDOW_Y", window.getY());
		logger.info("Window " + windowName + " preferences to save as: size: " + window.getSize() +
				" - location: " + window.getLocation());
		flush();
	}

	private static void loadWindowSizeAndPosition(final Window window, final String windowName,
	                                              final int defaultWidth, final int defaultHeight)
	{
		// With nothing stored, the type defaults to POSITION_AND_SIZE so the first open applies
		// the default size.
		int preferencesType = userPrefs.getInt(windowName + "_PREFERENCES_TYPE", WindowPreferencesTypes.POSITION_AND_SIZE.getValue());
		if (preferencesType == WindowPreferencesTypes.POSITION_AND_SIZE.getValue())
		{
			// Stored values win; otherwise a non-positive default falls back to the class default,
			// so defaultWidth 0 with no stored width gives 500.
			window.setSize(userPrefs.getInt(windowName + "_WINDOW_WIDTH", defaultWidth > 0 ? defaultWidth : DEFAULT_WINDOW_WIDTH),
					userPrefs.getInt(windowName + "_WINDOW_HEIGHT", defaultHeight > 0 ? defaultHeight : DEFAULT_WINDOW_HEIGHT));
		}
		// Without a stored position the window keeps its current location.
		window.setLocation(userPrefs.getInt(windowName + "_WINDOW_X", window.getX()),
				userPrefs.getInt(windowName + "_WINDOW_Y", window.getY()));
		logger.info("Window " + windowName + " preferences loaded as size: " + window.getSize() +
				" - location: " + window.getLocation());
	}

	public static void saveValue(final String key, final String value)
	{
		userPrefs.put(key, value);
		flush();
	}

	public static String getValue(final String key)
	{
		// A missing key gives an empty string, not null.
		return userPrefs.get(key, "");
	}

	public static void saveCurrentLocale()
	{
		// Only the language code is stored, such as "fr" for French; any country part is dropped.
		userPrefs.put("APPLICATION_LOCALE", LanguageHelper.getInstance().getLocale().getLanguage());
		flush();
	}

	// Storage failures are logged, not rethrown, so callers carry on.
	private static void flush()
	{
		try
		{
			userPrefs.flush();
		}
		catch (BackingStoreException e)
		{
			logger.error("Exception during preferences storage: " + e);
		}
	}

	public static void saveConnectionInfo()
	{
		// Appending below changes this list itself, not a copy built here.
		List<ConfigBean> connections = InitPorts.getStoredConfigBeans();
		if (connections == null) // connected at the first try: the dialog never loaded the history
			connections = loadConnectionInfo();
		if (connections != null)
		{
			ConfigBean lastConnection = Config.getConfig().getConfigBean();
			// Duplicates are found with ConfigBean.equals; a new connection goes at the end of the
			// history.
			if (!isExistingConnection(connections, lastConnection))
			{
				connections.add(lastConnection);
			}
			// Loading reads exactly this many indexed entries.
			userPrefs.putInt(InitPorts.class.getSimpleName() + "_CONNECTION_COUNT", connections.size());
			for (int i = 0; i < connections.size(); i++)
			{
				// Index 2, for example, is written as "InitPorts_COMMAND_PORT_2",
				// "InitPorts_NOTIFICATION_PORT_2" and "InitPorts_HOST_2".
				userPrefs.putInt(InitPorts.class.getSimpleName() + "_COMMAND_PORT_" + i, connections.get(i).getCommandPort());
				userPrefs.putInt(InitPorts.class.getSimpleName() + "_NOTIFICATION_PORT_" + i, connections.get(i).getNotificationPort());
				userPrefs.put(InitPorts.class.getSimpleName() + "_HOST_" + i, connections.get(i).getApplicationHost());
			}
			flush();
		}
	}

	// Never returns an empty list: with no stored count it returns one local default connection.
	public static List<ConfigBean> loadConnectionInfo()
	{
		List<ConfigBean> connections = new ArrayList<ConfigBean>();
		int connectionsCount = (userPrefs.getInt(InitPorts.class.getSimpleName() + "_CONNECTION_COUNT", 0));

		if (connectionsCount > 0)
		{
			for (int i = 0; i < connectionsCount; i++)
			{
				// Any missing single entry falls back to localhost, 5249 or 33633.
				connections.add(new ConfigBean(userPrefs.get(InitPorts.class.getSimpleName() + "_HOST_" + i, "localhost"),
						userPrefs.getInt(InitPorts.class.getSimpleName() + "_COMMAND_PORT_" + i, 5249),
						userPrefs.getInt(InitPorts.class.getSimpleName() + "_NOTIFICATION_PORT_" + i, 33633)));
			}
		}
		else
		{
			//No stored connection: fall back to a default local one
			connections.add(new ConfigBean("localhost", 5249, 33633));
		}
		return connections;
	}

	private static boolean isExistingConnection(List<ConfigBean> storedConfigBeans, ConfigBean newConfigBean)
	{
		// A null list or bean counts as not existing.
		if (storedConfigBeans != null && newConfigBean != null)
		{
			for (int i = 0; i < storedConfigBeans.size(); i++)
			{
				if (newConfigBean.equals(storedConfigBeans.get(i)))
				{
					return true;
				}
			}
		}
		return false;
	}
}
