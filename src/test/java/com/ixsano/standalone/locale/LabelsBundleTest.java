/*
 * Checks that the English and French label bundles both load, return the expected texts and
 * declare exactly the same keys, reading the raw property files from the classpath to compare
 * their key sets.
 */
package com.ixsano.standalone.locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.io.InputStream;
import java.util.Locale;
import java.util.Properties;
import java.util.ResourceBundle;

import org.junit.Test;

public class LabelsBundleTest {

	private static Properties load(String name) throws Exception {
		Properties p = new Properties();
		try (InputStream in = LabelsBundleTest.class.getResourceAsStream("/locale/" + name)) {
			p.load(in);
		}
		return p;
	}

	@Test
	public void bothBundlesLoadWithTheSameKeys() throws Exception {
		assertNotNull(LanguageHelper.getInstance().getResource("MenuView.movePane"));
		ResourceBundle fr = ResourceBundle.getBundle("locale.LabelsBundle", Locale.FRENCH);
		assertEquals("Colonne", fr.getString("ColumnView.column.title"));
		Properties en = load("LabelsBundle.properties");
		// Comparing the raw files catches a key present in only one language, which a
		// ResourceBundle lookup falling back to the base bundle would hide.
		assertEquals(en.keySet(), load("LabelsBundle_fr.properties").keySet());
		assertEquals(60, en.size());
	}
}
