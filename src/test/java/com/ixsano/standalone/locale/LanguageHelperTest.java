/*
 * Checks that asking for English labels gives the English text even when the default locale is
 * French.
 */
package com.ixsano.standalone.locale;

import static org.junit.Assert.assertEquals;

import java.util.Locale;
import java.util.ResourceBundle;

import org.junit.Test;

public class LanguageHelperTest {

	@Test
	public void englishLabelsOnAMachineWithAFrenchDefaultLocale() {
		Locale before = Locale.getDefault();
		Locale.setDefault(Locale.FRANCE);
		// The cache is cleared so the lookup sees the changed default; the finally block restores
		// both for later tests.
		ResourceBundle.clearCache();
		try {
			assertEquals("Column", ResourceBundle.getBundle("locale.LabelsBundle", Locale.ENGLISH).getString("ColumnView.column.title"));
		} finally {
			Locale.setDefault(before);
			ResourceBundle.clearCache();
		}
	}
}
