/*
 * Base floating-window model. It holds the border color and icon and shows messages as text
 * through a TextFloatingWindowInsideComponent. It also supplies the default behavior: white
 * background, no legend, no glass-pane exception, not movable, and no saved position. Subclasses
 * override only the getters they need.
 */
package com.ixsano.standalone.ui.floating;

import java.awt.Color;
import java.awt.Image;

import javax.swing.JComponent;

class DefaultFloatingWindowModel implements FloatingWindowModel {

	protected final Color borderColor;
	protected final Image icon;

	@Override
	public int getGlassPaneRightExceptionWidth() {
		return 0;
	}

	/**
	 * Created for every instance, even in subclasses such as CommandsFloatingWindowModel that
	 * return a different inside component.
	 */
	protected TextFloatingWindowInsideComponent insideComponent = new TextFloatingWindowInsideComponent();

	public DefaultFloatingWindowModel(final Color borderColor, final Image icon) {
		this.borderColor = borderColor;
		this.icon = icon;
	}

	@Override
	public int getHeight() {
		return -1;
	}

	@Override
	public int getWidth() {
		return -1;
	}

	@Override
	public boolean isMoveable() {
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
	public void setContent(final FloatingWindowMessage message) {
		// Messages go straight to the text component; FloatingWindow.showWindow calls this on
		// every display.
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
