/*
 * Main window of the probe. Its title follows ProbeWindowTitle, and it builds the command watcher,
 * master view, floating window manager and a status bar from one MicroProbe. On closing, it stops
 * monitoring, saves preferences and runs the registered ClosingOperations. The maximized state is
 * saved on close and restored on the next open.
 */
package com.ixsano.standalone.ui;

import com.ixsano.standalone.preferences.PreferencesHelper;
import com.ixsano.standalone.ui.bindings.PropertyEvent;
import com.ixsano.standalone.ui.bindings.PropertyListener;
import com.ixsano.standalone.ui.command.CommandWatcher;
import com.ixsano.standalone.ui.conf.Config;
import com.ixsano.standalone.ui.floating.FloatingWindowManager;
import com.ixsano.standalone.ui.model.MicroProbe;
import com.ixsano.standalone.ui.resources.Icons;
import com.ixsano.standalone.ui.view.MasterView;

import java.awt.BorderLayout;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsEnvironment;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The probe main frame.
 */
public final class ProbeMainFrame extends JFrame {
	private static final long serialVersionUID = -3317031422532684834L;

	private static final Log logger = LogFactory.getLog(ProbeMainFrame.class);
		
	/**
	 * @param config 
	 * @param microprobe 
	 */
	ProbeMainFrame(final Config config, final MicroProbe microprobe) {
		ProbeWindowTitle probeWindowTitle = new ProbeWindowTitle();
		this.setTitle(probeWindowTitle.getProbeWindowTitle());

		// The listener keeps the title in step with later changes to the TITLE property.
		probeWindowTitle.addPropertyListener(ProbeWindowTitle.TITLE, new PropertyListener<ProbeWindowTitle>() {
			public void propertyChanged(PropertyEvent<ProbeWindowTitle> event) {
				setTitle((String) event.getValue());
			}
		});
		
		// The default size is the screen bounds minus a margin, computed by getDefaultBounds.
		PreferencesHelper.registerThisWindow(this, "MAIN_WINDOW", getDefaultBounds().width, getDefaultBounds().height);
		this.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		// This runs before EXIT_ON_CLOSE ends the process. An exception in any step skips the
		// steps after it but is logged, and dispose still runs.
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent winEvt) {
				try {
					FakeInit.close(config, microprobe);
					savePreferences();
					ClosingOperations.getInstance().launchClosingOperations();
				} catch (Exception ex) {
					logger.error("Exception while closing application :",ex);
				}
				dispose();
			}
		});

		try {
			setIconImage(Icons.probe_icon.getIcon().getImage());
		} catch (Exception e) {
			logger.error("Main window icon not found", e);
		}

		// The command watcher is created before MasterView, which uses the same microprobe.
		CommandWatcher.createCommandWatcher(microprobe);

		MasterView masterView = new MasterView(microprobe);
		this.add(masterView.createContainer());

		FloatingWindowManager.createFloatingWindowManager(this);

		statusBar = new StatusBar();
		// The status bar goes in the SOUTH region, which getMainWindowHeight subtracts.
		this.add(statusBar, BorderLayout.SOUTH);
		
		addWindowListener(new WindowAdapter() {
			public void windowOpened(WindowEvent evt) {
				// This reads the flag written by savePreferences when the window last closed.
				String maximize = PreferencesHelper.getValue("PROBE_MAIN_MAXIMIZED");
				
				if ("true".equals(maximize)) {
					ProbeMainFrame.this.setExtendedState(JFrame.MAXIMIZED_BOTH);
				}
			}
		});
	}

	private final StatusBar statusBar;

	/**
	 * Performs save preference operations on windows closing.
	 */
	private void savePreferences() {
		// Connection info is saved first, then the window state.
		PreferencesHelper.saveConnectionInfo();

		// Main window extended state.
		if (getExtendedState() == JFrame.MAXIMIZED_BOTH) {
			// Main window maximized.
			PreferencesHelper.saveValue("PROBE_MAIN_MAXIMIZED", "true");
		}
		else {
			// Any state other than maximized in both directions, such as maximized only
			// horizontally, is saved as "false".
			PreferencesHelper.saveValue("PROBE_MAIN_MAXIMIZED", "false");
		}
	}

	private Rectangle getDefaultBounds() {
		GraphicsConfiguration gc = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice()
				.getDefaultConfiguration();
		Insets insets = Toolkit.getDefaultToolkit().getScreenInsets(gc);
		Rectangle bounds = gc.getBounds();
		// A 40-pixel margin plus the screen insets is removed. For example, 1920x1080 with a
		// 40-pixel bottom inset gives 1880x1000.
		bounds.width -= (40 + insets.left + insets.right);
		bounds.height -= (40 + insets.top + insets.bottom);
		return bounds;
	}

	/**
	 * @return The main window height.
	 */
	public int getMainWindowHeight() {
		// This subtracts 0 when statusBar is still null.
		return getHeight() - (statusBar != null ? statusBar.getHeight() : 0);
	}
}
