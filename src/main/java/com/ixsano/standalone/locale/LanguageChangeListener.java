/*
 * Callback that LanguageHelper runs on each registered listener after the locale changes.
 */
package com.ixsano.standalone.locale;

public interface LanguageChangeListener
{
	void onLanguageChanged();
}
