/*
 * Lays out action buttons side by side, centered, on a white-to-green gradient, with 10-pixel top
 * and bottom margins. Every button after the first also gets a 10-pixel gap on its left, so the
 * gaps fall only between buttons.
 */
package com.ixsano.standalone.ui.components;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.Action;
import javax.swing.JButton;

public class ViewButtonsPanel extends GradientPanel {
	private static final long serialVersionUID = 395954704913606094L;
	
	private boolean firstAction = true;
	private Insets insets = new Insets(10, 0, 10, 0);
	private final GridBagConstraints constraints = new GridBagConstraints();
	
	public ViewButtonsPanel() {
		super(Color.WHITE, Color.GREEN);
		setLayout(new GridBagLayout());
		constraints.anchor = GridBagConstraints.CENTER;
	}
	
	public void addButton(Action action) {
		addButton(action, null);
	}
	
	public void addButton(Action action, String buttonText) {
		JButton button = new JButton(action);
		if (buttonText != null)
			button.setText(buttonText);
		
		constraints.insets = insets;
		// The shared Insets object gets a left margin of 0 for the first button and 10 for each
		// later one.
		insets.left = firstAction ? 0 : 10;
		add(button, constraints);
		// Turns false after the first call and stays false for every later call.
		firstAction = firstAction ? !firstAction : firstAction;
	}
}
