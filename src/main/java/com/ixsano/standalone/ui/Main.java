/*
 * Starts the application on the event thread. It keeps building a Config from InitPorts' bean and
 * connecting to the probe; after each failure it shows the blocking port dialog, until a
 * connection succeeds or the user stops retrying. It then locks and stores the bean, checks the
 * command-line parameters, and either opens the main frame with the stored language or prints
 * usage and exits.
 */
package com.ixsano.standalone.ui;

import com.ixsano.standalone.locale.LanguageHelper;
import com.ixsano.standalone.ui.conf.Config;
import com.ixsano.standalone.ui.model.MicroProbe;

import fr.cantor.tools.ConfigBean;
import fr.cantor.tools.ConfigHelper;
import fr.cantor.tools.RegistryHelper;
import fr.cantor.tools.exceptions.RegistryAccessException;

import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Toolkit;
import java.util.Locale;

import javax.swing.UIManager;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The probe main.
 */
public class Main {
	
	private static Log logger = LogFactory.getLog(Main.class);

	/**
	 * @param args
	 *            the command line parameters.
	 */
	public static void main(final String[] args) {
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				// The look and feel is set before any component is created, so the dialogs and the
				// frame use it.
				initLookAndFeel();
				
				boolean microprobeHostFound = false;
				Config configTry = null;
				MicroProbe microprobeTry = null;

				// Each pass builds a fresh Config from the bean, which the dialog may have just
				// changed. configTry and microprobeTry keep the objects from the last pass.
				do {
					try {
						configTry = new Config(InitPorts.getConfigBean());
						FakeInit.initNotification(configTry);
						microprobeTry = new MicroProbe(configTry);
						FakeInit.initMicroprobe(configTry, microprobeTry);
						microprobeHostFound = true;
					} catch (Exception ex) {						
						logger.warn("Error while attempting to connect using user parameters: ", ex);
						
						Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
						// This blocks until the dialog closes, and then the loop condition checks
						// canRetry.
						InitPorts.askUser((int) d.getWidth() / 2, (int) d.getHeight() / 2);
					}
				} while (!microprobeHostFound && InitPorts.canRetry());
				
				// This reads the static Config.getConfig(), not configTry.
				if(!Config.getConfig().isLocal())
					Config.getConfig().setReadOnly(true);
				
				ConfigBean probeConfigBean = InitPorts.getConfigBean();
				probeConfigBean.lock();
				ConfigHelper.storeConfig(probeConfigBean);
				
				// The main frame opens only when the parameters scan succeeds.
				if(ProbeParameters.getInstance().scanParamaters(args)){
					new ProbeMainFrame(configTry, microprobeTry).setVisible(true);
					
					try {
						String storedLanguage = RegistryHelper.getStringValue(RegistryHelper.RegistryPaths.I18N_CONFIG_PATH,
								RegistryHelper.RegistryKeys.LANG); 
						// The language is changed after the frame is built, so listeners
						// registered while building views, such as those AbstractTranslatableView
						// adds, can react to it.
						LanguageHelper.getInstance().changeLocalisation(new Locale(storedLanguage));
					} catch (RegistryAccessException e) {
						e.printStackTrace();
					}
				} else {
					System.out.println(ProbeParameters.getInstance().getParametersUsageDescription());
					System.exit(0);
				}
			}
		});
	}

	private static void initLookAndFeel() {
		try {
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch (Exception e) {
			// keep the default look and feel
		}
	}
}
