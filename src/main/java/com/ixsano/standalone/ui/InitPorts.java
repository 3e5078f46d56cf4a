/*
 * Builds the modal dialog where the user picks or types the probe host, command port and
 * notification port. The choices are written into one static ConfigBean, taken from ConfigHelper
 * when the class loads; Main reads that bean for its next connection attempt. askUser shows the
 * dialog and blocks. Retry copies the combos into the bean and disposes the dialog, while Abort
 * ends the process. The combo lists start with the bean's current values, followed by the
 * connections loaded from preferences.
 */
package com.ixsano.standalone.ui;

import com.ixsano.standalone.preferences.PreferencesHelper;
import com.ixsano.standalone.ui.resources.Icons;

import fr.cantor.tools.ConfigBean;
import fr.cantor.tools.ConfigHelper;
import fr.cantor.tools.exceptions.ConfigBeanLockedException;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Create and show the user informations.
 */
public class InitPorts {

	/**
	 * This stays null until createContainer loads preferences, so createPortsContainer and
	 * getStoredConfigBeans depend on that call.
	 */
	private static List<ConfigBean> storedConfigBeans = null;

	/**
	 * canRetry returns this flag. It starts true and only Abort sets it false. Closing the dialog
	 * with its window button leaves it unchanged, so Main tries again.
	 */
	static boolean retry = true;

	/**
	 * This holds only the latest dialog built by askUser, which dismissUser disposes.
	 */
	private static JDialog dialog = null;
	/**
	 * getConfigBean returns this same instance, and the combo listeners change it in place.
	 */
	private static ConfigBean probeConfigBean = ConfigHelper.getProbeConfig();

	public static Container createContainer() {
		loadPreferences();
		JPanel pan = new JPanel(new BorderLayout());
		pan.setBackground(Color.LIGHT_GRAY);
		JPanel portsPanel = new JPanel(new GridBagLayout());
		portsPanel.setOpaque(false);
		portsPanel.add(createPortsContainer());
		
		JPanel buttongPanel = new JPanel();
		buttongPanel.setOpaque(false);
		// The local button variable is also named retry and shadows the static flag, which is why
		// the flag is written as InitPorts.retry.
		JButton retry = new JButton(new AbstractAction("Retry") {
			public void actionPerformed(ActionEvent e) {
				InitPorts.retry = true;
				try {
					// All three combos are read again, so the bean holds what they show even when
					// no item event applied it. One host value goes to both the application host
					// and the notification host.
					probeConfigBean.setApplicationHost((String) hostCombo.getSelectedItem());
					probeConfigBean.setNotificationHost((String) hostCombo.getSelectedItem());
					probeConfigBean.setCommandPort(Integer.parseInt((String) commandPortCombo.getSelectedItem()));
					probeConfigBean.setNotificationPort(Integer.parseInt((String) notifPortCombo.getSelectedItem()));
				} catch (ConfigBeanLockedException e1) {
				} catch (NumberFormatException e1) {
					// not a port: the last valid one stays
				}
				// Disposing the modal dialog lets the setVisible(true) call in askUser return to
				// its caller.
				dismissUser();
			}
		});
		JButton cancel = new JButton(new AbstractAction("Abort") {
			public void actionPerformed(ActionEvent e) {
				InitPorts.retry = false;
				// The flag is set first, then the whole process ends.
				System.exit(0);
			}
		});
		buttongPanel.add(retry);
		buttongPanel.add(cancel);
		
		pan.add(portsPanel, BorderLayout.CENTER);
		pan.add(buttongPanel, BorderLayout.SOUTH);
		
		return pan;
	}

	private static JComboBox hostCombo;
	private static JComboBox notifPortCombo;
	private static JComboBox commandPortCombo;

	public static Container createPortsContainer() {
		JPanel panel = new JPanel();
		panel.setOpaque(false);
		
		GroupLayout layout = new GroupLayout(panel);
		panel.setLayout(layout);
		
		layout.setAutoCreateGaps(true);
		layout.setAutoCreateContainerGaps(true);
		
        GroupLayout.SequentialGroup hGroup = layout.createSequentialGroup();
        GroupLayout.SequentialGroup vGroup = layout.createSequentialGroup();

        GroupLayout.ParallelGroup row1Group = layout.createParallelGroup(GroupLayout.Alignment.BASELINE);
        GroupLayout.ParallelGroup row2Group = layout.createParallelGroup(GroupLayout.Alignment.BASELINE);
        GroupLayout.ParallelGroup row3Group = layout.createParallelGroup(GroupLayout.Alignment.BASELINE);
        GroupLayout.ParallelGroup labelGroup = layout.createParallelGroup();
        GroupLayout.ParallelGroup valueGroup = layout.createParallelGroup();

		// storedConfigBeans must already be loaded, which createContainer does before calling
		// this.
		int len = storedConfigBeans.size();
		List<String> hosts = new ArrayList<String>(len + 1);
		
		// The current host leads the list only when it is non-empty, so it is the initial
		// selection. Duplicates are kept: current "a" with stored hosts a and b gives [a, a, b].
		if((probeConfigBean.getApplicationHost() != null) && (!"".equals(probeConfigBean.getApplicationHost())))
			hosts.add(probeConfigBean.getApplicationHost());
		
		for (int i = 0; i < len; i++) {
			hosts.add(storedConfigBeans.get(i).getApplicationHost());
		}
		
		List<String> commandPorts = new ArrayList<String>(len + 1);
		
		// A port of 0 counts as unset and is left out. For example, current 0 with one stored port
		// 9000 gives ["9000"]. The combo then shows 9000 while the bean keeps 0 until Retry reads
		// it.
		if (probeConfigBean.getCommandPort() !=0)
			commandPorts.add(probeConfigBean.getCommandPort().toString());
		
		for (int i = 0; i < len; i++) {
			commandPorts.add(storedConfigBeans.get(i).getCommandPort().toString());
		}
		
		List<String> notifPorts = new ArrayList<String>(len + 1);
		
		if (probeConfigBean.getNotificationPort() != 0)
			notifPorts.add(probeConfigBean.getNotificationPort().toString());
		
		for (int i = 0; i < len; i++) {
			notifPorts.add(storedConfigBeans.get(i).getNotificationPort().toString());
		}
		
		hostCombo = addRow("Microprobe Host", 
				hosts,
				row1Group, 
				labelGroup, 
				valueGroup,
				new ItemListener() {
					public void itemStateChanged(ItemEvent ie) {
						try {
							// Choosing a host sets both the application host and the notification
							// host.
							probeConfigBean.setApplicationHost((String) ((JComboBox) ie.getSource()).getSelectedItem());
							probeConfigBean.setNotificationHost((String) ((JComboBox) ie.getSource()).getSelectedItem());
						} catch (ConfigBeanLockedException e) {
							//Should never append
						}
					}
				});

		
		commandPortCombo = addRow("Microprobe Command Port", 
				commandPorts,
				row2Group, 
				labelGroup, 
				valueGroup,
				 new ItemListener() {
					public void itemStateChanged(ItemEvent ie) {
						try {
							probeConfigBean.setCommandPort(Integer.parseInt((String) ((JComboBox) ie.getSource()).getSelectedItem()));
						} catch (ConfigBeanLockedException e) {
							//Should never append
						} catch (NumberFormatException e) {
							// not a port: the last valid one stays
						}
					}
				});
		
		notifPortCombo = addRow("Microprobe Notification Port", 
				notifPorts,
				row3Group, 
				labelGroup, 
				valueGroup,
				new ItemListener() {
			public void itemStateChanged(ItemEvent ie) {
				try {
					probeConfigBean.setNotificationPort(Integer.parseInt((String) ((JComboBox) ie.getSource()).getSelectedItem()));
				} catch (ConfigBeanLockedException e) {
					//Should never append
				} catch (NumberFormatException e) {
					// not a port: the last valid one stays
				}
			}
		});

        // Labels form the first column and combos the second, and the three rows stack vertically
        // aligned on baseline.
        hGroup.addGroup(labelGroup);
        hGroup.addGroup(valueGroup);
        layout.setHorizontalGroup(hGroup);
        
		vGroup.addGroup(row1Group);
		vGroup.addGroup(row2Group);
		vGroup.addGroup(row3Group);
        layout.setVerticalGroup(vGroup);

		return panel;
	}
	
	/**
	 * GroupLayout needs every component in both a horizontal group and a vertical group, so the
	 * label and combo go into their column group and their row group. The listener is added after
	 * the combo is built, so the initial selection fires no event.
	 */
	private static JComboBox addRow(String label, List<String> comboValues, GroupLayout.ParallelGroup rowGroup, 
			GroupLayout.ParallelGroup labelGroup, GroupLayout.ParallelGroup comboGroup, ItemListener listener){
		
        JLabel rowLabel = new JLabel(label);
        rowGroup.addComponent(rowLabel);
        labelGroup.addComponent(rowLabel);
		JComboBox combo = new JComboBox(comboValues.toArray());
		// Being editable lets the user type values that are not in the list.
		combo.setEditable(true);
		if(listener!=null)
			combo.addItemListener(listener);
		comboGroup.addComponent(combo);
        rowGroup.addComponent(combo);
        return combo;
	}

	/**
	 * The 400x220 dialog is centred on (locX, locY). With Main's 1920x1080 screen centre of (960,
	 * 540), its corner lands at (760, 430).
	 */
	public static void askUser(int locX, int locY) {
		dialog = new JDialog();
		dialog.setTitle("Microprobe not found");
		dialog.add(createContainer());
		dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		dialog.setIconImage(Icons.probe_icon.getIcon().getImage());
		dialog.setBounds(locX - 200, locY - 110, 400, 220);
		// A modal dialog makes setVisible(true) block until Retry, Abort or the close button ends
		// it.
		dialog.setModal(true);
		dialog.setAlwaysOnTop(true);
		dialog.setVisible(true);
	}

	public static void dismissUser() {
		dialog.dispose();
	}
	
	public static ConfigBean getConfigBean() {
		return probeConfigBean;
	}

	public static boolean canRetry() {
		return retry;
	}
	
	public static List<ConfigBean> getStoredConfigBeans() {
		return storedConfigBeans;
	}
	
	/**
	 * This reloads on every createContainer call, so each new dialog shows the connections saved
	 * most recently.
	 */
	private static void loadPreferences() {
		storedConfigBeans  = PreferencesHelper.loadConnectionInfo();
	}

}
