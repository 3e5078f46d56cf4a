package com.ixsano.standalone.ui;

import com.ixsano.standalone.ui.bindings.AbstractBean;
import com.ixsano.standalone.ui.resources.Icons;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * Uses {@link AbstractBean} and {@link UIWindow} in order to show
 * a container in a modal popup dialog.
 */
public abstract class AbstractBeanUIWindow extends AbstractBean implements UIWindow {

	protected JDialog popupWindow = null;


	/**
	 * Only valid after getParentWindow has created the dialog; before that the field is null.
	 */
	public void closeWindow() {
		this.popupWindow.setVisible(false);
	}

	/**
	 * Builds the dialog once, on the first call, and reuses it afterwards. A null parent gives no
	 * owner frame and centres the dialog on screen.
	 */
	protected JDialog getParentWindow(Component parent) {
		if(this.popupWindow == null) {
			JFrame parentFrame = (JFrame) SwingUtilities.getAncestorOfClass(JFrame.class, parent);
			// Modal, so setVisible(true) blocks the caller until the dialog is hidden.
			this.popupWindow = new JDialog(parentFrame, getTitle(), true);

			this.popupWindow.setSize(getSize());
			this.popupWindow.setLocationRelativeTo(parent);
			this.popupWindow.add(createContainer());

			this.popupWindow.setIconImage(getIcon().getIcon().getImage());
			
			WindowHelper.useEscapeToExit(this, this.popupWindow);
			WindowHelper.addWindowListener(this, this.popupWindow);
		}
		
		// Runs on every call, not only the first, so subclasses can refresh state before each
		// showing.
		beforeOpening();
		
		return this.popupWindow;
	}

	/**
	 * @return the popup size. Can be overriden.
	 */
	public Dimension getSize() {
		return new Dimension(500, 280);
	}

	/**
	 * @return the popup icon. Can be overriden.
	 */
	protected Icons getIcon() {
		return Icons.probe_icon;
	}

	/**
	 * Creates the container to show in the popup window.
	 */
	protected abstract Container createContainer();

	/**
	 * The popup title.
	 */
	protected abstract String getTitle();
	
	/**
	 * Create the popup opening action.
	 */
	public Action createPopupAction(String name) {
		AbstractAction action = new AbstractAction(name){
			public void actionPerformed(ActionEvent e) {
				getParentWindow(null).setVisible(true);
			}
		};
		return action;
	}

	/**
	 * Called back when the window is going to be opened. Does nothing.
	 * Can be overriden.
	 */
	public void beforeOpening() {

	}

}
