/*
 * Tests how PreferencesHelper remembers window bounds and connection history. The first test sends
 * synthetic window events to registered windows on the event thread and checks which bounds each
 * window gets when it opens. The second test saves the current connection while the stored config
 * list of InitPorts is cleared by reflection. It then checks that the saved history and the port
 * combo of the InitPorts container both offer that connection.
 */
package com.ixsano.standalone.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixsano.standalone.ui.InitPorts;
import com.ixsano.standalone.ui.ProbeFixture;
import com.ixsano.standalone.ui.conf.Config;

import fr.cantor.tools.ConfigBean;

import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;

import org.junit.Test;

public class PreferencesHelperTest {

	/**
	 * This is the extended state reported by the frame subclass below, so the test can act as if
	 * the frame were maximized without a real window manager.
	 */
	private static int state;

	private static void fire(Window w, int id) throws Exception {
		ProbeFixture.onEdt(() -> {
			w.dispatchEvent(new WindowEvent(w, id));
			return null;
		});
	}

	@Test
	public void boundsSavedUnlessMaximizedAndLoadedAtOpening() throws Exception {
		JFrame frame = new JFrame() {
			public int getExtendedState() {
				return state;
			}
		};
		PreferencesHelper.registerThisWindow(frame, "J7_TEST_WINDOW");
		frame.setBounds(30, 40, 300, 200);
		state = Frame.NORMAL;
		fire(frame, WindowEvent.WINDOW_CLOSING);
		frame.setBounds(0, 0, 900, 900);
		// A close while maximized must leave the earlier stored bounds unchanged, so the next
		// window opens at 30,40 with size 300x200.
		state = Frame.MAXIMIZED_BOTH; // keeps the normal bounds
		fire(frame, WindowEvent.WINDOW_CLOSING);
		JFrame next = new JFrame();
		PreferencesHelper.registerThisWindow(next, "J7_TEST_WINDOW");
		fire(next, WindowEvent.WINDOW_OPENED);
		assertEquals(new Rectangle(30, 40, 300, 200), next.getBounds());
		// nothing stored: the window keeps its own place, with the default size
		JDialog fresh = new JDialog();
		fresh.setLocation(55, 66);
		PreferencesHelper.registerThisWindow(fresh, "J7_NEVER_STORED");
		fire(fresh, WindowEvent.WINDOW_OPENED);
		assertEquals(new Rectangle(55, 66, 500, 280), fresh.getBounds());
		frame.dispose();
		next.dispose();
		fresh.dispose();
	}

	@Test
	public void connectionAtTheFirstTryJoinsTheHistoryOfferedByTheDialog() throws Exception {
		ProbeFixture.start();
		Field stored = InitPorts.class.getDeclaredField("storedConfigBeans");
		stored.setAccessible(true);
		Object loaded = stored.get(null);
		stored.set(null, null); // as when the "Microprobe not found" dialog was never built
		try {
			PreferencesHelper.saveConnectionInfo();
		} finally {
			// The field is restored in finally so that later tests see the configs InitPorts had
			// loaded.
			stored.set(null, loaded);
		}
		ConfigBean current = Config.getConfig().getConfigBean();
		List<ConfigBean> history = PreferencesHelper.loadConnectionInfo();
		assertTrue(history.contains(current));
		JComboBox ports = ProbeFixture.onEdt(() -> {
			JLabel label = ProbeFixture.find(InitPorts.createContainer(), JLabel.class, "Microprobe Command Port");
			// The port combo is taken as the component right after its label in the same parent,
			// so this relies on that layout order.
			return (JComboBox) label.getParent().getComponent(Arrays.asList(label.getParent().getComponents()).indexOf(label) + 1);
		});
		assertEquals(String.valueOf(current.getCommandPort()), ports.getItemAt(history.indexOf(current) + 1)); // after the current one
	}
}
