/*
 * Checks the peak search dialog and the histogram charts of the main window. After a search, each
 * searched spectro's series in the all-in-one chart must reach its highest count at the probe's
 * final position, and the model must agree with that position. The histograms helper returns the
 * TabPanel holding the frame's first ChartPanel: its component 0 holds one chart per spectro, and
 * component 1 a single chart of all. A failed start, caused by removing the Pmicro server handler,
 * must leave Go enabled for a retry.
 */
package com.ixsano.standalone.ui.view;

import static com.ixsano.standalone.ui.ProbeFixture.find;
import static com.ixsano.standalone.ui.ProbeFixture.frame;
import static com.ixsano.standalone.ui.ProbeFixture.onEdt;
import static com.ixsano.standalone.ui.ProbeFixture.probe;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import com.ixsano.standalone.ui.ProbeFixture;
import com.ixsano.standalone.ui.components.WaitCursor;
import com.ixsano.standalone.ui.model.MicroProbe;
import com.ixsano.standalone.ui.util.TabPanel;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JSpinner;
import javax.swing.SwingUtilities;

import org.jfree.chart.ChartPanel;
import org.jfree.data.xy.XYDataset;
import org.junit.BeforeClass;
import org.junit.Test;

public class PeakSearchJobTest {

	@BeforeClass
	public static void start() throws Exception {
		ProbeFixture.start();
	}

	/**
	 * Chart panels are collected in tree order, without searching inside a found panel.
	 */
	static List<ChartPanel> charts(Component c, List<ChartPanel> found) {
		if (c instanceof ChartPanel)
			found.add((ChartPanel) c);
		else if (c instanceof Container)
			for (Component child : ((Container) c).getComponents())
				charts(child, found);
		return found;
	}

	static TabPanel histograms() {
		// The first ChartPanel in the frame is taken to lie inside the histogram TabPanel, and
		// that ancestor is returned.
		return (TabPanel) SwingUtilities.getAncestorOfClass(TabPanel.class, find(frame, ChartPanel.class, null));
	}

	@Test
	public void peakSearchEndsEverySearchedSpectroOnItsPeak() throws Exception {
		final MicroProbe microProbe = ProbeFixture.microProbe();
		final int n = probe.spectroCount;
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				find(frame, AbstractButton.class, "Peak search").doClick();
			}
		});
		final JDialog dialog = (JDialog) ProbeFixture.waitForWindow("Peak Search");
		final JButton go = find(dialog, JButton.class, "Go");
		// the all-in-one chart: series i is spectro i
		final XYDataset data = charts(histograms().getComponent(1), new ArrayList<ChartPanel>()).get(0).getChart().getXYPlot().getDataset();
		// the last spectro alone, then "all"
		for (final int choice : new int[] { n - 1, n }) {
			onEdt(new Callable<Void>() {
				public Void call() {
					find(dialog, JSpinner.class, null).setValue(0);
					// Index n-1 picks the last spectro alone, and index n picks all of them.
					find(dialog, JComboBox.class, null).setSelectedIndex(choice);
					go.doClick();
					// Go must be disabled in the same event-thread step as the click; the poll
					// below waits for it to come back.
					assertFalse(go.isEnabled());
					return null;
				}
			});
			ProbeFixture.waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return go.isEnabled();
				}
			});
			onEdt(new Callable<Void>() {
				public Void call() {
					assertTrue(histograms().isVisible());
					// For the all choice the loop covers 0 to n-1; for a single choice c, min(c,
					// n-1) is c, so only c is checked. For example, with n = 4, choice 3 checks
					// series 3 and choice 4 checks series 0 to 3.
					for (int i = choice == n ? 0 : choice; i <= Math.min(choice, n - 1); i++) {
						int best = 0;
						// best ends on the index of the highest count, keeping the first one on
						// ties.
						for (int k = 1; k < data.getItemCount(i); k++)
							if (data.getYValue(i, k) > data.getYValue(i, best))
								best = k;
						assertEquals(21, data.getItemCount(i));
						// The x of the highest count must equal the probe's position, so the
						// spectro ended on its peak.
						assertEquals(probe.spectroPos[i], (int) data.getXValue(i, best));
						assertEquals(probe.spectroPos[i], microProbe.getSpectrometerList().get(i).getPosition().getValue());
					}
					return null;
				}
			});
		}
		onEdt(new Callable<Void>() {
			public Void call() {
				dialog.setVisible(false);
				return null;
			}
		});
	}

	@Test
	public void histogramMenuHidesShowsAndSwitchesCharts() throws Exception {
		onEdt(new Callable<Void>() {
			public Void call() {
				TabPanel tabs = histograms();
				// Hidden histograms are shown first, so the toggle checks below start from a
				// visible panel.
				if (!tabs.isVisible())
					find(frame, AbstractButton.class, "Show histogram(s)").doClick();
				Component shown = tabs.getTabComponent();
				// The toggle's label names the view it switches to: while component 0 with its
				// per-spectro charts is shown, it offers the single chart.
				String name = shown == tabs.getComponent(0) ? "Show one histogram" : "Show all histograms";
				AbstractButton hide = find(frame, AbstractButton.class, "Hide histogram(s)");
				AbstractButton toggle = find(frame, AbstractButton.class, name);
				hide.doClick();
				// Hiding disables the toggle and relabels the hide button Show histogram(s), and a
				// second click on that button shows the charts again.
				assertFalse(tabs.isVisible() || toggle.isEnabled());
				assertEquals("Show histogram(s)", hide.getText());
				hide.doClick();
				assertTrue(tabs.isVisible() && toggle.isEnabled());
				// one chart per spectro, or all in one
				toggle.doClick();
				assertNotSame(shown, tabs.getTabComponent());
				assertEquals(probe.spectroCount, charts(tabs.getComponent(0), new ArrayList<ChartPanel>()).size());
				assertEquals(probe.spectroCount, charts(tabs.getComponent(1), new ArrayList<ChartPanel>()).get(0).getChart().getXYPlot().getDataset().getSeriesCount());
				toggle.doClick();
				// Two toggles return to the first view, so the label is back to the saved name.
				assertEquals(name, toggle.getText());
				return null;
			}
		});
	}

	@Test
	public void failedPeakSearchStartLeavesGoForARetry() throws Exception {
		EventQueue.invokeLater(() -> find(frame, AbstractButton.class, "Peak search").doClick());
		final JDialog dialog = (JDialog) ProbeFixture.waitForWindow("Peak Search");
		final JButton go = find(dialog, JButton.class, "Go");
		// the server fails the start
		Map<String, Object> handlers = MicrospecJobTest.handlers();
		Object pmicro = handlers.remove("Pmicro");
		try {
			onEdt(() -> {
				// Go is clicked while the handler is missing, so the start call fails; the handler
				// is put back in finally.
				go.doClick();
				return null;
			});
		} finally {
			handlers.put("Pmicro", pmicro);
		}
		// After the failure, Go must be enabled again and the wait cursor hidden, so the user can
		// retry.
		assertTrue(onEdt(() -> go.isEnabled() && !find(dialog, WaitCursor.class, null).isVisible()));
		onEdt(() -> {
			dialog.setVisible(false);
			return null;
		});
	}
}
