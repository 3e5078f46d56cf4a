/*
 * Shared support for views that offer relative moves alongside absolute position fields. A
 * VisibleGroup toggles the relative-position section; hiding it resets and deactivates the
 * relative bindings. Every toggle resets the registered position bindings and enables the absolute
 * fields only while the relative section is hidden. Subclasses fill the protected lists and use
 * createRelativePositionAction to get an action that turns the edited relative bindings into
 * commands run by the CommandManager.
 */
package com.ixsano.standalone.ui.view;

import com.ixsano.standalone.ui.bindings.Binding;
import com.ixsano.standalone.ui.bindings.BindingGroup;
import com.ixsano.standalone.ui.bindings.PropertyEvent;
import com.ixsano.standalone.ui.bindings.PropertyListener;
import com.ixsano.standalone.ui.command.CommandHelper;
import com.ixsano.standalone.ui.command.CommandManager;
import com.ixsano.standalone.ui.model.MicroProbe;
import com.ixsano.standalone.ui.resources.Icons;
import com.ixsano.standalone.ui.util.VisibleGroup;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JTextField;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class RelativeMoveView {

	protected final MicroProbe microProbe;

	/**
	 * Bindings for the relative-move inputs; their edited bindings become the commands to apply.
	 */
	protected final BindingGroup relativePositionBindingGroup = new BindingGroup();

	/**
	 * Group supplied by the owning view; its bindings are refreshed each time a relative-position
	 * action is created.
	 */
	protected final BindingGroup bindingGroup;

	protected final VisibleGroup relativePositionVisibleGroup = new VisibleGroup();

	protected final Action relativePositionVisibleAction;

	/**
	 * Absolute fields, disabled while the relative positions are shown.
	 */
	protected final ArrayList<JTextField> absolutePositionsfields = new ArrayList<JTextField>();

	/**
	 * Bindings reset on every visibility change.
	 */
	protected final List<Binding<?, ?>> positionBindings = new ArrayList<Binding<?, ?>>();

	protected final Log logger;

	public RelativeMoveView(BindingGroup bindingGroup, MicroProbe microProbe, Class<? extends RelativeMoveView> viewClass) {
		this.bindingGroup = bindingGroup;
		this.microProbe = microProbe;
		// The logger is named after the concrete view class passed in.
		this.logger = LogFactory.getLog(viewClass);

		createRelativePositionsVisibleGroupListener();

		// The toggle action uses up/down arrow icons and show/hide texts for its two states.
		relativePositionVisibleAction = relativePositionVisibleGroup.createVisibleAction(Icons.arrow_up.getIcon(), "show relative positions", Icons.arrow_down.getIcon(),
				"hide relative positions");
	}

	/**
	 * Refreshes the owning group's bindings, then builds an action that applies one command set
	 * made from the edited relative bindings. A listener enables it only when at least one
	 * relative binding is edited and none is in error. Each property is fired right after the
	 * listener is registered, so the initial enabled state is set.
	 */
	protected Action createRelativePositionAction(final String name) {
		for (Binding<?, ?> b : bindingGroup.getBindings()) {
			b.refresh();
		}
		final Action action = new AbstractAction(name) {
			@Override
			public void actionPerformed(ActionEvent e) {
				try {
					CommandManager.getCommandManager().applyAllCommands(CommandHelper.createCommands(relativePositionBindingGroup.getEditedBindings()));
				} catch (InterruptedException e1) {
					logger.error("error while executing commands: " + e1);
				}
			}
		};

		PropertyListener<BindingGroup> listener = new PropertyListener<BindingGroup>() {
			public void propertyChanged(PropertyEvent<BindingGroup> event) {
				action.setEnabled(!relativePositionBindingGroup.getEditedBindings().isEmpty() && relativePositionBindingGroup.getOnErrorBindings().isEmpty());
			}
		};

		relativePositionBindingGroup.addPropertyListener(BindingGroup.EDITED_BINDINGS, listener);
		relativePositionBindingGroup.firePropertyChanged(BindingGroup.EDITED_BINDINGS);
		relativePositionBindingGroup.addPropertyListener(BindingGroup.ON_ERROR_BINDINGS, listener);
		relativePositionBindingGroup.firePropertyChanged(BindingGroup.ON_ERROR_BINDINGS);

		return action;
	}

	private void createRelativePositionsVisibleGroupListener() {
		relativePositionVisibleGroup.addPropertyListener(VisibleGroup.VISIBLE, new PropertyListener<VisibleGroup>() {
			public void propertyChanged(PropertyEvent<VisibleGroup> event) {
				Boolean visible = (Boolean) event.getValue();
				// Only hiding changes the relative group: its values are reset and its bindings
				// deactivated. Nothing here reactivates them when the section is shown.
				if (!visible) {
					// reset the relative positions when they are hidden
					relativePositionBindingGroup.resetAll();
					// the relative position bindings are disabled while hidden
					relativePositionBindingGroup.setActive(false);
				}
				for (Binding<?, ?> binding : positionBindings) {
					binding.reset();
				}
				// Absolute fields can be edited only while the relative section is hidden.
				for (JComponent field : absolutePositionsfields) {
					field.setEnabled(!visible);
				}
			}
		});
	}

	public Action getRelativePositionVisibleAction() {
		return relativePositionVisibleAction;
	}
}
