/*
 * Exercises the main frame's spectrometer board: crystal, position, relative position, PHA fields,
 * the timer bar, and the error and commands windows. The position converter and limit validators
 * are also called directly. Board cells are found by position: cell crosses a row label with a
 * "spectro n" column header and returns the visible component at that point. A listener on
 * CommandWatcher's running list copies each started command into seen. Tests clear seen before
 * acting and check it with allDone, while instrument effects are polled on ProbeFixture.probe's
 * crystal, spectroPos and pha.
 */
package com.ixsano.standalone.ui.view;

import static com.ixsano.standalone.ui.ProbeFixture.click;
import static com.ixsano.standalone.ui.ProbeFixture.find;
import static com.ixsano.standalone.ui.ProbeFixture.frame;
import static com.ixsano.standalone.ui.ProbeFixture.onEdt;
import static com.ixsano.standalone.ui.ProbeFixture.probe;
import static com.ixsano.standalone.ui.ProbeFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ixsano.standalone.ui.ProbeFixture;
import com.ixsano.standalone.ui.StatusBar;
import com.ixsano.standalone.ui.bindings.InvalidInputException;
import com.ixsano.standalone.ui.bindings.PropertyEvent;
import com.ixsano.standalone.ui.bindings.PropertyListener;
import com.ixsano.standalone.ui.bindings.validators.SpectroLimitsValidator;
import com.ixsano.standalone.ui.bindings.validators.SpectroPositionConverter;
import com.ixsano.standalone.ui.bindings.validators.SpectroRelativeLimitsValidator;
import com.ixsano.standalone.ui.command.Command;
import com.ixsano.standalone.ui.command.CommandWatcher;
import com.ixsano.standalone.ui.conf.Config;
import com.ixsano.standalone.ui.model.spectro.Pha;
import com.ixsano.standalone.ui.model.spectro.SpectroLimits;
import com.ixsano.standalone.ui.model.spectro.SpectroMeter;
import com.ixsano.standalone.ui.model.spectro.SpectroMeterPosition;
import com.ixsano.xmas.xm_micro.XmasPha_t;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JWindow;

import org.junit.BeforeClass;
import org.junit.Test;

public class SpectroJobTest {

	/** The commands started since the last clear. */
	static final List<Command> seen = new CopyOnWriteArrayList<Command>();

	@BeforeClass
	public static void start() throws Exception {
		ProbeFixture.start();
		// Registered once for the class. Each change reports every command still running, so only
		// those not yet in seen are added.
		CommandWatcher.getCommandWatcher().addPropertyListener(CommandWatcher.RUNNING_COMMANDS_LIST, new PropertyListener<CommandWatcher>() {
			public void propertyChanged(PropertyEvent<CommandWatcher> event) {
				for (Command c : CommandWatcher.getCommandWatcher().getRunningCommandsList())
					if (!seen.contains(c))
						seen.add(c);
			}
		});
	}

	@Test
	public void focusCrystalAndElementMoveTheSpectro() throws Exception {
		// Index 1 is the board's "spectro 2" column.
		final SpectroMeter sp = ProbeFixture.microProbe().getSpectrometerList().get(1);
		// Picks the crystal the spectrometer is not on, so the change can be observed.
		final String xtal = probe.crystal[1].equals("LIF") ? "PET" : "LIF";
		// The checks below expect position × 2d / 1e5 near 1.944 for Fe Ka. That is a position of
		// about 48278 on LIF (194400 / 4.0267) or about 22238 on PET (194400 / 8.742).
		final double twoD = xtal.equals("LIF") ? 4.0267 : 8.742;
		final JComboBox<?> combo = (JComboBox<?>) cell("Xtal", 1);
		final JTextField field = (JTextField) cell("position", 1);
		// Focusing a field in column 1 makes spectrometer 1 the selected one in the model, which
		// the next wait confirms.
		onEdt(() -> { frame.toFront(); field.requestFocus(); return null; });
		waitFor(() -> ProbeFixture.microProbe().getSelectedSpectroMeterIndex() == 1);
		// Crystal choice, typed element and Apply happen in one event-thread call, so the status
		// label is read just after the command starts.
		String status = onEdt(() -> {
			for (int i = 0; i < combo.getItemCount(); i++)
				if (combo.getItemAt(i).toString().equals(xtal))
					combo.setSelectedIndex(i);
			field.setText("Fe Ka");
			apply();
			return statusLabel().getText();
		});
		assertTrue(status, status.startsWith("spectro 2: position"));
		waitFor(() -> probe.crystal[1].equals(xtal) && sp.getCrystal().getName().equals(xtal)
				&& Math.abs(probe.spectroPos[1] * twoD / 1e5 - 1.944) < 0.001 && field.getText().equals("" + probe.spectroPos[1]));
		// The configured low limit follows the crystal: 20000 for LIF, 21000 for PET.
		assertEquals(xtal.equals("LIF") ? "20000" : "21000", Config.getConfig().getSpectroLimits(1).getLow());
		// Waits for the idle status so the next test starts with no command running.
		waitFor(() -> statusLabel().getText().equals("No commands running at this time"));
	}

	@Test
	public void relativeRowMovesByTheOffset() throws Exception {
		// The toggle is found by its Action's tooltip text, since it has no label of its own.
		final AbstractButton toggle = onEdt(() -> {
			for (Component c : board().getComponents())
				if (c instanceof AbstractButton && "show relative positions".equals(((AbstractButton) c).getAction().getValue(Action.SHORT_DESCRIPTION)))
					return (AbstractButton) c;
			return null;
		});
		onEdt(() -> { toggle.doClick(); return null; });
		final JTextField rel = (JTextField) cell("rel. pos.", 2);
		final AbstractButton go = find(board(), AbstractButton.class, "  go  ");
		// The direction keeps the move in range: -500 when above 50000, otherwise +500.
		final int before = probe.spectroPos[2], offset = before > 50000 ? -500 : 500;
		// An element name typed in the relative field leaves go disabled.
		assertFalse(onEdt(() -> { rel.setText("Fe"); return go.isEnabled(); }));
		seen.clear();
		onEdt(() -> { rel.setText("" + offset); go.doClick(); return null; });
		waitFor(() -> probe.spectroPos[2] == before + offset);
		allDone(1);
		// Toggles back so the absolute rows show again.
		onEdt(() -> { toggle.doClick(); return null; });
	}

	@Test
	public void phaFieldsSetTheValues() throws Exception {
		assertTrue(Config.getConfig().isBiasControl());
		click(frame, "show pha values");
		// Keyed by the 1-based spectrometer number and its crystal, so index 3 is "4/…". The array
		// is polled later, so the test relies on the probe updating this same array in place.
		final int[] pha = probe.pha.get("4/" + probe.crystal[3]);
		final int gain = pha[XmasPha_t.XM_PHA_GAIN.ordinal()], coef = pha[XmasPha_t.XM_PHA_COEF1000.ordinal()];
		final JTextField gainField = (JTextField) cell("gain", 3), coefField = (JTextField) cell("coef", 3);
		final JComboBox<?> mode = (JComboBox<?>) cell("mode", 3);
		seen.clear();
		onEdt(() -> {
			gainField.setText("" + (gain + 10));
			// The field is in whole units while the probe stores COEF1000, so typing 2 must show
			// up as 2000.
			coefField.setText("2");
			// The probe stores Differentiel as mode 1 and Integral as mode 0.
			mode.setSelectedItem(Pha.Mode.Differentiel);
			apply();
			return null;
		});
		waitFor(() -> pha[XmasPha_t.XM_PHA_GAIN.ordinal()] == gain + 10 && pha[XmasPha_t.XM_PHA_COEF1000.ordinal()] == 2000
				&& pha[XmasPha_t.XM_PHA_MODE.ordinal()] == 1 && gainField.getText().equals("" + (gain + 10)));
		// Three commands are expected, one each for gain, coef and mode.
		allDone(3);
		onEdt(() -> {
			gainField.setText("" + gain);
			coefField.setText("" + coef / 1000);
			mode.setSelectedItem(Pha.Mode.Integral);
			apply();
			return null;
		});
		waitFor(() -> pha[XmasPha_t.XM_PHA_GAIN.ordinal()] == gain && pha[XmasPha_t.XM_PHA_MODE.ordinal()] == 0);
		click(frame, "hide pha values");
	}

	@Test
	public void refusedCommandShowsItsErrorAndTheCommandsWindowListsIt() throws Exception {
		click(frame, "show pha values");
		final JTextField bias = (JTextField) cell("bias", 0);
		final int value = probe.pha.get("1/" + probe.crystal[0])[XmasPha_t.XM_PHA_BIAS.ordinal()];
		seen.clear();
		// The probe refuses the negative bias, so the single command started must end in ERROR.
		onEdt(() -> { bias.setText("-5"); apply(); return null; });
		waitFor(() -> seen.size() == 1 && seen.get(0).getState() == Command.CommandState.ERROR);
		final JWindow error = window(JTextArea.class, "PHA value -5 refused for XM_PHA_BIAS");
		onEdt(() -> { bias.setText("" + value); return null; });
		// The commands window is opened by clicking the status label, but only when the label has
		// a mouse listener.
		if (onEdt(() -> statusLabel().getMouseListeners().length > 0))
			onEdt(() -> { statusLabel().dispatchEvent(new MouseEvent(statusLabel(), MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false, MouseEvent.BUTTON1)); return null; });
		// Matches a row whose column-1 cell starts with -5; window prefixes each cell with a
		// space.
		final JWindow commands = window(JTable.class, " -5");
		waitFor(() -> stacked(commands, error));
		click(error, "Close");
		click(frame, "hide pha values");
	}

	@Test
	public void positionFromElementAndLineAndLimits() throws Exception {
		SpectroMeter sp = ProbeFixture.microProbe().getSpectrometerList().get(1);
		double twoD = sp.getCrystal().getName().equals("LIF") ? 4.0267 : 8.742;
		SpectroPositionConverter converter = new SpectroPositionConverter(sp);
		// Surrounding spaces are ignored and a plain number is taken as the position itself.
		assertEquals(12345, position(converter, " 12345 "));
		long ka = position(converter, "Fe Ka");
		assertEquals(1.944, ka * twoD / 1e5, 0.001);
		// An element with no line gives the same position as its Ka line.
		assertEquals(ka, position(converter, "Fe"));
		// Kb has a shorter wavelength than Ka, so it needs a smaller sinθ and so a smaller
		// position.
		assertTrue(position(converter, "Fe Kb") < ka);
		try {
			converter.convertToSource("Xx");
			fail();
		} catch (InvalidInputException e) {
			assertEquals("Invalid input : please enter an element or a number", e.getMessage());
		}
		SpectroLimits limits = Config.getConfig().getSpectroLimits(1);
		String message = "Value must be between " + limits.getLow() + " and " + limits.getHigh() + " sinθ";
		// The low limit itself passes; one step below must fail with the same message as the
		// relative check.
		new SpectroLimitsValidator(sp).validate("", new SpectroMeterPosition(Long.parseLong(limits.getLow()), sp.getPosition().getUnit()));
		try {
			new SpectroLimitsValidator(sp).validate("", new SpectroMeterPosition(Long.parseLong(limits.getLow()) - 1, sp.getPosition().getUnit()));
			fail();
		} catch (InvalidInputException e) {
			assertEquals(message, e.getMessage());
		}
		try {
			// The offset is high + 1 minus the current position, so current + offset lands exactly
			// one above the high limit.
			new SpectroRelativeLimitsValidator(sp).validate("" + (Long.parseLong(limits.getHigh()) + 1 - sp.getPosition().getValue()), null);
			fail();
		} catch (InvalidInputException e) {
			assertEquals(message, e.getMessage());
		}
	}

	static long position(SpectroPositionConverter converter, String text) throws Exception {
		// convertToSource yields a SpectroMeterPosition whose value is the position as a long.
		return ((SpectroMeterPosition) converter.convertToSource(text)).getValue();
	}

	/**
	 * Every caller runs this inside onEdt, since it clicks a Swing button.
	 */
	static void apply() {
		find(frame, AbstractButton.class, "Apply").doClick();
	}

	/** Waits for at least n commands started since the last clear to end, and checks they all end DONE. */
	static void allDone(int n) throws Exception {
		waitFor(() -> {
			for (Command c : seen)
				if (c.getState() == Command.CommandState.RUNNING)
					return false;
			return seen.size() >= n;
		});
		for (Command c : seen)
			assertEquals(c.toString(), Command.CommandState.DONE, c.getState());
	}

	/**
	 * The board is the container of the "Xtal" row label.
	 */
	static Container board() {
		return find(frame, JLabel.class, "Xtal").getParent();
	}

	static JLabel statusLabel() {
		// The status text is the StatusBar's first child.
		return (JLabel) find(frame, StatusBar.class, null).getComponent(0);
	}

	/** The board component in the row of the label starting with the text, under the column of the spectro. */
	static JComponent cell(final String row, final int sp) throws Exception {
		return onEdt(() -> {
			frame.validate();
			Container board = board();
			Component column = find(board, JLabel.class, "spectro " + (sp + 1)), label = null;
			for (Component c : board.getComponents())
				if (label == null && c instanceof JLabel && ((JLabel) c).getText().startsWith(row))
					label = c;
			int x = column.getX() + column.getWidth() / 2, y = label.getY() + label.getHeight() / 2;
			for (Component c : board.getComponents())
				if (c.isVisible() && c.getBounds().contains(x, y))
					return (JComponent) c;
			return null;
		});
	}

	/** Both slid in to their full width against the main window's right edge, one stacked on the other, on screen. */
	private static boolean stacked(Window commands, Window error) {
		final int right = frame.getX() + frame.getWidth() - frame.getInsets().right;
		return commands.getWidth() == 300 && error.getWidth() == 400 && commands.getX() + 300 == right && error.getX() + 400 == right
				&& Math.min(commands.getY(), error.getY()) >= 0
				&& (commands.getY() + commands.getHeight() == error.getY() || error.getY() + error.getHeight() == commands.getY());
	}

	/** A showing floating window holding a component of the type whose text or table cell contains the text. */
	public static JWindow window(final Class<? extends JComponent> type, final String text) throws Exception {
		final JWindow[] found = new JWindow[1];
		waitFor(() -> {
			for (Window w : Window.getWindows())
				if (w instanceof JWindow && w.isShowing()) {
					JComponent c = find((JWindow) w, type, null);
					// Text-area text has whitespace runs collapsed to single spaces. For a table,
					// column 1 of every model row is appended after a space. If several windows
					// match, the last one found is kept.
					String shown = c instanceof JTextArea ? ((JTextArea) c).getText().replaceAll("\\s+", " ") : "";
					for (int row = 0; c instanceof JTable && row < ((JTable) c).getRowCount(); row++)
						shown += " " + ((JTable) c).getModel().getValueAt(row, 1);
					if (shown.contains(text))
						found[0] = (JWindow) w;
				}
			return found[0] != null;
		});
		return found[0];
	}

	@Test
	public void timerBarOfALongCountingRunsToItsEnd() throws Exception {
		final SpectroMeter sp = ProbeFixture.microProbe().getSpectrometerList().get(0);
		// The bar must fill to 100 and then go back to 0 with its string hidden.
		final JProgressBar bar = (JProgressBar) cell("timer", 0);
		// a 90 s counting starts
		onEdt(() -> { sp.setTimer(90); return bar.getValue(); });
		waitFor(() -> bar.getValue() == 100);
		waitFor(() -> bar.getValue() == 0 && !bar.isStringPainted());
		onEdt(() -> { sp.setTimer(-1); return null; });
	}
}
