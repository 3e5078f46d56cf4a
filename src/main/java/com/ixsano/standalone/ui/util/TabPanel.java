package com.ixsano.standalone.ui.util;

import java.awt.CardLayout;
import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Panel whose children are tabs, one shown at a time (the first one added, until {@link #showTab} is called).
 */
public class TabPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	public TabPanel() {
		super(new CardLayout());
	}

	public void addTab(JComponent tab) {
		add(tab, String.valueOf(System.identityHashCode(tab)));
		tab.setVisible(getComponentCount() == 1);
	}

	/** @return the tab shown, or null if there is none */
	public Component getTabComponent() {
		for (Component c : getComponents()) {
			if (c.isVisible()) {
				return c;
			}
		}
		return null;
	}

	public void showTab(Component tab) {
		for (Component c : getComponents()) {
			c.setVisible(c == tab);
		}
		revalidate();
		repaint();
	}
}
