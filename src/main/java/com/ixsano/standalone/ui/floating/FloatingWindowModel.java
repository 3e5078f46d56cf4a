package com.ixsano.standalone.ui.floating;

import java.awt.Color;
import java.awt.Image;

import javax.swing.JComponent;

/**
 * Interface describing a model for a floating window.
 * This interface is responsible to always return the same objects (color, image) for a given type of floating window.
 * Although the itself floating window or its inside component can be modified by a
 * {@link com.ixsano.standalone.ui.floating.FloatingWindowMessage semantic message} received, the floating window
 * model instance is unique for a given type of floating window.
 * 
 *
 */
interface FloatingWindowModel {

	/**
	 * Border color of windows with this model. The same instance is returned on every call.
	 */
	Color getBorderColor();

	/**
	 * Gets the background color to set for the floating window with this model.
	 * @return The background color to set.
	 */
	Color getBackgroundColor();
	
	/**
	 * Icon shown as head of the window. It may be null, as for the INFORMATION type.
	 */
	Image getIcon();

	/**
	 * Return the specific component inside the internal floating window component (see {@link FloatingWindow}).
	 * 
	 * @return The inside component of the window.
	 */
	FloatingWindowInsideComponent getInsideComponent();

	/**
	 * Manage 'how' is displayed the content in the window (for its text for example).
	 * 
	 * @param message
	 *            Message depending of a specific type
	 */
	void setContent(FloatingWindowMessage message);

	/**
	 * Returns the width of the window.
	 * @return The width of the window.
	 */
	int getWidth();

	/**
	 * Returns the height of the window.
	 * @return The height of the window.
	 */
	int getHeight();
	
	/**
	 * Indicates if the window, with this model, can be moved inside the displaying area.
	 * @return <code>true</code> if the floating window with this model can be moved over the displaying area, 
	 * <code>false</code> elsewhere. 
	 */
	boolean isMoveable();
	
	
	/**
	 * Tells whether the window position is to be saved. The formatted error model returns false.
	 */
	boolean isPositionToBeSaved();

	/**
	 * Gets the exceptional margin on the right of glass pane.
	 * 
	 * @return The width of the exception.
	 */
	int getGlassPaneRightExceptionWidth();
	
	/**
	 * If the model has to display a legend, returns the label it contains. Otherwise returns <code>null</code>.
	 * @return The label containing the legend or <code>null</code>.
	 */
	JComponent getLegendComponent();
}
