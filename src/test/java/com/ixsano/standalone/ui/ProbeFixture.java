package com.ixsano.standalone.ui;

import com.ixsano.standalone.ui.conf.Config;
import com.ixsano.standalone.ui.model.MicroProbe;
import com.ixsano.xmas.standin.StandInMicroprobe;

import fr.cantor.tools.ConfigBean;
import fr.cantor.tools.ConfigHelper;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Window;
import java.net.ServerSocket;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JDialog;

/**
 * Starts the program once for all tests, as a user does: with nothing listening on the stored ports, the
 * "Microprobe not found" dialog opens; the stand-in microprobe is then started on those ports and Retry connects.
 */
public final class ProbeFixture {

	public static StandInMicroprobe probe;

	public static ProbeMainFrame frame;

	public static boolean notFoundDialogSeen;

	/**
	 * Synchronized so that only the first caller starts the program. Later callers return once
	 * frame is set.
	 */
	public static synchronized void start() throws Exception {
		if (frame != null)
			return;
		// Nothing listens on these ports yet, so the first connection fails and the dialog opens.
		int commandPort = freePort();
		int notificationPort = freePort();
		ConfigHelper.storeConfig(new ConfigBean("localhost", commandPort, notificationPort));
		Main.main(new String[] { "-debug" });
		final JDialog dialog = (JDialog) waitForWindow("Microprobe not found");
		notFoundDialogSeen = true;
		probe = StandInMicroprobe.start(commandPort, notificationPort);
		click(dialog, "Retry");
		frame = (ProbeMainFrame) waitForWindow("Probe");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return frame.isShowing() && Config.getConfig() != null;
			}
		});
	}

	/** The program's MicroProbe model, as the main window's closing listener holds it. */
	public static MicroProbe microProbe() throws Exception {
		// The model is taken by reflection: the first MicroProbe-typed field of any window
		// listener. Throws AssertionError if no listener holds one.
		for (java.awt.event.WindowListener l : frame.getWindowListeners())
			for (java.lang.reflect.Field f : l.getClass().getDeclaredFields())
				if (f.getType() == MicroProbe.class) {
					f.setAccessible(true);
					return (MicroProbe) f.get(l);
				}
		throw new AssertionError("no MicroProbe");
	}

	static int freePort() throws Exception {
		ServerSocket socket = new ServerSocket(0);
		int port = socket.getLocalPort();
		socket.close();
		return port;
	}

	/** Waits up to 20 s for the condition, checked on the event thread. */
	public static void waitFor(final Callable<Boolean> condition) throws Exception {
		// 20000 ms deadline, checked every 50 ms. The condition is always evaluated on the event
		// thread.
		long end = System.currentTimeMillis() + 20000;
		while (!onEdt(condition)) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("condition not met in time");
			Thread.sleep(50);
		}
	}

	/**
	 * Runs the callable on the event thread and waits for it. Its exception is rethrown here. This
	 * must not be called from the event thread, where invokeAndWait throws.
	 */
	public static <T> T onEdt(final Callable<T> call) throws Exception {
		final AtomicReference<T> result = new AtomicReference<T>();
		final AtomicReference<Exception> error = new AtomicReference<Exception>();
		EventQueue.invokeAndWait(new Runnable() {
			public void run() {
				try {
					result.set(call.call());
				} catch (Exception e) {
					error.set(e);
				}
			}
		});
		if (error.get() != null)
			throw error.get();
		return result.get();
	}

	/** A showing window whose title starts with the given text. */
	public static Window waitForWindow(final String titleStart) throws Exception {
		final AtomicReference<Window> found = new AtomicReference<Window>();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				for (Window w : Window.getWindows()) {
					// Only dialogs and frames are matched by title. If several windows match, the
					// last one found is returned.
					String title = w instanceof JDialog ? ((JDialog) w).getTitle() : w instanceof java.awt.Frame ? ((java.awt.Frame) w).getTitle() : null;
					if (w.isShowing() && title != null && title.startsWith(titleStart))
						found.set(w);
				}
				return found.get() != null;
			}
		});
		return found.get();
	}

	/** The first component of the given class under the container matching the text (button or label text, or name). */
	public static <C extends Component> C find(Container root, Class<C> type, String text) {
		for (Component c : root.getComponents()) {
			// A null text matches any component of the type. The search is depth-first and returns
			// the first match.
			if (type.isInstance(c) && (text == null || text.equals(c.getName())
					|| (c instanceof AbstractButton && text.equals(((AbstractButton) c).getText()))
					|| (c instanceof javax.swing.JLabel && text.equals(((javax.swing.JLabel) c).getText()))))
				return type.cast(c);
			if (c instanceof Container) {
				C inner = find((Container) c, type, text);
				if (inner != null)
					return inner;
			}
		}
		return null;
	}

	public static void click(final Container root, final String text) throws Exception {
		onEdt(new Callable<Void>() {
			public Void call() {
				// Throws NullPointerException when no button has that text.
				find(root, AbstractButton.class, text).doClick();
				return null;
			}
		});
	}
}
