/*
 * Drives the counter dialogs opened from the main window through their Swing controls, then checks
 * the tables they fill against the fixture's probe. The helpers open a dialog from a link, fill
 * its combo, spinners and text fields, press GO and poll until the button reads GO again with the
 * expected row count, then hide the dialog. The statistics test checks that counts grow with the
 * beam current, that Stop ends a run early, that a zero time leaves GO in place, and that the
 * all-spectro choice gives one column per spectro. The peak/background test checks the derived
 * columns and the clipboard text.
 */
package com.ixsano.standalone.ui.view;

import static com.ixsano.standalone.ui.ProbeFixture.find;
import static com.ixsano.standalone.ui.ProbeFixture.frame;
import static com.ixsano.standalone.ui.ProbeFixture.onEdt;
import static com.ixsano.standalone.ui.ProbeFixture.probe;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.ixsano.standalone.ui.ProbeFixture;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.BeforeClass;
import org.junit.Test;

public class CountingJobTest {

	@BeforeClass
	public static void start() throws Exception {
		ProbeFixture.start();
	}

	/**
	 * The click is posted to the event queue and not awaited, so this thread is free to wait for
	 * the window titled Counters; a modal dialog opened by a synchronous click would block until
	 * it closed.
	 */
	static JDialog open(final String link) throws Exception {
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				find(frame, AbstractButton.class, link).doClick();
			}
		});
		return (JDialog) ProbeFixture.waitForWindow("Counters");
	}

	/** The components of a type, top down (spinners' own text fields left out). */
	static <C extends Component> List<C> all(Component c, Class<C> type, List<C> found) {
		// A component whose grandparent is a JSpinner is the spinner editor's own text field and
		// is skipped. A matching component is not searched into, so matches nested inside it are
		// never collected.
		if (type.isInstance(c) && !(c.getParent().getParent() instanceof JSpinner))
			found.add(type.cast(c));
		else if (c instanceof Container)
			for (Component child : ((Container) c).getComponents())
				all(child, type, found);
		// The shared list is sorted again on every recursive call, ordering by y only;
		// Collections.sort is stable, so components at the same height keep their tree order.
		Collections.sort(found, new Comparator<C>() {
			public int compare(C a, C b) {
				return a.getY() - b.getY();
			}
		});
		return found;
	}

	/** Types the options as a user does: combo, time, repeat, background repeat and offsets (Enter in each field). */
	static void set(final JDialog d, final int spectro, final int repeat, final String... times) throws Exception {
		onEdt(new Callable<Void>() {
			public Void call() {
				// The combo index picks the spectro: the tests pass 0 for the first spectro and
				// spectroCount for the all-spectro choice, which is why that choice yields one
				// column per spectro.
				find(d, JComboBox.class, null).setSelectedIndex(spectro);
				List<JSpinner> spinners = all(d, JSpinner.class, new ArrayList<JSpinner>());
				// The spinners are taken by height, so the top one is the repeat count and the
				// second the background repeat, which is fixed at 1.
				spinners.get(0).setValue(repeat);
				spinners.get(1).setValue(1);
				List<JTextField> fields = all(d, JTextField.class, new ArrayList<JTextField>());
				for (int i = 0; i < times.length; i++) {
					fields.get(i).setText(times[i]);
					// Enter is dispatched to each field so that the listeners bound to Enter
					// commit the text. Times go to the fields top down: in the pk/bg test that is
					// time 1, then offsets -400 and 400.
					fields.get(i).dispatchEvent(new KeyEvent(fields.get(i), KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ENTER, '\n'));
				}
				return null;
			}
		});
	}

	/** GO, then waits for the button to come back to GO with the rows in the table. */
	static void run(final JButton go, final JTable table, final int rows) throws Exception {
		ProbeFixture.click(go.getParent(), "GO");
		ProbeFixture.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Both conditions are needed, because the row count alone can reach its target
				// while the button still shows its running label.
				return "GO".equals(go.getText()) && table.getRowCount() == rows;
			}
		});
	}

	static long sum(JTable table) {
		long sum = 0;
		for (int r = 0; r < table.getRowCount(); r++)
			sum += (Long) table.getValueAt(r, 0);
		return sum;
	}

	static void close(final JDialog d) throws Exception {
		onEdt(new Callable<Void>() {
			public Void call() {
				d.setVisible(false);
				return null;
			}
		});
	}

	@Test
	public void statisticsCountingOnOneSpectroThenOnAll() throws Exception {
		final JDialog d = open("statistic counter");
		final JButton go = find(d, JButton.class, "GO");
		final JTable table = find(d, JTable.class, null);
		final int n = probe.spectroCount;
		set(d, 0, 2, "1");
		run(go, table, 2);
		final long low = sum(table);
		// The second row matches the first spectrometer's counter in the model, so the model holds
		// the value of the last row.
		assertEquals(table.getValueAt(1, 0), ProbeFixture.microProbe().getSpectrometerList().get(0).getCounter());
		// ten times the beam current: about ten times the counts
		float beam = probe.beamCurrent;
		probe.beamCurrent = beam * 10;
		try {
			run(go, table, 2);
		} finally {
			// The original current is restored in finally, so a timed-out run does not leave later
			// runs with ten times the beam.
			probe.beamCurrent = beam;
		}
		// The threshold is 3 times rather than 10 to leave room for counting noise; the message
		// shows both sums when it fails.
		assertTrue(low + " then " + sum(table), sum(table) > 3 * low);
		// Stop after the first of 5 rows
		set(d, 0, 5);
		ProbeFixture.click(d, "GO");
		ProbeFixture.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return table.getRowCount() == 1;
			}
		});
		ProbeFixture.click(d, "Stop");
		// The pause gives any further row time to arrive, so the single-row check shows the run
		// really stopped.
		Thread.sleep(1500);
		assertEquals("GO", go.getText());
		assertEquals(1, table.getRowCount());
		// a start the stand-in refuses (0 s) leaves the button on GO
		set(d, 0, 2, "0");
		ProbeFixture.click(d, "GO");
		// This is checked right after the click, with no wait: a refused start must never switch
		// the button away from GO.
		assertEquals("GO", go.getText());
		// all spectros at once: the stand-in has stopped, it takes the next counting
		set(d, n, 2, "1");
		run(go, table, 2);
		// Each spectro gets its own column, and every one of them must be filled in the second
		// row.
		assertEquals(n, table.getColumnCount());
		for (int c = 0; c < n; c++)
			assertNotNull(table.getValueAt(1, c));
		close(d);
	}

	@Test
	public void peakMinusBackgroundCountingAndCopy() throws Exception {
		final JDialog d = open("pk/bg counter");
		final JButton go = find(d, JButton.class, "GO");
		// The second table by height holds the results.
		final JTable table = all(d, JTable.class, new ArrayList<JTable>()).get(1);
		final int peak = probe.spectroPos[0];
		set(d, 0, 1, "1", "-400", "400");
		run(go, table, 1);
		// The columns are position, peak, background, Pk-Bg and (Pk-Bg)/Bg; for example, pk 500
		// and bg 100 give 400 and 4.0.
		double pk = (Double) table.getValueAt(0, 1), bg = (Double) table.getValueAt(0, 2);
		assertEquals(peak, (Double) table.getValueAt(0, 0), 0);
		assertTrue(pk > bg && bg > 0);
		assertEquals(pk - bg, (Double) table.getValueAt(0, 3), 1e-9);
		assertEquals((pk - bg) / bg, (Double) table.getValueAt(0, 4), 1e-9);
		// The spectro must be back on its peak after the background measurements.
		assertEquals(peak, probe.spectroPos[0]);
		// Copy: the header and the row, tab-separated
		ProbeFixture.click(d, "Copy (whole table)");
		String nl = System.getProperty("line.separator");
		// The expected text uses the platform line separator and each value's Java string form, so
		// the position prints as a double, for example 12000.0.
		assertEquals("Pos\tPk\tBg\tPk-Bg\tPk-Bg/Bg" + nl + (double) peak + "\t" + pk + "\t" + bg + "\t" + table.getValueAt(0, 3) + "\t" + table.getValueAt(0, 4) + nl,
				Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor));
		close(d);
	}
}
