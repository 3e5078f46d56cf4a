/*
 * Drives commands through CommandManager on the event thread and checks each way a command ends:
 * DONE, USER_CANCELLED, ERROR with a message dialog, and TIMEOUT. It also checks that the status
 * bar keeps showing a newer running command after an older one fails. Both tests use the first
 * spectrometer of the fixture's probe, and the first test's steps depend on their order: the
 * cancel step needs a move in progress, and each error dialog must be closed before the next step.
 * The static helpers build moves through CommandHelper, or build plain anonymous commands, and
 * apply them on the event thread.
 */
package com.ixsano.standalone.ui.command;

import static com.ixsano.standalone.ui.ProbeFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixsano.standalone.ui.ProbeFixture;
import com.ixsano.standalone.ui.StatusBar;
import com.ixsano.standalone.ui.bindings.Property;
import com.ixsano.standalone.ui.bindings.PropertyEvent;
import com.ixsano.standalone.ui.bindings.PropertyListener;
import com.ixsano.standalone.ui.conf.Config;
import com.ixsano.standalone.ui.model.spectro.SpectroLimits;
import com.ixsano.standalone.ui.model.spectro.SpectroMeter;
import com.ixsano.standalone.ui.model.spectro.SpectroMeterPosition;
import com.ixsano.standalone.ui.view.SpectroJobTest;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JLabel;
import javax.swing.JTextArea;

import org.junit.BeforeClass;
import org.junit.Test;

public class CommandWatcherTest {

	@BeforeClass
	public static void start() throws Exception {
		ProbeFixture.start();
	}

	@Test
	public void commandsEndDoneCancelledErrorOrTimeout() throws Exception {
		final SpectroMeter sp = ProbeFixture.microProbe().getSpectrometerList().get(0);
		SpectroLimits limits = Config.getConfig().getSpectroLimits(0);
		// The configured limits are strings parsed as longs, then pulled 2000 inward on each side
		// so that both move targets lie well inside the allowed range.
		final long low = Long.parseLong(limits.getLow()) + 2000, high = Long.parseLong(limits.getHigh()) - 2000;

		// a move ends DONE on its last position, and later notifications leave it alone
		final Command done = move(sp, sp.getPosition().getValue() == low ? low + 1000 : low);
		// A copy-on-write list lets the listener append while the test thread later compares the
		// list.
		final List<Object> states = new CopyOnWriteArrayList<Object>();
		done.addPropertyListener(Command.STATE, new PropertyListener<Command>() {
			public void propertyChanged(PropertyEvent<Command> event) {
				states.add(event.getValue());
			}
		});
		apply(done);
		waitFor(() -> done.getState() == Command.CommandState.DONE);

		// a move stopped on its way is USER_CANCELLED
		final Command cancelled = move(sp, high);
		apply(cancelled);
		// Waits until the spectro has left the position the done move reached, so the cancel below
		// hits a move that is under way.
		waitFor(() -> sp.getPosition().getValue() != ((SpectroMeterPosition) done.getValue()).getValue());
		ProbeFixture.onEdt(() -> { CommandWatcher.getCommandWatcher().stopMoveCommands(); return null; });
		assertEquals(Command.CommandState.USER_CANCELLED, cancelled.getState());
		// Only RUNNING then DONE were recorded: the notifications of the later, cancelled move did
		// not change the state of the command that had already finished.
		assertEquals(Arrays.asList(Command.CommandState.RUNNING, Command.CommandState.DONE), states);

		// a position the stand-in refuses is an ERROR with its message, and no move is left running
		final Command refused = move(sp, 1);
		apply(refused);
		waitFor(() -> refused.getState() == Command.CommandState.ERROR);
		// After the failure no move command may remain in the watcher's running set.
		assertFalse(CommandWatcher.getCommandWatcher().isRunningMoveCommands());
		// Closes the error dialog, found by the start of its message text, so that it does not
		// block the later steps.
		ProbeFixture.click(SpectroJobTest.window(JTextArea.class, "position 1 is out of the"), "Close");

		// a command no notification answers ends TIMEOUT (10 s)
		final Command backlash = new Command() {
			public Object getSource() {
				return sp;
			}

			public Property<?> getProperty() {
				return SpectroMeter.BACKLASH;
			}

			public Object getValue() {
				return 1;
			}

			public void reset() {
			}
		};
		// Backlash value 1 is applied as a command with no move, and the step passes only once the
		// watcher has given up on it.
		apply(backlash);
		waitFor(() -> backlash.getState() == Command.CommandState.TIMEOUT);
	}

	@Test
	public void statusBarKeepsShowingANewerCommandWhenAnOlderOneEnds() throws Exception {
		final SpectroMeter sp = ProbeFixture.microProbe().getSpectrometerList().get(0);
		final Command refused = move(sp, 1), newer = command(sp, SpectroMeter.BACKLASH, 1);
		// Both commands are applied in one event-thread task, so newer is already running when
		// refused fails.
		ProbeFixture.onEdt(() -> {
			CommandManager.getCommandManager().applyOneCommand(refused);
			CommandManager.getCommandManager().applyOneCommand(newer);
			return null;
		});
		final String[] status = new String[1];
		// Each poll records newer's state together with the first label of the status bar. The
		// value kept is the one from the poll that saw refused reach ERROR.
		waitFor(() -> {
			status[0] = newer.getState() + " " + ((JLabel) ProbeFixture.find(ProbeFixture.frame, StatusBar.class, null).getComponent(0)).getText();
			return refused.getState() == Command.CommandState.ERROR;
		});
		// The status text must still begin with the newer command, which is still RUNNING, and
		// must not be cleared or replaced by the older one's end. The message carries the observed
		// text when the check fails.
		assertTrue(status[0], status[0].startsWith("RUNNING " + newer));
		ProbeFixture.click(SpectroJobTest.window(JTextArea.class, "position 1 is out of the"), "Close");
		// Waits for newer to time out, so it does not stay running into other tests.
		waitFor(() -> newer.getState() == Command.CommandState.TIMEOUT);
	}

	/**
	 * Builds a command with a fixed source, property and value, whose reset does nothing.
	 */
	static Command command(final Object source, final Property<?> property, final Object value) {
		return new Command() {
			public Object getSource() {
				return source;
			}

			public Property<?> getProperty() {
				return property;
			}

			public Object getValue() {
				return value;
			}

			public void reset() {
			}
		};
	}

	/**
	 * Applies on the event thread and waits for the call to return, as every command in these
	 * tests is applied.
	 */
	static void apply(final Command command) throws Exception {
		ProbeFixture.onEdt(() -> { CommandManager.getCommandManager().applyOneCommand(command); return null; });
	}

	/**
	 * Keeps the spectro's current unit, so only the numeric position differs from where it is.
	 */
	static Command move(SpectroMeter sp, long position) {
		return CommandHelper.createOneSpectroMove(sp, new SpectroMeterPosition(position, sp.getPosition().getUnit()));
	}
}
