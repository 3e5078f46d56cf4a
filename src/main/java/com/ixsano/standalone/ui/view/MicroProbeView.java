/*
 * Assembles the microprobe control panel from the column, stage and spectrometer board views, all
 * registered on one shared BindingGroup that tracks which bindings were edited and which are in
 * error. Apply turns the edited bindings into commands and runs them through the CommandManager,
 * Stop halts move commands through the CommandWatcher, and Reset restores the group. Each button's
 * enabled state follows property events from the group or the watcher. createContainer wraps the
 * panel in a ValidationLayer over the same group and binds everything once the sub-views are
 * built.
 */
package com.ixsano.standalone.ui.view;

import com.ixsano.standalone.ui.bindings.BindingGroup;
import com.ixsano.standalone.ui.bindings.PropertyEvent;
import com.ixsano.standalone.ui.bindings.PropertyListener;
import com.ixsano.standalone.ui.command.CommandHelper;
import com.ixsano.standalone.ui.command.CommandManager;
import com.ixsano.standalone.ui.command.CommandWatcher;
import com.ixsano.standalone.ui.floating.FloatingWindowMessage;
import com.ixsano.standalone.ui.model.MicroProbe;
import com.ixsano.standalone.ui.util.ErrorManager;
import com.ixsano.standalone.ui.validation.ValidationLayer;

import fr.cantor.commore.CommoreExecutionException;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JPanel;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class MicroProbeView {

	/**
	 * Shared by every sub-view and the validation layer, so an edit or error anywhere counts
	 * toward Apply and Reset.
	 */
	final BindingGroup bindingGroup = new BindingGroup();

	private final SpectroMeterBoardView spectroMeterBoardView;
	private final ColumnView columnView;
	private final StageView stageView;

	private final JPanel panel = new JPanel(new BorderLayout());
	/**
	 * Field initializers run in textual order, so panel is already created when it is handed to
	 * the layer.
	 */
	private final ValidationLayer  validationLayer = new ValidationLayer(panel, bindingGroup);
	
	public MicroProbeView(MicroProbe microProbe) {
		spectroMeterBoardView = new SpectroMeterBoardView(microProbe, bindingGroup);
		columnView = new ColumnView(microProbe.getColumn(), bindingGroup);
		stageView = new StageView(microProbe.getStage(),bindingGroup, microProbe);
	}


	public SpectroMeterBoardView getSpectroMeterBoardView() {
		return spectroMeterBoardView;
	}


	public ColumnView getColumnView() {
		return columnView;
	}


	public StageView getStageView() {
		return stageView;
	}


	public Container createContainer() {


		JPanel leftPanel = new JPanel(new BorderLayout());
		leftPanel.setOpaque(false);
		leftPanel.add(columnView.createContainer(), BorderLayout.NORTH);
		leftPanel.add(stageView.createContainer());
		
		
		JPanel actionPanel = new JPanel();
		actionPanel.setOpaque(false);
		JButton applyButton = new JButton(createApplyAction());
		actionPanel.add(applyButton);
		JButton stopButton = new JButton(createStopAction());
		actionPanel.add(stopButton);
		
		panel.setOpaque(false);
		panel.add(leftPanel, BorderLayout.WEST);
		panel.add(spectroMeterBoardView.createContainer());
		panel.add(actionPanel, BorderLayout.SOUTH);
	
		// Called after every sub-view container is built, so all of them are in place before
		// binding.
		bindingGroup.bindAll();
		// Callers get the validation layer, which wraps the panel, not the panel itself.
		return validationLayer;
	}

	public Action createResetAction() {
		final Action action =  new AbstractAction("Reset") {
			public void actionPerformed(ActionEvent e) {
				bindingGroup.reset();
			}
		};
		// Each call adds another listener to the group; the action is enabled only while at least
		// one binding is edited.
		bindingGroup.addPropertyListener(BindingGroup.EDITED_BINDINGS, new PropertyListener<BindingGroup>() {
			public void propertyChanged(PropertyEvent<BindingGroup> event) {
				action.setEnabled(!bindingGroup.getEditedBindings().isEmpty());
			}
		});
		// Fires once right away so the new action starts with the correct enabled state instead of
		// waiting for the next edit.
		bindingGroup.firePropertyChanged(BindingGroup.EDITED_BINDINGS);
		return action;
	}

	private Action createStopAction() {
		final Action action = new AbstractAction("Stop") {
			public void actionPerformed(ActionEvent e) {
				try {
					CommandWatcher.getCommandWatcher().stopMoveCommands();
				} catch (CommoreExecutionException e1) {
					// Shows the exception message together with the server's last reported error
					// in a floating error window.
					ErrorManager.displayError(new FloatingWindowMessage(e1.getMessage(),ErrorManager.getLastErrorFromServer()));
				}
				}
		};
		// Enabled state follows the Boolean carried by MOVE_COMMANDS events; it starts disabled
		// until the watcher reports.
		CommandWatcher.getCommandWatcher().addPropertyListener(CommandWatcher.MOVE_COMMANDS, new PropertyListener<CommandWatcher>() {
			public void propertyChanged(PropertyEvent<CommandWatcher> event) {
				action.setEnabled(event.<Boolean>getValue());
			}
		});
		action.setEnabled(false);
		return action;
	}

	private Action createApplyAction() {
		final Action action =  new AbstractAction("Apply") {
			public void actionPerformed(ActionEvent e) {
				try {
					// The edited bindings are converted to commands and applied in one call; an
					// interruption is only logged.
					CommandManager.getCommandManager().applyAllCommands(
							CommandHelper.createCommands(bindingGroup.getEditedBindings()));
				} catch (InterruptedException ie) {
					logger.error("Exception while command running: "+ie);
				}
			}
		};
		
		
		PropertyListener<BindingGroup> listener = new PropertyListener<BindingGroup>() {
			public void propertyChanged(PropertyEvent<BindingGroup> event) {
				// Enabled only with at least one edit and zero bindings in error; e.g. two edits
				// plus one invalid field keeps Apply disabled.
				action.setEnabled(!bindingGroup.getEditedBindings().isEmpty() && bindingGroup.getOnErrorBindings().isEmpty());
			};
		};
		
		bindingGroup.addPropertyListener(BindingGroup.EDITED_BINDINGS, listener);
		// Each property is fired right after registering, so the initial state is computed no
		// matter which list changes first.
		bindingGroup.firePropertyChanged(BindingGroup.EDITED_BINDINGS);

		bindingGroup.addPropertyListener(BindingGroup.ON_ERROR_BINDINGS, listener);
		bindingGroup.firePropertyChanged(BindingGroup.ON_ERROR_BINDINGS);
		return action;
	}
	
	/**
	 * Static, so it is set at class load, before any action can log through it.
	 */
	private static final Log logger = LogFactory.getLog(MicroProbeView.class);

}
