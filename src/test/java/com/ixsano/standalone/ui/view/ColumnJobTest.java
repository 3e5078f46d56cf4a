package com.ixsano.standalone.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixsano.standalone.ui.ProbeFixture;
import com.ixsano.standalone.ui.bindings.Binding;
import com.ixsano.standalone.ui.bindings.BindingBuilder;
import com.ixsano.standalone.ui.bindings.BindingGroup;
import com.ixsano.standalone.ui.column.ColumnComponent;
import com.ixsano.standalone.ui.command.Command;
import com.ixsano.standalone.ui.command.CommandWatcher;
import com.ixsano.standalone.ui.model.Column;
import com.ixsano.standalone.ui.util.menu.FaradayCupMenuActionFilter;
import com.ixsano.standalone.ui.validation.ValidationLayer;
import com.ixsano.xmas.standin.StandInMicroprobe;

import java.awt.Container;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JTextField;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class ColumnJobTest {

	static StandInMicroprobe probe;
	static Column column;
	static float kv, nA;

	@BeforeClass
	public static void start() throws Exception {
		ProbeFixture.start();
		probe = ProbeFixture.probe;
		column = ProbeFixture.microProbe().getColumn();
		kv = probe.accVol;
		nA = probe.beamCurrent;
	}

	@AfterClass
	public static void restore() throws Exception {
		probe.getMicro().XmasSetAccVol(kv);
		probe.getMicro().XmasSetCurrent(nA);
		probe.getMicro().XmasSetFaraday(false);
	}

	/** The board field beside the column label of that name. */
	static JTextField field(String label) throws Exception {
		// The field is taken to be the component placed just before its label in the same parent.
		return ProbeFixture.onEdt(() -> {
			JLabel l = ProbeFixture.find(ProbeFixture.frame, JLabel.class, label);
			Container p = l.getParent();
			for (int i = 0; i < p.getComponentCount(); i++)
				if (p.getComponent(i) == l)
					return (JTextField) p.getComponent(i - 1);
			return null;
		});
	}

	static AbstractButton button(String text) throws Exception {
		return ProbeFixture.onEdt(() -> ProbeFixture.find(ProbeFixture.frame, AbstractButton.class, text));
	}

	/** Types the text in the field; with enter, presses Enter too. */
	static void type(JTextField f, String text, boolean enter) throws Exception {
		ProbeFixture.onEdt(() -> {
			f.setText(text);
			if (enter)
				f.postActionEvent();
			return null;
		});
	}

	/** Clicks the button and returns the commands it started, which must be RUNNING. */
	static List<Command> click(AbstractButton b) throws Exception {
		return ProbeFixture.onEdt(() -> {
			// Copies of the running list are taken before and after doClick, which leaves only the
			// commands this click started. They are checked while still on the event thread.
			List<Command> before = new ArrayList<Command>(CommandWatcher.getCommandWatcher().getRunningCommandsList());
			b.doClick();
			List<Command> started = new ArrayList<Command>(CommandWatcher.getCommandWatcher().getRunningCommandsList());
			started.removeAll(before);
			for (Command c : started)
				assertEquals(Command.CommandState.RUNNING, c.getState());
			return started;
		});
	}

	static void waitDone(List<Command> commands) throws Exception {
		// Polls until every command is DONE. An empty list passes at once.
		ProbeFixture.waitFor(() -> {
			for (Command c : commands)
				if (c.getState() != Command.CommandState.DONE)
					return false;
			return true;
		});
	}

	/** The messages the validation layer shows for the board's bindings. */
	static List<String> errors() throws Exception {
		return ProbeFixture.onEdt(() -> {
			// Only bindings currently on error are read, so an empty list means the board shows no
			// message.
			Field f = ValidationLayer.class.getDeclaredField("bindingGroups");
			f.setAccessible(true);
			List<String> list = new ArrayList<String>();
			for (Object g : (List<?>) f.get(ProbeFixture.find(ProbeFixture.frame, ValidationLayer.class, null)))
				for (Binding<?, ?> b : ((BindingGroup) g).getOnErrorBindings())
					list.add(b.getErrorMessage());
			return list;
		});
	}

	@Test
	public void fieldsFollowTheProbeAndApplyOrEnterSetsKvAndMagnification() throws Exception {
		JTextField accVol = field("accVol"), mag = field("mag");
		AbstractButton apply = button("Apply");
		// monitoring: a change made at the instrument shows
		probe.getMicro().XmasSetMag(1500);
		ProbeFixture.waitFor(() -> mag.getText().equals("1500"));
		type(accVol, "20", false);
		type(mag, "2500", false);
		assertTrue(apply.isEnabled());
		List<Command> commands = click(apply);
		// Two edits, voltage and magnification, give two commands from one Apply.
		assertEquals(2, commands.size());
		waitDone(commands);
		assertEquals(20f, probe.accVol, 0);
		assertEquals(2500, probe.mag);
		assertEquals("20", accVol.getText());
		// Once both commands have finished, nothing is left to apply.
		assertFalse(apply.isEnabled());
		// Enter in the field sends that edit alone
		type(mag, "3000", true);
		ProbeFixture.waitFor(() -> probe.mag == 3000 && column.getMag() == 3000);
	}

	@Test
	public void textTheConverterRefusesShowsItsMessageAndSendsNothing() throws Exception {
		JTextField accVol = field("accVol");
		String shown = accVol.getText();
		float before = probe.accVol;
		type(accVol, "abc", true);
		// The converter's message is the only error shown for "abc".
		assertEquals("[You must enter a number]", errors().toString());
		assertFalse(button("Apply").isEnabled());
		Thread.sleep(500);
		assertEquals(before, probe.accVol, 0);
		// Typing back the shown text clears the error without pressing Enter.
		type(accVol, shown, false);
		assertTrue(errors().isEmpty());
	}

	@Test
	public void faradayCupButtonAndDrawingClickMoveTheCup() throws Exception {
		JTextField beam = field("beam"), absorbed = field("absorbed");
		FaradayCupMenuActionFilter filter = new FaradayCupMenuActionFilter(ProbeFixture.microProbe(), true);
		assertFalse(probe.faradayIn);
		// With the cup out, the filter built with true reports its item available; once the cup is
		// in, it does not.
		assertTrue(filter.isAvailable());
		List<Command> commands = click(button("FC"));
		waitDone(commands);
		// With the cup in, the beam field shows and the absorbed field hides.
		ProbeFixture.waitFor(() -> probe.faradayIn && beam.isVisible() && !absorbed.isVisible());
		assertFalse(filter.isAvailable());
		// the beam current is shown with its 2 decimals, and leaving the field sends nothing more
		type(beam, "2.5", true);
		// The value 2.5 is shown again with two decimals, as 2.50.
		ProbeFixture.waitFor(() -> probe.beamCurrent == 2.5f && beam.getText().equals("2.50"));
		ColumnComponent drawing = (ColumnComponent) beam.getParent();
		ProbeFixture.onEdt(() -> {
			// Only the binding's own focus listener, picked out by its class name prefix, gets the
			// focus loss, so Apply must stay off afterwards.
			for (FocusListener l : beam.getFocusListeners())
				if (l.getClass().getName().startsWith(BindingBuilder.class.getName()))
					l.focusLost(null);
			// A click at mid-width, five twelfths of the way down the drawing, lands on the cup
			// and takes it out.
			drawing.dispatchEvent(new MouseEvent(drawing, MouseEvent.MOUSE_CLICKED, 0, 0, drawing.getWidth() / 2, drawing.getHeight() * 5 / 12, 1, false));
			return null;
		});
		assertFalse(button("Apply").isEnabled());
		ProbeFixture.waitFor(() -> !probe.faradayIn && !column.isFaradayCageOn() && absorbed.isVisible() && !beam.isVisible());
		assertTrue(filter.isAvailable());
	}
}
