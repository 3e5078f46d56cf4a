package com.ixsano.standalone.ui.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import com.ixsano.standalone.preferences.PreferencesHelper;
import com.ixsano.standalone.ui.ProbeFixture;
import com.ixsano.standalone.ui.conf.Config;
import com.ixsano.standalone.ui.model.MendeleievElements;
import com.ixsano.standalone.ui.model.spectro.SpectroMeterPosition;
import com.ixsano.xmas.standin.StandInMicroprobe;

import java.awt.EventQueue;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.BeforeClass;
import org.junit.Test;

public class AnalyticalConditionsJobTest {

	@BeforeClass
	public static void start() throws Exception {
		ProbeFixture.start();
	}

	/** Opens the window from the Analysis pane, as a user does. */
	private static JDialog open() throws Exception {
		final AbstractButton link = ProbeFixture.onEdt(() -> ProbeFixture.find(ProbeFixture.frame, AbstractButton.class, "Analytical conditions"));
		// The click is posted without waiting, so this thread can go on waiting for the window
		// even if showing it blocks.
		EventQueue.invokeLater(link::doClick);
		final JDialog dialog = (JDialog) ProbeFixture.waitForWindow("Analytical Conditions");
		ProbeFixture.waitFor(dialog::isActive);
		return dialog;
	}

	/** Types a voltage and clicks the "Change accelerating voltage" link, which must show. */
	private static void changeKv(final JDialog dialog, final JTextField kv, final float value) throws Exception {
		ProbeFixture.onEdt(() -> {
			kv.setText(String.valueOf(value));
			for (KeyListener l : kv.getKeyListeners()) // as the key typed last is released
				l.keyReleased(new KeyEvent(kv, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_0, '0'));
			final JLabel link = ProbeFixture.find(dialog, JLabel.class, "Change");
			assertTrue(link.isVisible());
			// A label has no doClick, so the click is dispatched as a mouse event.
			link.dispatchEvent(new MouseEvent(link, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false));
			return null;
		});
		ProbeFixture.waitFor(() -> ProbeFixture.probe.accVol == value && ProbeFixture.microProbe().getColumn().getAccVol() == value);
	}

	@Test
	public void lookUpConditionsApplyOneChangeKvAndKeepTheElement() throws Exception {
		final StandInMicroprobe probe = ProbeFixture.probe;
		final JDialog dialog = open();
		final JComboBox element = ProbeFixture.find(dialog, JComboBox.class, null);
		final JTextField kv = ProbeFixture.find(dialog, JTextField.class, null);
		final JTable table = ProbeFixture.find(dialog, JTable.class, null);
		// The combo's editor is a text field too; the voltage field found must not be it.
		assertNotSame(element.getEditor().getEditorComponent(), kv);
		// an element without conditions: the header shows the message
		ProbeFixture.onEdt(() -> {
			// Going through index 0 makes selecting index 1 a change even if it was already
			// selected.
			element.setSelectedIndex(0);
			element.setSelectedIndex(1);
			return null;
		});
		assertTrue(table.getColumnName(0), table.getColumnName(0).startsWith("No available information for element H and accelerating voltage"));
		// iron: sorted, alpha lines only (all the stand-in's conditions are alpha lines)
		ProbeFixture.onEdt(() -> {
			element.setSelectedIndex(26);
			ProbeFixture.find(dialog, JCheckBox.class, null).doClick();
			return null;
		});
		ProbeFixture.waitFor(() -> table.getRowSorter() != null && !table.getRowSorter().getSortKeys().isEmpty());
		// Sorting must not hide any row of the model.
		assertEquals(table.getModel().getRowCount(), table.getRowCount());
		// Go applies the row shown, even where sorting put it elsewhere than in the model
		final String[] row = ProbeFixture.onEdt(() -> {
			for (int r = 0; r < table.getRowCount(); r++)
				if (table.convertRowIndexToModel(r) != r && !((String) table.getValueAt(r, 3)).endsWith("*")) {
					table.setRowSelectionInterval(r, r);
					table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 1, false));
					ProbeFixture.find(dialog, AbstractButton.class, "go.button").doClick();
					return new String[] { (String) table.getValueAt(r, 0), (String) table.getValueAt(r, 2), (String) table.getValueAt(r, 3) };
				}
			return null;
		});
		// Column 0 counts spectrometers from 1 and the arrays from 0, so "3" is index 2.
		final int sp = Integer.parseInt(row[0]) - 1;
		ProbeFixture.waitFor(() -> row[2].equals(probe.crystal[sp])
				&& row[1].equals(SpectroMeterPosition.convertToString(probe.spectroPos[sp], Config.getConfig().getSpectroMeterDisplayedUnit())));
		// the link applies the typed voltage, compared with the current one each time
		final float kv0 = probe.accVol;
		// Raising the voltage then setting it back tests each change against the current value and
		// leaves the probe as found.
		changeKv(dialog, kv, kv0 + 1);
		changeKv(dialog, kv, kv0);
		// the element chosen in the typed-in list is kept by Close and comes back at the next opening
		ProbeFixture.onEdt(() -> {
			((ElementsComboBoxModel) element.getModel()).filterElements("Fe");
			// In the filtered list index 1 is iron, yet the preference stores its full-list index,
			// 26.
			element.setSelectedIndex(1);
			return null;
		});
		ProbeFixture.click(dialog, "close.button");
		assertEquals("26", PreferencesHelper.getValue("ELEMENT_PREFERENCE"));
		open();
		assertEquals(MendeleievElements.getElementAt(26), element.getSelectedItem());
		// Reopening brings back the full list; the filter is not kept.
		assertEquals(MendeleievElements.getElementList().size(), element.getItemCount());
		// no element stored yet (first opening): activation leaves the combo as it is
		PreferencesHelper.saveValue("ELEMENT_PREFERENCE", "");
		ProbeFixture.onEdt(() -> {
			for (WindowListener l : dialog.getWindowListeners())
				l.windowActivated(new WindowEvent(dialog, WindowEvent.WINDOW_ACTIVATED));
			return null;
		});
		assertEquals(MendeleievElements.getElementAt(26), element.getSelectedItem());
		ProbeFixture.click(dialog, "close.button");
	}

	/** Go pressed after a new search has cleared the row clicked before runs nothing and throws nothing. */
	@Test
	public void goAfterANewSearchClearedTheRowDoesNothing() throws Exception {
		final StandInMicroprobe probe = ProbeFixture.probe;
		final JDialog dialog = open();
		final JComboBox element = ProbeFixture.find(dialog, JComboBox.class, null);
		final JTable table = ProbeFixture.find(dialog, JTable.class, null);
		ProbeFixture.onEdt(() -> {
			element.setSelectedIndex(26);
			return null;
		});
		ProbeFixture.waitFor(() -> table.getRowCount() > 0);
		// The positions are copied before Go so a move can be detected.
		final int[] positions = probe.spectroPos.clone();
		ProbeFixture.onEdt(() -> {
			table.setRowSelectionInterval(0, 0);
			table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 1, false));
			element.setSelectedIndex(14);
			return null;
		});
		// The new search clears the selection, but Go stays enabled.
		ProbeFixture.waitFor(() -> table.getRowCount() > 0 && table.getSelectedRow() == -1);
		assertTrue(ProbeFixture.find(dialog, AbstractButton.class, "go.button").isEnabled());
		ProbeFixture.click(dialog, "go.button");
		// No event marks that nothing happened, so the check runs after a fixed delay.
		Thread.sleep(500);
		assertArrayEquals(positions, probe.spectroPos);
		ProbeFixture.click(dialog, "close.button");
	}

	/** The element chosen is kept when the window comes back to the front; the stored one only comes with an opening. */
	@Test
	public void elementChosenIsKeptWhenTheWindowIsActivatedAgain() throws Exception {
		final JDialog dialog = open();
		final JComboBox element = ProbeFixture.find(dialog, JComboBox.class, null);
		ProbeFixture.onEdt(() -> {
			element.setSelectedIndex(26);
			return null;
		});
		ProbeFixture.click(dialog, "close.button");
		open();
		ProbeFixture.onEdt(() -> {
			// Activation after a choice must not bring back the stored element.
			element.setSelectedIndex(14);
			for (WindowListener l : dialog.getWindowListeners())
				l.windowActivated(new WindowEvent(dialog, WindowEvent.WINDOW_ACTIVATED));
			return null;
		});
		assertEquals(MendeleievElements.getElementAt(14), element.getSelectedItem());
		ProbeFixture.click(dialog, "close.button");
	}
}
