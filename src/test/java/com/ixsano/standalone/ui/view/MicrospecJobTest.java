/*
 * Tests the slit/counter and vacuum windows against the probe's MicroHandler, reusing the window
 * helpers of InitCalibJobTest. The slit test seeds the probe, checks that the fields and counter
 * boxes read it back, edits them, and then reads the results through the Xmas getters. The vacuum
 * tests confirm or decline a valve action. They make the server fail by removing its Pmicro
 * handler from the live handler map, and put it back in finally so later calls succeed.
 */
package com.ixsano.standalone.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixsano.standalone.ui.ProbeFixture;
import com.ixsano.standalone.ui.bindings.BindingBuilder;
import com.ixsano.standalone.ui.components.WaitCursor;
import com.ixsano.standalone.ui.model.MicrospecVaccumOptions.VaccumState;
import com.ixsano.xmas.standin.MicroHandler;
import com.ixsano.xmas.standin.StandInMicroprobe;

import fr.cantor.commore.comm.PServer;
import fr.cantor.commore.util.Out;

import java.awt.EventQueue;
import java.awt.Window;
import java.awt.event.FocusListener;
import java.awt.event.WindowEvent;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.junit.BeforeClass;
import org.junit.Test;

public class MicrospecJobTest {

	/**
	 * The probe's handler, used to seed and read the slit and counter settings directly.
	 */
	static MicroHandler micro;

	@BeforeClass
	public static void start() throws Exception {
		ProbeFixture.start();
		micro = ProbeFixture.probe.getMicro();
	}

	@Test
	public void slitAndCountersAreReadFromTheProbeAndOkSetsThemInMillimetres() throws Exception {
		micro.XmasSetSlitPos(1, 7);
		// A slit size of 102 on the probe shows as 0.102 in the window, a factor of 1000; the
		// typed 1.005 later comes back as 1005.
		micro.XmasSetSlitSize(1, 102);
		micro.XmasSetSPC(1, true);
		// Cancel reads the settings again
		Window w = InitCalibJobTest.open("Slit/Counter", "Microspec");
		// Cancel is followed by a reopen, which must read the seeded settings again.
		ProbeFixture.click(w, "Cancel");
		w = InitCalibJobTest.open("Slit/Counter", "Microspec");
		List<JTextField> fields = InitCalibJobTest.type(w);
		List<JCheckBox> boxes = InitCalibJobTest.all(w, JCheckBox.class);
		assertEquals("7", fields.get(0).getText());
		assertEquals("0.102", fields.get(1).getText());
		assertTrue(boxes.get(0).isSelected() && boxes.get(1).isSelected());
		InitCalibJobTest.type(w, "3", "1.005");
		ProbeFixture.onEdt(() -> {
			// Typed text reaches the model only when a BindingBuilder focus listener sees focus
			// lost, so those listeners are called directly with a null event.
			for (JTextField f : fields)
				for (FocusListener l : f.getFocusListeners())
					if (l.getClass().getName().startsWith(BindingBuilder.class.getName()))
						l.focusLost(null);
			// The second box maps to SPC, as the final read shows: clicking it turns SPC off while
			// FPC stays on.
			boxes.get(1).doClick();
			return null;
		});
		ProbeFixture.click(w, "Ok");
		assertFalse(w.isVisible());
		Out<Integer> pos = new Out<Integer>(), size = new Out<Integer>();
		Out<Boolean> fpc = new Out<Boolean>(), spc = new Out<Boolean>();
		micro.XmasGetSlitPos(1, pos);
		micro.XmasGetSlitSize(1, size);
		micro.XmasGetFPC(1, fpc);
		micro.XmasGetSPC(1, spc);
		// The expected values are position 3, size 1005 (the typed 1.005), FPC kept on and SPC
		// cleared.
		assertEquals("3 1005 true false", pos.get() + " " + size.get() + " " + fpc.get() + " " + spc.get());
		// The slit is reset for later tests.
		micro.XmasSetSlitPos(1, 0);
		micro.XmasSetSlitSize(1, 300);
	}

	@Test
	public void vacuumValveOpensAfterConfirmationAndTheWindowWaits() throws Exception {
		Field f = MicroHandler.class.getDeclaredField("microFunctions");
		f.setAccessible(true);
		// This reads the handler's private microFunctions map by reflection; key 12 holds 1 after
		// a confirmed OPEN, and the test sets it back to 0 at the end.
		Map<?, ?> functions = (Map<?, ?>) f.get(micro);
		Window w = InitCalibJobTest.open("Vaccum", "Microspec");
		AbstractButton apply = ProbeFixture.find(w, AbstractButton.class, "Apply"), close = ProbeFixture.find(w, AbstractButton.class, "Close");
		JComboBox<?> state = ProbeFixture.find(w, JComboBox.class, null);
		// No sends nothing; Yes opens the valve and the window waits
		for (VaccumState s : new VaccumState[] { VaccumState.CLOSE, VaccumState.OPEN }) {
			ProbeFixture.onEdt(() -> {
				state.setSelectedItem(s);
				return null;
			});
			// Apply is posted with invokeLater, because the confirmation it shows would block a
			// synchronous click until it was answered.
			EventQueue.invokeLater(apply::doClick);
			Window confirm = ProbeFixture.waitForWindow("Microspec Vaccum Control");
			ProbeFixture.click(confirm, s == VaccumState.OPEN ? "Yes" : "No");
			assertEquals(s == VaccumState.OPEN, ProbeFixture.onEdt(() -> !apply.isEnabled()));
			// CLOSE with No runs first and must leave key 12 without an entry and Apply enabled;
			// OPEN with Yes disables Apply and sets the entry to 1.
			assertEquals(s == VaccumState.OPEN ? (Object) 1 : null, functions.get(12));
		}
		// While waiting, the window shows its wait cursor and disables Close.
		assertTrue(ProbeFixture.find(w, WaitCursor.class, null).isVisible());
		assertFalse(close.isEnabled());
		// the window stays open while waiting
		ProbeFixture.onEdt(() -> {
			// A WINDOW_CLOSING event is dispatched directly, and while waiting the window must
			// ignore it.
			w.dispatchEvent(new WindowEvent(w, WindowEvent.WINDOW_CLOSING));
			return w.isVisible();
		});
		assertTrue(w.isVisible());
		InitCalibJobTest.close(w);
		micro.XmasMicroFunctionInt(12, 0);
	}

	@Test
	public void failedVacuumActionLeavesTheWindowUsableAndShowsTheError() throws Exception {
		Window w = InitCalibJobTest.open("Vaccum", "Microspec");
		AbstractButton apply = ProbeFixture.find(w, AbstractButton.class, "Apply"), close = ProbeFixture.find(w, AbstractButton.class, "Close");
		ProbeFixture.onEdt(() -> {
			ProbeFixture.find(w, JComboBox.class, null).setSelectedItem(VaccumState.CLOSE);
			return null;
		});
		EventQueue.invokeLater(apply::doClick);
		Window confirm = ProbeFixture.waitForWindow("Microspec Vaccum Control");
		// the server fails the valve command
		Map<String, Object> handlers = handlers();
		// With Pmicro removed, the valve command confirmed below fails on the server.
		Object pmicro = handlers.remove("Pmicro");
		Window error;
		try {
			ProbeFixture.click(confirm, "Yes");
			// The error window is found by the text naming the missing object.
			error = SpectroJobTest.window(JTextArea.class, "No object Pmicro");
		} finally {
			handlers.put("Pmicro", pmicro);
		}
		// After the failure, Apply and Close are enabled again and the wait cursor is hidden,
		// unlike after the successful OPEN.
		assertTrue(ProbeFixture.onEdt(() -> apply.isEnabled() && close.isEnabled() && !ProbeFixture.find(w, WaitCursor.class, null).isVisible()));
		ProbeFixture.click(error, "Close");
		ProbeFixture.click(w, "Close");
		assertFalse(w.isVisible());
	}

	/** The stand-in's server objects by name: a removed one fails its calls as a server fault does. */
	@SuppressWarnings("unchecked")
	static Map<String, Object> handlers() throws Exception {
		// The probe's private server field and the PServer's private handlers map are reached by
		// reflection. The returned map is the same object the server uses, so a removal takes
		// effect at once.
		Field server = StandInMicroprobe.class.getDeclaredField("server"), handlers = PServer.class.getDeclaredField("handlers");
		server.setAccessible(true);
		handlers.setAccessible(true);
		return (Map<String, Object>) handlers.get(server.get(ProbeFixture.probe));
	}
}
