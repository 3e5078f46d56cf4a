package com.ixsano.standalone.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixsano.notification.NotificationServer;
import com.ixsano.standalone.ui.ClosingOperations;
import com.ixsano.standalone.ui.ProbeFixture;
import com.ixsano.standalone.ui.bargraph.BarGraph;
import com.ixsano.standalone.ui.bargraph.BarGraphComboBoxModel;
import com.ixsano.standalone.ui.bargraph.BarGraphComponent;
import com.ixsano.standalone.ui.bargraph.ROI;
import com.ixsano.standalone.ui.bindings.PropertyListener;
import com.ixsano.standalone.ui.model.MicroProbe;
import com.ixsano.standalone.ui.notification.BarGraphListener;
import com.ixsano.standalone.ui.notification.NotificationManager;
import com.ixsano.xmas.standin.MicroHandler;
import com.ixsano.xmas.standin.StandInMicroprobe;

import fr.cantor.commore.util.FloatArray;
import fr.cantor.commore.util.IntArray;
import fr.cantor.commore.util.Out;

import java.awt.Component;
import java.awt.Container;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

import org.jdesktop.swingx.JXTaskPane;
import org.junit.BeforeClass;
import org.junit.Test;

public class BarGraphJobTest {

	private static JComboBox combo;
	private static AbstractButton start, stop, mute;
	private static BarGraph barGraph;
	private static JTextField maxText;
	private static MicroHandler micro;

	@BeforeClass
	public static void setUp() throws Exception {
		ProbeFixture.start();
		micro = ProbeFixture.probe.getMicro();
		// The combo is found by its model type, and its parent toolbar holds the start, stop and
		// mute buttons in that order.
		combo = find(ProbeFixture.frame, c -> c instanceof JComboBox && ((JComboBox) c).getModel() instanceof BarGraphComboBoxModel);
		final JToolBar bar = (JToolBar) combo.getParent();
		start = (AbstractButton) bar.getComponent(0);
		stop = (AbstractButton) bar.getComponent(1);
		mute = (AbstractButton) bar.getComponent(2);
		final Component component = find(ProbeFixture.frame, c -> c instanceof BarGraphComponent);
		// The bar model is private to its component, so it is read by reflection. The maximum
		// label is the first child of the component's parent.
		final Field field = BarGraphComponent.class.getDeclaredField("barGraph");
		field.setAccessible(true);
		barGraph = (BarGraph) field.get(component);
		maxText = (JTextField) component.getParent().getComponent(0);
	}

	@SuppressWarnings("unchecked")
	private static <C extends Component> C find(Container root, java.util.function.Predicate<Component> test) {
		for (Component c : root.getComponents()) {
			if (test.test(c))
				return (C) c;
			C inner = c instanceof Container ? (C) find((Container) c, test) : null;
			if (inner != null)
				return inner;
		}
		return null;
	}

	private static String maxText(long max) {
		// Builds the label expected for a maximum. Integer division truncates, so 2000000 gives "2
		// Mcps", 5000 gives "5 Kcps", 500 gives "500 cps" and 0 gives "no cps".
		return max == 0 ? "no cps" : max >= 1000000 ? max / 1000000 + " Mcps" : max >= 1000 ? max / 1000 + " Kcps" : max + " cps";
	}

	/**
	 * Starts the bar graph on the combo's item and checks, for each count the stand-in sends for it, that it is handled
	 * once and that the bar shows its counts per second under a 1-2-5 maximum, then stops it.
	 */
	private static void startAndWatch(final int item, final BarGraphListener.Type type, final int index) throws Exception {
		// The two counters must stay equal after each count, which shows that every count changes
		// the bar exactly once.
		final int[] seen = new int[2]; // counts received, bar values shown
		final List<String> wrong = new ArrayList<String>();
		final PropertyListener<BarGraph> onValue = e -> seen[1]++;
		final BarGraphListener onCount = new BarGraphListener() {
			public void message(Id id, Map<String, String> valueMap) {
			}

			public void message(Id id, int i, Map<String, String> m) {
				if (id == Id.READ_COUNT && i == index) {
					// COUNT times 1000 over TIME, truncated to a long: for example, 123 and 200
					// give 615.
					final long cps = (long) (Float.parseFloat(m.get("COUNT")) * 1000.0 / Float.parseFloat(m.get("TIME")));
					// Mismatches are collected here and asserted only after counting stops, rather
					// than failing inside the listener.
					if (++seen[0] != seen[1] || barGraph.getValue() != cps || cps > barGraph.getMax() || !maxText(barGraph.getMax()).equals(maxText.getText()))
						wrong.add(m + " -> " + seen[1] + " " + barGraph.getValue() + " " + maxText.getText());
				}
			}
		};
		// Both listeners are registered before start is clicked, so no early count is missed.
		ProbeFixture.onEdt(() -> {
			combo.setSelectedIndex(item);
			barGraph.addPropertyListener(barGraph.VALUE, onValue);
			NotificationManager.getNotificationManager().addBarGraphListener(onCount, type);
			start.doClick();
			return null;
		});
		assertTrue(micro.isVideoCounting());
		ProbeFixture.waitFor(() -> seen[0] >= 5);
		ProbeFixture.onEdt(() -> {
			// Stopping and removing both listeners keeps this call's counters from seeing later
			// counts.
			stop.doClick();
			barGraph.removePropertyListener(barGraph.VALUE, onValue);
			NotificationManager.getNotificationManager().removeBarGraphListener(onCount, type);
			return null;
		});
		assertFalse(micro.isVideoCounting());
		assertTrue(wrong.toString(), wrong.isEmpty());
	}

	@Test
	public void spectroRateMeterStopsOnStopAndOnClosing() throws Exception {
		final MicroProbe microProbe = ProbeFixture.microProbe();
		final int selected = microProbe.getSelectedSpectroMeterIndex();
		// no audio line on this machine: the player's line cannot open, the pane says so and mute is off
		final JXTaskPane pane = (JXTaskPane) SwingUtilities.getAncestorOfClass(JXTaskPane.class, combo);
		// Mute is disabled exactly when the pane title ends with "(no sound)", so the check holds
		// whether or not the machine has an audio line.
		assertEquals(!mute.isEnabled(), pane.getTitle().endsWith("(no sound)"));
		// Spectrometer notifications count from one, so combo item 1 is watched at index 2.
		startAndWatch(1, BarGraphListener.Type.SPECTRO, 2);
		assertEquals(1, microProbe.getSelectedSpectroMeterIndex());
		ProbeFixture.onEdt(() -> {
			start.doClick();
			// Closing operations must stop a counting that is running, as checked just after.
			ClosingOperations.getInstance().launchClosingOperations();
			return null;
		});
		assertFalse(micro.isVideoCounting());
		ProbeFixture.onEdt(() -> {
			stop.doClick();
			// A negative selected index is clamped to item 0 before the selection is restored.
			combo.setSelectedIndex(Math.max(0, selected));
			return null;
		});
	}

	@Test
	public void debugRoiHelpersSetAndClearRegionsFollowedByTheList() throws Exception {
		final int spectros = ProbeFixture.probe.crystal.length;
		ProbeFixture.click(ProbeFixture.frame, "Add ROI");
		final Out<Integer> count = new Out<Integer>();
		micro.XmasEdsGetROINumber(count);
		final int n = count.get();
		assertEquals(10, n);
		// The combo lists every spectrometer first and then one item per region, so its size
		// becomes spectros + n.
		ProbeFixture.waitFor(() -> combo.getItemCount() == spectros + n);
		final IntArray nra = new IntArray(n), line = new IntArray(n);
		micro.XmasEdsReadROI(n, nra, line, new FloatArray(n), new FloatArray(n), new FloatArray(n), new IntArray(n));
		for (int i = 0; i < n; i++)
			assertEquals(new ROI(nra.get(i), line.get(i), i).toString(), combo.getItemAt(spectros + i).toString());
		startAndWatch(spectros + 3, BarGraphListener.Type.ROI, 3);
		// a counting started elsewhere on an item of the other type is followed: a region while a spectro is shown, and back
		final int[] shownOn = { -1 };
		// Records which combo item is selected when the bar changes, to see whether the combo
		// follows counting started outside the toolbar.
		final PropertyListener<BarGraph> onValue = e -> shownOn[0] = combo.getSelectedIndex();
		ProbeFixture.onEdt(() -> {
			combo.setSelectedIndex(0);
			barGraph.addPropertyListener(barGraph.VALUE, onValue);
			return null;
		});
		micro.StartEdsVideoCounting(2, 200);
		ProbeFixture.waitFor(() -> shownOn[0] == spectros + 2);
		// Spectrometer 3 has to bring the combo back to item 2, one below its notification index.
		micro.StartWdsVideoCounting(3, 200);
		ProbeFixture.waitFor(() -> shownOn[0] == 2);
		micro.StopVideoCounting();
		barGraph.removePropertyListener(barGraph.VALUE, onValue);
		ProbeFixture.click(ProbeFixture.frame, "Clear ROI");
		ProbeFixture.waitFor(() -> combo.getItemCount() == spectros);
		micro.XmasEdsGetROINumber(count);
		assertEquals(0, (int) count.get());
		ProbeFixture.onEdt(() -> {
			combo.setSelectedIndex(0);
			return null;
		});
	}

	/** With no item chosen, then an item of the same type as before, the bar shows that item's counts again. */
	@Test
	public void barFollowsAnItemOfTheSameTypeChosenAfterNone() throws Exception {
		ProbeFixture.onEdt(() -> {
			combo.setSelectedIndex(0);
			// Clearing the selection sets up the no-item state that this test is about.
			combo.setSelectedItem(null);
			return null;
		});
		startAndWatch(1, BarGraphListener.Type.SPECTRO, 2);
	}

	/** A count with no elapsed time is skipped (no rate), and the next count is shown. */
	@Test(timeout = 30000)
	public void countWithNoElapsedTimeIsSkipped() throws Exception {
		ProbeFixture.onEdt(() -> {
			combo.setSelectedIndex(0);
			return null;
		});
		final Field field = StandInMicroprobe.class.getDeclaredField("notifications");
		field.setAccessible(true);
		final NotificationServer server = (NotificationServer) field.get(ProbeFixture.probe);
		// The first message has a TIME of 0 and so gives no rate. The second gives 123 * 1000 /
		// 200 = 615 cps.
		for (String[] countAndTime : new String[][] { { "5", "0" }, { "123", "200" } }) {
			final Map<String, String> m = new HashMap<String, String>();
			m.put("COMPONENT", "BARGRAPH");
			m.put("ID", "READ_COUNT");
			// Index 1 is the spectrometer shown at combo item 0.
			m.put("INDEX", "1");
			m.put("COUNT", countAndTime[0]);
			m.put("TIME", countAndTime[1]);
			server.publish(m);
		}
		// 1000 is the smallest 1-2-5 step at or above 615, so it must be the maximum once the
		// second count is shown.
		ProbeFixture.waitFor(() -> barGraph.getValue() == 615 && barGraph.getMax() == 1000);
	}
}
