/*
 * Tests the stage panel: typed values applied with Apply, Stop during a move, validation that
 * keeps Apply off, and the relative row with its own go. start finds the panel's text fields and
 * buttons once on the event thread and keeps them in static fields used by every test. Typing,
 * clicking and waiting on commands use ColumnJobTest's helpers. Results are read from
 * ProbeFixture.probe.stage and the Stage model. Each test picks targets from the current stage
 * position, so its values differ from where earlier runs left the stage.
 */
package com.ixsano.standalone.ui.view;

import static com.ixsano.standalone.ui.view.ColumnJobTest.click;
import static com.ixsano.standalone.ui.view.ColumnJobTest.errors;
import static com.ixsano.standalone.ui.view.ColumnJobTest.type;
import static com.ixsano.standalone.ui.view.ColumnJobTest.waitDone;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.ixsano.standalone.ui.ProbeFixture;
import com.ixsano.standalone.ui.command.Command;
import com.ixsano.standalone.ui.model.Stage;
import com.ixsano.standalone.ui.stage.StageUtils;
import com.ixsano.xmas.standin.StandInMicroprobe;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTextField;

import org.junit.BeforeClass;
import org.junit.Test;

public class StageJobTest {

	static StandInMicroprobe probe;
	static Stage stage;
	/** Absolute fields at even indexes, relative fields at odd ones, in axis order. */
	static final List<JTextField> fields = new ArrayList<JTextField>();
	static AbstractButton apply, stop, go, toggle, spectroGo, spectroToggle;

	@BeforeClass
	public static void start() throws Exception {
		ProbeFixture.start();
		probe = ProbeFixture.probe;
		stage = ProbeFixture.microProbe().getStage();
		ProbeFixture.onEdt(() -> {
			// The panel is found through its header label, which carries the display unit name.
			Container panel = ProbeFixture.find(ProbeFixture.frame, JLabel.class, "position (" + StageUtils.getStageDisplayUnitName() + ")").getParent();
			for (Component c : panel.getComponents())
				if (c instanceof JTextField)
					fields.add((JTextField) c);
			go = ProbeFixture.find(panel, AbstractButton.class, "  go  ");
			toggle = ProbeFixture.find(panel, JButton.class, null);
			apply = ProbeFixture.find(ProbeFixture.frame, AbstractButton.class, "Apply");
			stop = ProbeFixture.find(apply.getParent(), AbstractButton.class, "Stop");
			// The spectrometer board's go and toggle are kept to check that they ignore the
			// stage's errors.
			Container spectros = ProbeFixture.find(ProbeFixture.frame, JLabel.class, "rel. pos.").getParent();
			spectroGo = ProbeFixture.find(spectros, AbstractButton.class, "  go  ");
			spectroToggle = ProbeFixture.find(spectros, JButton.class, null);
			return null;
		});
	}

	static void press(AbstractButton b) throws Exception {
		ProbeFixture.onEdt(() -> {
			b.doClick();
			return null;
		});
	}

	/**
	 * Rounds to the nearest whole number, so 1234.5f gives "1235".
	 */
	static String text(float um) {
		return String.valueOf(Math.round(um));
	}

	@Test
	public void typedXAndRotationMoveTheStageWithApply() throws Exception {
		// Steps 500 toward zero so the target stays inside ±25000; the rotation steps 10 toward
		// the middle of its range.
		float x = Math.round(probe.stage[0]) + (probe.stage[0] > 0 ? -500 : 500);
		float r = Math.round(probe.stage[3]) + (probe.stage[3] < 180 ? 10 : -10);
		type(fields.get(0), text(x), false);
		// Index 6 is the fourth axis's absolute field, which matches probe.stage[3].
		type(fields.get(6), text(r), false);
		List<Command> commands = click(apply);
		// One command per changed axis.
		assertEquals(2, commands.size());
		waitDone(commands);
		assertEquals(x, probe.stage[0], 0);
		assertEquals(r, probe.stage[3], 0);
		assertEquals(text(x), fields.get(0).getText());
		assertEquals(text(r), fields.get(6).getText());
	}

	@Test
	public void stopDuringAMoveLeavesTheStageWhereItStopped() throws Exception {
		// A far target of ±24000 keeps the move running long enough to stop it partway.
		float x = probe.stage[0], target = x > 0 ? -24000 : 24000;
		type(fields.get(0), text(target), false);
		List<Command> commands = click(apply);
		// Stop is pressed only once it is enabled and the stage has left its start.
		ProbeFixture.waitFor(() -> stop.isEnabled() && probe.stage[0] != x);
		press(stop);
		assertFalse(stop.isEnabled());
		assertEquals(Command.CommandState.USER_CANCELLED, commands.get(0).getState());
		float at = probe.stage[0];
		assertNotEquals(target, at, 0);
		// After a second without motion, the stage must still be where Stop left it.
		Thread.sleep(1000);
		assertEquals(at, probe.stage[0], 0);
		ProbeFixture.waitFor(() -> stage.getX().getValue() == at && fields.get(0).getText().equals(text(at)));
	}

	@Test
	public void valuesPastTheLimitsOrNotNumbersKeepApplyOff() throws Exception {
		JTextField x = fields.get(0), y = fields.get(2);
		String shownX = x.getText(), shownY = y.getText();
		// Changing Y first gives Apply something to send, so the X checks show that errors turn it
		// off.
		type(y, text(probe.stage[1] > 0 ? 0 : 100), false);
		assertTrue(apply.isEnabled());
		type(x, "30000", false);
		assertEquals("[Value must be between -25000 and 25000 " + StageUtils.getStageDisplayUnitName() + "]", errors().toString());
		assertFalse(apply.isEnabled());
		type(x, "x", true);
		assertEquals("[Your entry must be a number]", errors().toString());
		assertFalse(apply.isEnabled());
		type(x, shownX, false);
		type(y, shownY, false);
		assertTrue(errors().isEmpty());
		// With the shown values typed back there is nothing to apply.
		assertFalse(apply.isEnabled());
	}

	@Test
	public void relativeRowMovesByTheOffsetsAndChecksTheirLimits() throws Exception {
		float x = probe.stage[0], y = probe.stage[1];
		// Offsets point toward zero so the moves stay in range.
		int dx = x > 0 ? -100 : 100, dy = y > 0 ? -50 : 50;
		press(toggle);
		assertTrue(fields.get(1).isVisible());
		// The absolute fields are disabled while the relative row is shown.
		assertFalse(fields.get(0).isEnabled());
		type(fields.get(1), String.valueOf(dx), false);
		type(fields.get(3), String.valueOf(dy), false);
		waitDone(click(go));
		assertEquals(x + dx, probe.stage[0], 0);
		assertEquals(y + dy, probe.stage[1], 0);
		// the offset is checked from the current position; the spectrometers' go does not follow this error
		type(fields.get(1), text(25000 - probe.stage[0] + 1), false);
		assertEquals("[Value must be between -25000 and 25000 " + StageUtils.getStageDisplayUnitName() + "]", errors().toString());
		press(spectroToggle);
		assertFalse(go.isEnabled());
		assertTrue(spectroGo.isEnabled());
		press(spectroToggle);
		press(toggle);
		assertTrue(errors().isEmpty());
		assertTrue(fields.get(0).isEnabled());
	}
}
