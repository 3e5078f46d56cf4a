/*
 * Feeds SPECTRO notifications into the counters table models by calling NotificationManager's
 * private dispatcher through reflection, then lets the event thread process them. It checks which
 * EXTERN_ID prefixes each enabled model accepts, that rows stop at the repeat count, which
 * STOP_COUNTER index fires each model's change listeners, that disabled models ignore everything,
 * and how peak-minus-background rows combine peak and background counts. Models are enabled before
 * any notification and disabled at the end of each test, because the notification manager and
 * probe are shared.
 */
package com.ixsano.standalone.ui.model.counters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ixsano.standalone.ui.ProbeFixture;
import com.ixsano.standalone.ui.model.CountingOptions;
import com.ixsano.standalone.ui.model.MicroProbe;
import com.ixsano.standalone.ui.model.spectro.SpectroMeterName;
import com.ixsano.standalone.ui.notification.NotificationManager;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.junit.BeforeClass;
import org.junit.Test;

public class CountersTableModelTest {

	/**
	 * Shared probe model, set once in start and passed to every table model built here.
	 */
	static MicroProbe microProbe;

	/**
	 * One-element array so that the anonymous listener below can increment the count the test
	 * reads.
	 */
	final int[] stops = new int[1];

	final ChangeListener stopCounter = new ChangeListener() {
		public void stateChanged(ChangeEvent e) {
			stops[0]++;
		}
	};

	@BeforeClass
	public static void start() throws Exception {
		ProbeFixture.start();
		microProbe = ProbeFixture.microProbe();
	}

	/** A SPECTRO notification as the notification connection hands it on, then processed on the event thread. */
	static void send(String id, int index, String... keyValues) throws Exception {
		// keyValues alternate key and value; an odd count makes keyValues[i + 1] throw.
		Map<String, String> map = new HashMap<String, String>();
		for (int i = 0; i < keyValues.length; i += 2)
			map.put(keyValues[i], keyValues[i + 1]);
		// The dispatcher is private, so it is reached by reflection. The spectro index travels as
		// a decimal string, as in a real message.
		Method fire = NotificationManager.class.getDeclaredMethod("fireSpectroMeterMessage", String.class, String.class, Map.class);
		fire.setAccessible(true);
		fire.invoke(NotificationManager.getNotificationManager(), id, Integer.toString(index), map);
		// Runs an empty task on the event thread and waits for it. Tasks queued earlier run first,
		// so whatever the dispatch posted there has been handled when send returns.
		ProbeFixture.onEdt(new Callable<Void>() {
			public Void call() {
				return null;
			}
		});
	}

	static void count(int index, String externId, String count) throws Exception {
		send("READ_AVERAGE_COUNT", index, "EXTERN_ID", externId, "COUNT", count);
	}

	@Test
	public void statisticsModelsTakeTheirOwnExternIdsUpToRepeatRows() throws Exception {
		CountingOptions options = new CountingOptions();
		options.setSpectroIndex(new SpectroMeterName(1));
		options.setRepeat(2);
		StatisticsCountersTableModel one = new StatisticsCountersTableModel(microProbe, options);
		StatisticsAllCountersTableModel all = new StatisticsAllCountersTableModel(microProbe, options);
		one.addChangeListener(stopCounter);
		all.addChangeListener(stopCounter);
		one.enable(options);
		all.enable(options);
		// Of these four counts, the one-spectro model takes only the ONE_SPECTRO id (5). The all
		// model puts index 1's 8 and index 2's 7 in columns 0 and 1 of a single row. The PEAK id
		// is taken by neither.
		count(2, "ONE_SPECTRO_COUNTING_0", "5");
		count(2, "ALL_SPECTRO_COUNTING_1f", "7");
		count(1, "ALL_SPECTRO_COUNTING_1f", "8");
		count(2, "PEAK_BACKGROUND_COUNTING_PEAK_0", "9");
		assertEquals(1, one.getRowCount());
		assertEquals(5L, one.getValueAt(0, 0));
		assertEquals(1, all.getRowCount());
		assertEquals(8L, all.getValueAt(0, 0));
		assertEquals(7L, all.getValueAt(0, 1));
		// No count for a third spectro has arrived yet, so that cell is still null.
		assertNull(all.getValueAt(0, 2));
		// no more rows than repeats
		count(2, "ONE_SPECTRO_COUNTING_0", "6");
		count(2, "ONE_SPECTRO_COUNTING_0", "4");
		// With repeat 2, the counts 5 and 6 fill two rows and the third count, 4, is dropped, so
		// row 1 holds 6.
		assertEquals(2, one.getRowCount());
		assertEquals(6L, one.getValueAt(1, 0));
		// STOP_COUNTER: spectro 2 ends the one-spectro counting, index 0 the all-spectros one
		send("STOP_COUNTER", 1, new String[0]);
		// Index 1 stops neither model, so no change event has fired yet.
		assertEquals(0, stops[0]);
		send("STOP_COUNTER", 2, new String[0]);
		assertEquals(1, stops[0]);
		send("STOP_COUNTER", 0, new String[0]);
		assertEquals(2, stops[0]);
		// disabled: nothing taken
		one.disable();
		all.disable();
		// A count and a stop sent after disable leave the row count at 1 and the stop count at 2.
		count(2, "ALL_SPECTRO_COUNTING_1f", "3");
		send("STOP_COUNTER", 0, new String[0]);
		assertEquals(1, all.getRowCount());
		assertEquals(2, stops[0]);
	}

	@Test
	public void peakMinusBackgroundRowsHoldTheNetOfTheMeanBackground() throws Exception {
		CountingOptions options = new CountingOptions();
		options.setRepeat(2);
		PeakMinusBackgroundCountersTableModel model = new PeakMinusBackgroundCountersTableModel(microProbe, options);
		model.enable(options);
		String id = "PEAK_BACKGROUND_COUNTING_";
		// row 0: the peak first, then both backgrounds; row 1: one background, then the peak
		send("READ_AVERAGE_COUNT", 1, "EXTERN_ID", id + "PEAK_0", "COUNT", "110", "POSITION", "30000", "CORRECTED_CPS", "110");
		send("READ_AVERAGE_COUNT", 1, "EXTERN_ID", id + "BG1_0", "COUNT", "8", "CORRECTED_CPS", "8");
		send("READ_AVERAGE_COUNT", 1, "EXTERN_ID", id + "BG2_0", "COUNT", "12", "CORRECTED_CPS", "12");
		send("READ_AVERAGE_COUNT", 1, "EXTERN_ID", id + "BG1_0", "COUNT", "20", "CORRECTED_CPS", "20");
		send("READ_AVERAGE_COUNT", 1, "EXTERN_ID", id + "PEAK_0", "COUNT", "50", "POSITION", "30100", "CORRECTED_CPS", "50");
		// A one-spectro id is not for this model and must not add a third row.
		send("READ_AVERAGE_COUNT", 1, "EXTERN_ID", "ONE_SPECTRO_COUNTING_0", "COUNT", "1", "CORRECTED_CPS", "1");
		assertEquals(2, model.getRowCount());
		// Worked rows, as position, peak, mean background, net, net over mean background. Row 0:
		// backgrounds 8 and 12 give a mean of 10, the net is 110 - 10 = 100, and 100 / 10 = 10.
		// Row 1 has only the background 20, so the net is 50 - 20 = 30, and 30 / 20 = 1.5.
		double[][] rows = { { 30000, 110, 10, 100, 10 }, { 30100, 50, 20, 30, 1.5 } };
		for (int r = 0; r < 2; r++)
			for (int c = 0; c < 5; c++)
				assertEquals((Double) rows[r][c], model.getValueAt(r, c));
		model.disable();
	}
}
