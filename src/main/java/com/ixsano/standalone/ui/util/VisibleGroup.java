/*
 * Keeps a set of Swing components whose visibility follows one boolean and reports changes as the
 * VISIBLE property. setVisible pushes the flag to every registered component before firing the
 * event. createVisibleAction returns an Action that flips the flag when clicked, and its listener
 * on VISIBLE refreshes the action's labels.
 */
package com.ixsano.standalone.ui.util;

import com.ixsano.standalone.ui.bindings.AbstractBean;
import com.ixsano.standalone.ui.bindings.Property;
import com.ixsano.standalone.ui.bindings.PropertyEvent;
import com.ixsano.standalone.ui.bindings.PropertyListener;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JComponent;

/**
 * Components shown or hidden together. The group starts hidden.
 */
public class VisibleGroup extends AbstractBean {

	public static final Property<VisibleGroup> VISIBLE = Property.create(VisibleGroup.class, "visible");

	private final List<JComponent> components = new ArrayList<JComponent>();

	private boolean visible = false;

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		boolean old = this.visible;
		this.visible = visible;
		for (JComponent c : components) {
			c.setVisible(visible);
		}
		firePropertyChanged(VISIBLE, old, visible);
	}

	public void add(JComponent component) {
		// Syncing before storing means a component added while the group is shown appears at once.
		component.setVisible(visible);
		components.add(component);
	}

	/**
	 * Action toggling the group. Its icon and tooltip show what a click does; its name follows too,
	 * unless a caller has put a name of its own.
	 */
	public Action createVisibleAction(final Icon showIcon, final String showText, final Icon hideIcon, final String hideText) {
		final Action action = new AbstractAction(showText, showIcon) {
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e) {
				// Goes through setVisible so the components update and the label listener below
				// fires.
				setVisible(!visible);
			}
		};
		action.putValue(Action.SHORT_DESCRIPTION, showText);
		addPropertyListener(VISIBLE, new PropertyListener<VisibleGroup>() {
			public void propertyChanged(PropertyEvent<VisibleGroup> event) {
				// Labels describe the next click, so a shown group offers hideText.
				String text = visible ? hideText : showText;
				Object name = action.getValue(Action.NAME);
				// A name such as "Details", set by a caller, matches neither text and is left
				// alone.
				if (showText.equals(name) || hideText.equals(name)) {
					action.putValue(Action.NAME, text);
				}
				action.putValue(Action.SHORT_DESCRIPTION, text);
				action.putValue(Action.SMALL_ICON, visible ? hideIcon : showIcon);
			}
		});
		return action;
	}
}
