/*
 * Exercises the main window's debug task pane, the language switch and the storing of a popup's
 * position, each through Swing controls found by class and text. The find helper runs
 * ProbeFixture.find on the main frame through onEdt. The floating and holds helpers locate a
 * showing window owned by the main frame by searching its component tree. The language test
 * switches to French and restores English in finally, so later tests keep English labels.
 */
package com.ixsano.standalone.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixsano.standalone.locale.BorderTitleText;
import com.ixsano.standalone.preferences.PreferencesHelper;
import com.ixsano.standalone.ui.ProbeFixture;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Window;
import java.util.Arrays;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.RepaintManager;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.jdesktop.swingx.JXTaskPane;
import org.junit.BeforeClass;
import org.junit.Test;

public class DebugLanguagePrefsJobTest {

	@BeforeClass
	public static void start() throws Exception {
		ProbeFixture.start();
	}

	private static <C extends Component> C find(Class<C> type, String text) throws Exception {
		return ProbeFixture.onEdt(() -> ProbeFixture.find(ProbeFixture.frame, type, text));
	}

	/** The showing floating window (owned by the main window) holding a component of the given class with the text. */
	private static Window floating(Class<?> type, String text) {
		// Only windows owned by the main frame that are showing are searched, and the first match
		// wins; null means none yet, which the caller polls on through waitFor.
		for (Window w : ProbeFixture.frame.getOwnedWindows())
			if (w.isShowing() && holds(w, type, text))
				return w;
		return null;
	}

	private static boolean holds(Container root, Class<?> type, String text) {
		for (Component c : root.getComponents())
			if (type.isInstance(c) && (text == null || ((JTextComponent) c).getText().contains(text))
					|| c instanceof Container && holds((Container) c, type, text))
				return true;
		return false;
	}

	@Test
	public void debugPaneOpensTheTestWindowsAndResetDropsTheEdits() throws Exception {
		AbstractButton error = find(AbstractButton.class, "Test error window");
		ProbeFixture.onEdt(() -> {
			error.doClick();
			// The second button is looked up inside the same task pane as the first, and both are
			// clicked in one event-thread step.
			ProbeFixture.find(SwingUtilities.getAncestorOfClass(JXTaskPane.class, error), AbstractButton.class, "Test commands window").doClick();
			return null;
		});
		ProbeFixture.waitFor(() -> floating(JTextComponent.class, "Error: Probe failed to connect to the server.") != null && floating(JTable.class, null) != null);
		// A prefix of the error text is enough, because holds uses contains.
		ProbeFixture.click(floating(JTextComponent.class, "Error: Probe failed"), "Close");
		ProbeFixture.click(floating(JTable.class, null), "Close");
		// Reset: enabled by an edit of the board, drops it; nothing is sent
		JLabel magLabel = find(JLabel.class, "mag");
		AbstractButton reset = ProbeFixture.onEdt(() -> ProbeFixture.find(SwingUtilities.getAncestorOfClass(JXTaskPane.class, error), AbstractButton.class, "Reset"));
		float mag = ProbeFixture.probe.mag;
		JTextField field = ProbeFixture.onEdt(() -> {
			Container p = magLabel.getParent();
			// The magnification field is taken to be the component just before its label in the
			// parent's order.
			return (JTextField) p.getComponent(Arrays.asList(p.getComponents()).indexOf(magLabel) - 1);
		});
		String before = field.getText();
		ProbeFixture.onEdt(() -> {
			// The field is set to 11 above the probe's magnification, so the edit differs from the
			// current value and Reset must become enabled.
			field.setText(String.valueOf((int) mag + 11));
			assertTrue(reset.isEnabled());
			reset.doClick();
			return null;
		});
		// Reset must disable itself and restore the field text, and the probe's mag must be
		// unchanged, which shows no value was sent.
		assertFalse(reset.isEnabled());
		assertEquals(before, field.getText());
		assertEquals(mag, ProbeFixture.probe.mag, 0);
	}

	@Test
	public void frenchThenEnglishRelabelsViewsMenuAndTitle() throws Exception {
		JXTaskPane move = find(JXTaskPane.class, "movePane");
		BorderTitleText columnTitle = find(BorderTitleText.class, "column.title");
		try {
			ProbeFixture.onEdt(() -> {
				ProbeFixture.find(ProbeFixture.frame, AbstractButton.class, "French").doClick();
				// A dirty region on the title's parent shows that the relabel requested a repaint
				// within the same event-thread step as the click.
				assertFalse(RepaintManager.currentManager(columnTitle).getDirtyRegion((javax.swing.JComponent) columnTitle.getParent()).isEmpty());
				return null;
			});
			assertTrue(ProbeFixture.frame.getTitle(), ProbeFixture.frame.getTitle().endsWith("SAMx (fr)"));
			assertEquals("Déplacer", move.getTitle());
			assertEquals("en relatif", find(AbstractButton.class, "moveStage.relative").getText());
			assertEquals("Tension d'accélération (kV)", find(JLabel.class, "accVol").getText());
			assertEquals("Colonne", columnTitle.getBorder().getTitle());
		} finally {
			// English is restored in finally, so a failed assertion does not leave later tests
			// with French labels.
			ProbeFixture.click(ProbeFixture.frame, "English");
		}
		assertTrue(ProbeFixture.frame.getTitle().endsWith("SAMx (en)"));
		assertEquals("Move", move.getTitle());
		assertEquals("relatively", find(AbstractButton.class, "moveStage.relative").getText());
		assertEquals("Column", columnTitle.getBorder().getTitle());
	}

	@Test
	public void popupPositionIsStoredWhenClosedByItsButton() throws Exception {
		AbstractButton link = find(AbstractButton.class, "Analytical conditions");
		EventQueue.invokeLater(link::doClick);
		JDialog dialog = (JDialog) ProbeFixture.waitForWindow("Analytical Conditions");
		// The stored X is blanked first, so the wait can only pass on a value written by this
		// close.
		PreferencesHelper.saveValue("ANALYTICAL_CONDITIONS_WINDOW_X", "");
		ProbeFixture.onEdt(() -> {
			// The window is moved and then closed by its own button; the position is read back
			// from the preferences as the strings 123 and 77.
			dialog.setLocation(123, 77);
			ProbeFixture.find(dialog, AbstractButton.class, "close.button").doClick();
			return null;
		});
		ProbeFixture.waitFor(() -> "123".equals(PreferencesHelper.getValue("ANALYTICAL_CONDITIONS_WINDOW_X")));
		assertEquals("77", PreferencesHelper.getValue("ANALYTICAL_CONDITIONS_WINDOW_Y"));
	}
}
