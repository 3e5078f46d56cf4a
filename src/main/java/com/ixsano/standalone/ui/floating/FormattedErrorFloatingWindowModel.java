package com.ixsano.standalone.ui.floating;

import java.awt.Color;
import java.awt.Image;

import javax.swing.JComponent;

/**
 * Floating window model displaying formatted error messages.
 * 
 * 
 */
class FormattedErrorFloatingWindowModel implements FloatingWindowModel {

	/**
	 * Border color.
	 */
	protected final Color borderColor;
	
	/**
	 * Icon to display in the component (if not <code>null</code>)
	 */
	protected final Image icon;
	
	/**
	 * One inside component exists per model, and every message reuses it.
	 */
	protected FormattedErrorInsideComponent insideComponent;
	
	/**
	 * Creates the model defining the display of borders and icon for a specific type of floating window.
	 * 
	 * @param borderColor
	 *            The color of the border of the floating window.
	 * @param icon
	 *            The (non mandatory) icon to display as head of the window
	 */
	public FormattedErrorFloatingWindowModel(Color borderColor, Image icon) {
		this.insideComponent = new FormattedErrorInsideComponent();
		this.borderColor = borderColor;
		this.icon = icon;
	}
	
	@Override
	public int getGlassPaneRightExceptionWidth() {
		return 0;
	}
	
	@Override
	public int getHeight() {
		// A value of -1 makes the manager keep the window's current size and use 75 as the
		// stacking height.
		return -1;
	}

	@Override
	public int getWidth() {
		return -1;
	}
	
	@Override
	public boolean isMoveable() {
		// This window is not moveable, so the manager never listens to its moves and it always
		// stays in the stack.
		return false;
	}

	@Override
	public boolean isPositionToBeSaved() {
		return false;
	}
	
	@Override
	public Color getBorderColor() {
		return borderColor;
	}

	@Override
	public Image getIcon() {
		return icon;
	}

	@Override
	public FloatingWindowInsideComponent getInsideComponent() {
		return insideComponent;
	}

	@Override
	public void setContent(FloatingWindowMessage message) {
		insideComponent.setMessage(message);
	}

	@Override
	public Color getBackgroundColor() {
		return Color.WHITE;
	}

	@Override
	public JComponent getLegendComponent() {
		return null;
	}
}
