/*
 * Checks the spectrometer and stage initialisation windows and two spectrometer calibration views
 * against the fixture's probe, watching notifications and running commands. The start method
 * registers listeners that record each stage and indexed spectrometer notification as a string in
 * notified. The tests clear that list before an action and search it afterwards, for example to
 * show that a redefinition sent no START. The helpers open a window from a main-window menu item,
 * type into its text fields by position, press Apply and wait until every command the click
 * started is DONE, and read validation errors from a ValidationLayer by reflection.
 * MicrospecJobTest reuses open, close, type and all.
 */
package com.ixsano.standalone.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixsano.standalone.ui.ProbeFixture;
import com.ixsano.standalone.ui.bindings.Binding;
import com.ixsano.standalone.ui.bindings.BindingGroup;
import com.ixsano.standalone.ui.command.Command;
import com.ixsano.standalone.ui.command.CommandWatcher;
import com.ixsano.standalone.ui.model.spectro.SimpleSpectroCalibModel;
import com.ixsano.standalone.ui.model.spectro.SpectroMeterName;
import com.ixsano.standalone.ui.notification.NotificationManager;
import com.ixsano.standalone.ui.notification.SpectroMeterListener;
import com.ixsano.standalone.ui.notification.StageListener;
import com.ixsano.standalone.ui.validation.ValidationLayer;
import com.ixsano.xmas.standin.StandInMicroprobe;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.junit.BeforeClass;
import org.junit.Test;

public class InitCalibJobTest {

	/**
	 * This is set once in start; the tests read and change its spectroPos, stage and crystal
	 * arrays directly and restore them when done.
	 */
	static StandInMicroprobe probe;
	/** Notification ids received, as "SPECTRO n ID" or "STAGE ID". */
	static final List<String> notified = new CopyOnWriteArrayList<String>();

	@BeforeClass
	public static void start() throws Exception {
		ProbeFixture.start();
		probe = ProbeFixture.probe;
		// Stage notifications are recorded by id only.
		NotificationManager.getNotificationManager().addStageListener((id, m) -> notified.add("STAGE " + id));
		NotificationManager.getNotificationManager().addSpectroMeterListener(new SpectroMeterListener() {
			// Spectro notifications record the index as received, and the tests read it as
			// 1-based: "SPECTRO 2" refers to spectroPos[1] and list entry 1.
			public void message(Id id, int index, Map<String, String> m) {
				notified.add("SPECTRO " + index + " " + id);
			}

			// Notifications without an index are ignored.
			public void message(Id id, Map<String, String> m) {
			}
		});
	}

	/**
	 * Unlike the helper in CountingJobTest, this keeps tree order, still searches inside a match,
	 * and does not leave out spinner fields.
	 */
	static <C> List<C> all(Container root, Class<C> type) {
		List<C> list = new ArrayList<C>();
		for (Component c : root.getComponents()) {
			if (type.isInstance(c))
				list.add(type.cast(c));
			if (c instanceof Container)
				list.addAll(all((Container) c, type));
		}
		return list;
	}

	/** Opens a window through its menu item of the main window. */
	static Window open(String item, String title) throws Exception {
		AbstractButton link = ProbeFixture.onEdt(() -> ProbeFixture.find(ProbeFixture.frame, AbstractButton.class, item));
		// The click is posted with invokeLater, so the wait for the title can run even if opening
		// the window blocks the click.
		EventQueue.invokeLater(link::doClick);
		return ProbeFixture.waitForWindow(title);
	}

	static void close(Window w) throws Exception {
		ProbeFixture.onEdt(() -> {
			w.setVisible(false);
			return null;
		});
	}

	/** Types the texts in the window's fields (null: left as is). */
	static List<JTextField> type(Window w, String... texts) throws Exception {
		// Fields are taken in tree order, so texts[i] goes to the i-th field; passing more texts
		// than there are fields throws.
		return ProbeFixture.onEdt(() -> {
			List<JTextField> fields = all(w, JTextField.class);
			for (int i = 0; i < texts.length; i++)
				if (texts[i] != null)
					fields.get(i).setText(texts[i]);
			return fields;
		});
	}

	/** Clicks Apply and waits until the commands it started are DONE. */
	static List<Command> apply(Window w) throws Exception {
		List<Command> started = ProbeFixture.onEdt(() -> {
			// The running commands are snapshotted before and after the click in one event-thread
			// step, and the difference is taken as the commands this Apply started. Only commands
			// still listed as running right after the click are counted.
			List<Command> before = new ArrayList<Command>(CommandWatcher.getCommandWatcher().getRunningCommandsList());
			ProbeFixture.find(w, AbstractButton.class, "Apply").doClick();
			List<Command> list = new ArrayList<Command>(CommandWatcher.getCommandWatcher().getRunningCommandsList());
			list.removeAll(before);
			return list;
		});
		// An empty list passes the wait at once.
		ProbeFixture.waitFor(() -> started.stream().allMatch(c -> c.getState() == Command.CommandState.DONE));
		return started;
	}

	@Test
	public void spectroInitShowsThePositionsAndApplyRedefinesOneWithoutAMove() throws Exception {
		int before = probe.spectroPos[1];
		Window w = open("Initialisation Spectro", "Init Spectro");
		List<JTextField> fields = type(w);
		// There is one field per spectrometer, each showing its current position.
		assertEquals(probe.spectroCount, fields.size());
		assertEquals(String.valueOf(before), fields.get(1).getText());
		notified.clear();
		// Only the second field changes, to 200 above its position. Exactly one command must
		// follow, and the position must change with no START for spectro 2, meaning nothing moved.
		type(w, null, String.valueOf(before + 200));
		assertEquals(1, apply(w).size());
		assertEquals(before + 200, probe.spectroPos[1]);
		assertFalse(notified.toString(), notified.contains("SPECTRO 2 START"));
		close(w);
		// opened again after the spectro moved, it shows the new position
		probe.getMicro().XmasSetSpectroPos(2, before);
		// The probe is moved back directly, and the wait on model entry 1 ensures that the
		// reopened window reads the updated position.
		ProbeFixture.waitFor(() -> ProbeFixture.microProbe().getSpectrometerList().get(1).getPosition().getValue() == before);
		w = open("Initialisation Spectro", "Init Spectro");
		assertEquals(String.valueOf(before), type(w).get(1).getText());
		close(w);
	}

	@Test
	public void stageInitRedefinesXAndRotationTiltWithoutAMoveAndChecksLimits() throws Exception {
		// A copy is taken so that all five axes can be restored at the end.
		float[] before = probe.stage.clone();
		Window w = open("Initialisation Stage", "Init Stage");
		List<JTextField> fields = type(w);
		assertEquals(5, fields.size());
		assertEquals(Math.round(before[0]) + "", fields.get(0).getText());
		assertEquals(Math.round(before[4]) + "", fields.get(4).getText());
		// rotation over its limit: error shown, nothing sent for it
		type(w, null, null, null, "400");
		assertEquals("[Value must be between 0 and 360 µm]", errors(w).toString());
		notified.clear();
		// X goes to 100 above its value, rotation to 45 and tilt to 10, with the other two fields
		// untouched: three changed fields give three commands.
		type(w, Math.round(before[0] + 100) + "", null, null, "45", "10");
		assertTrue(errors(w).isEmpty());
		assertEquals(3, apply(w).size());
		assertEquals(before[0] + 100, probe.stage[0], 0);
		assertEquals(45, probe.stage[3], 0);
		assertEquals(10, probe.stage[4], 0);
		assertFalse(notified.toString(), notified.contains("STAGE START"));
		close(w);
		// XmasSetStagePos numbers the axes from 1, and restoring all five from the copy undoes
		// this test's changes.
		for (int a = 0; a < 5; a++)
			probe.getMicro().XmasSetStagePos(a + 1, before[a]);
	}

	static List<String> errors(Window w) throws Exception {
		return ProbeFixture.onEdt(() -> {
			// This reads the private bindingGroups list of the window's ValidationLayer and
			// collects the message of each failing binding; an empty list means every field is
			// valid.
			Field f = ValidationLayer.class.getDeclaredField("bindingGroups");
			f.setAccessible(true);
			List<String> list = new ArrayList<String>();
			for (Object g : (List<?>) f.get(ProbeFixture.find(w, ValidationLayer.class, null)))
				for (Binding<?, ?> b : ((BindingGroup) g).getOnErrorBindings())
					list.add(b.getErrorMessage());
			return list;
		});
	}

	@Test
	public void simpleCalibrationRunsTheVerificationOffTheEventThreadUntilItsEnd() throws Exception {
		Window w = open("Calibration Spectrometer", "Simple Spectro Calibration");
		JTextArea text = ProbeFixture.onEdt(() -> ProbeFixture.find(w, JTextArea.class, null));
		ProbeFixture.click(w, "Calibrate");
		// Read right after the click, the text has only its first two lines. Done arrives later,
		// which shows that the verification runs off the click's thread instead of blocking it.
		assertEquals("Starting calibration\nRunning\n", ProbeFixture.onEdt(text::getText));
		ProbeFixture.waitFor(() -> text.getText().equals("Starting calibration\nRunning\nDone\n"));
		close(w);
		// the stand-in refuses a spectro it does not have
		SimpleSpectroCalibModel model = new SimpleSpectroCalibModel();
		// A model built without a window is asked to calibrate spectro 9, which the probe lacks,
		// so its progress text must report the error.
		model.calibrate(9);
		ProbeFixture.waitFor(() -> model.getProgress().startsWith("An error occured"));
	}

	@Test
	public void fullCalibrationSearchesThePeakShowsTheDifferenceAndSetsTheCalibratedPosition() throws Exception {
		SpectroCalibrationView view = new SpectroCalibrationView(ProbeFixture.microProbe());
		// The view is built directly and its popup action is posted with invokeLater, so this
		// thread can wait for the window.
		EventQueue.invokeLater(() -> view.createPopupAction("c").actionPerformed(null));
		Window w = ProbeFixture.waitForWindow("Spectrometer Calibration");
		JTable table = ProbeFixture.onEdt(() -> ProbeFixture.find(w, JTable.class, null));
		ProbeFixture.onEdt(() -> {
			// Only the spectrometer combo, whose items are SpectroMeterName, is set, to the first
			// spectrometer.
			for (JComboBox<?> c : all(w, JComboBox.class))
				if (c.getItemAt(0) instanceof SpectroMeterName)
					c.setSelectedIndex(0);
			ProbeFixture.find(w, AbstractButton.class, "Calibrate").doClick();
			return null;
		});
		// The difference column being filled marks the end of the calibration row.
		ProbeFixture.waitFor(() -> table.getRowCount() == 1 && table.getValueAt(0, 3) != null);
		// Column 1 is the calibrated position and column 2 the position found, which the probe is
		// left at. Column 3 is their difference as text: for example, 10200 and 10000 give "200".
		int before = Integer.parseInt((String) table.getValueAt(0, 1)), after = Integer.parseInt((String) table.getValueAt(0, 2));
		assertEquals(probe.spectroPos[0], after);
		assertEquals(before - after + "", table.getValueAt(0, 3));
		AbstractButton set = ProbeFixture.onEdt(() -> {
			table.setRowSelectionInterval(0, 0);
			// A single click at (5,5) on the selected row makes the set button appear, with the
			// calibrated position in its label.
			table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 1, false));
			return ProbeFixture.find(w, AbstractButton.class, "Set spectro 1 to calibrated position " + before);
		});
		ProbeFixture.onEdt(() -> {
			set.doClick();
			return null;
		});
		ProbeFixture.waitFor(() -> probe.spectroPos[0] == before);
		// a later peak search on that spectro leaves the result alone
		notified.clear();
		// A later peak search is started directly on spectro 1; after its stop and a short pause,
		// column 2 must still hold the calibration's value.
		probe.getMicro().XmasStartPeak(1, 1);
		ProbeFixture.waitFor(() -> notified.contains("SPECTRO 1 PEAK_SEARCH_STOP"));
		Thread.sleep(200);
		assertEquals(after + "", table.getValueAt(0, 2));
		close(w);
	}

	@Test
	public void calibrationOnAnotherCrystalSearchesThePeakThreeTimesAfterTheCrystalChange() throws Exception {
		String crystal = probe.crystal[0];
		SpectroCalibrationView view = new SpectroCalibrationView(ProbeFixture.microProbe());
		EventQueue.invokeLater(() -> view.createPopupAction("c").actionPerformed(null));
		Window w = ProbeFixture.waitForWindow("Spectrometer Calibration");
		JTable table = ProbeFixture.onEdt(() -> ProbeFixture.find(w, JTable.class, null));
		notified.clear();
		ProbeFixture.onEdt(() -> {
			for (JComboBox<?> c : all(w, JComboBox.class))
				if (c.getItemAt(0) instanceof SpectroMeterName)
					c.setSelectedIndex(0);
				else if (((CrystalComboModel) c.getModel()).getSpectro().getIndex() == 0)
					for (int i = 0; i < c.getItemCount(); i++)
						if (!((CrystalWrapper) c.getItemAt(i)).getCrystal().getName().equals(crystal))
							c.setSelectedIndex(i);
			ProbeFixture.find(w, AbstractButton.class, "Calibrate").doClick();
			return null;
		});
		ProbeFixture.waitFor(() -> table.getRowCount() == 1 && table.getValueAt(0, 3) != null);
		List<String> seen = new ArrayList<String>(notified);
		// READ_COUNT notifications are dropped so that the remaining ones can be counted and
		// ordered.
		seen.removeIf(n -> n.endsWith("READ_COUNT"));
		assertEquals(seen.toString(), 3, seen.stream().filter("SPECTRO 1 PEAK_SEARCH_STOP"::equals).count());
		// The crystal name must be read before the first peak search starts, so the search runs
		// after the crystal change.
		assertTrue(seen.toString(), seen.indexOf("SPECTRO 1 READ_XTAL_NAME") < seen.indexOf("SPECTRO 1 PEAK_SEARCH_START"));
		close(w);
		// The original crystal is set back, and the wait lets the model catch up before later
		// tests run.
		probe.getMicro().XmasSetXtal(1, crystal);
		ProbeFixture.waitFor(() -> ProbeFixture.microProbe().getSpectrometerList().get(0).getCrystal().getName().equals(crystal));
	}
}
