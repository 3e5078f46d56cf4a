/*
 * Lazily created singleton holding the current locale, English at start, and its
 * "locale.LabelsBundle" resource bundle. changeLocalisation loads the bundle for the new locale
 * and then notifies the registered listeners so they can read their labels again through
 * getResource.
 */
package com.ixsano.standalone.locale;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

public class LanguageHelper
{
	/**
	 * volatile lets the double-checked locking in getInstance publish a fully built instance to
	 * other threads.
	 */
	private static volatile LanguageHelper localisationHelper = null;
	private Locale locale = Locale.ENGLISH;
	private final List<LanguageChangeListener> listeners = new ArrayList<LanguageChangeListener>();
	private ResourceBundle resources = null;

	private LanguageHelper()
	{
		resources = ResourceBundle.getBundle("locale.LabelsBundle", locale);
	}

	public static LanguageHelper getInstance()
	{
		if (localisationHelper == null)
		{
			synchronized (LanguageHelper.class)
			{
				if (localisationHelper == null)
				{
					localisationHelper = new LanguageHelper();
				}
			}
		}
		return localisationHelper;
	}

	public void changeLocalisation(Locale locale)
	{
		// Locales are compared by reference, so an equal but distinct Locale object still reloads
		// the bundle and notifies listeners.
		if (locale != null && locale != this.locale)
		{
			this.locale = locale;
			resources = ResourceBundle.getBundle("locale.LabelsBundle", locale);
			fireLocalisationChanged();
		}
	}

	public Locale getLocale()
	{
		return locale;
	}

	public String getResource(Object object, String key)
	{
		// The key gets the caller's simple class name as a prefix: a Foo object with key "title"
		// looks up "Foo.title".
		return getResource(object.getClass().getSimpleName() + "." + key);
	}

	public String getResource(String key)
	{
		try
		{
			// A missing key throws, and the catch turns that into a null result for callers.
			return resources.getString(key);
		}
		catch (Exception e)
		{
			//nothing to do here
		}
		return null;
	}

	public void addLocalisationChangeListener(LanguageChangeListener listener)
	{
		// Duplicates, by equals, are ignored so a listener is notified once per change.
		if (!listeners.contains(listener))
		{
			listeners.add(listener);
		}
	}

	public void removeLocalisationChangeListener(LanguageChangeListener listener)
	{
		listeners.remove(listener);
	}

	private void fireLocalisationChanged()
	{
		// The live list is iterated, so a listener must not add or remove listeners from inside
		// its callback.
		for (LanguageChangeListener listener : listeners)
		{
			listener.onLanguageChanged();
		}
	}
}
