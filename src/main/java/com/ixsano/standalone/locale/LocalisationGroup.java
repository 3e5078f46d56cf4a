/*
 * Maps components to full resource keys of the form containerSimpleName.key, the same form
 * LanguageHelper.getResource(Object, String) builds.
 */
package com.ixsano.standalone.locale;

import java.awt.Component;
import java.util.HashMap;

public class LocalisationGroup
{
	private final HashMap<Component, String> components = new HashMap<Component, String>();

	public void registerComponent(Component component, Object container, String localeKey)
	{
		// Registering a component again replaces its earlier key.
		components.put(component, container.getClass().getSimpleName() + "." + localeKey);
	}

	public String getLocaleKey(Component component)
	{
		// Unregistered components give null.
		return components.get(component);
	}

}
