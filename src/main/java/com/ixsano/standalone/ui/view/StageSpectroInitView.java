/*
 * Builds a window for editing the values of a StageSpectroInitModel. createContainer places a
 * panel of labelled, bound text fields above an Apply/Cancel button row. Every binding is made
 * through the one bindingGroup, and Apply reads its edited bindings back from that group.
 * beforeOpening refreshes the model before the window is shown. The popup action opens the parent
 * window.
 */
package com.ixsano.standalone.ui.view;

import com.ixsano.standalone.ui.AbstractBeanUIWindow;
import com.ixsano.standalone.ui.WindowHelper;
import com.ixsano.standalone.ui.bindings.AbstractBean;
import com.ixsano.standalone.ui.bindings.BindingBuilder;
import com.ixsano.standalone.ui.bindings.BindingGroup;
import com.ixsano.standalone.ui.command.CommandHelper;
import com.ixsano.standalone.ui.command.CommandManager;
import com.ixsano.standalone.ui.components.ViewButtonsPanel;
import com.ixsano.standalone.ui.model.StageSpectroInitItem;
import com.ixsano.standalone.ui.model.StageSpectroInitModel;
import com.ixsano.standalone.ui.util.UIDecorator;
import com.ixsano.standalone.ui.util.menu.AbstractMenuAction;
import com.ixsano.standalone.ui.util.menu.ReadOnlyMenuActionFilter;
import com.ixsano.standalone.ui.validation.ValidationLayer;
import com.ixsano.standalone.ui.visitors.BindingUIVisitor;
import com.ixsano.standalone.ui.visitors.DefaultLookUIVisitor;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * View editing the stage spectro init values of the model.
 *
 */
public class StageSpectroInitView<A extends AbstractBean> extends AbstractBeanUIWindow {

	/**
	 * Grouping all bindings of this view: one binding by editable components.
	 */
	private final BindingGroup bindingGroup = new BindingGroup();
	

	
	
	
	private static final Log logger = LogFactory.getLog(StageSpectroInitView.class);
	
	/**Model of current view*/
	private final StageSpectroInitModel<A> model; 
	
	
	/**
	 * 
	 * @param model - model of current view
	 */
	public StageSpectroInitView(StageSpectroInitModel<A> model) {
		this.model = model;
	}
	

	@Override
	public Action createPopupAction(String name) {
		AbstractAction actionPos = new AbstractMenuAction(name,
													new ReadOnlyMenuActionFilter(false))
											{
												@Override
												public void menuActionPerformed(ActionEvent e) {
													// Gets the dialog from getParentWindow with no
													// parent component and makes it visible.
													StageSpectroInitView.this.getParentWindow(null).setVisible(true);
												}
		

		};
		
		return actionPos;
		
		
	}

	/**
	 * Build view content
	 */
	@Override
	protected Container createContainer() {
		
		// Links made through this builder belong to bindingGroup, so Apply can later collect their
		// edits.
		BindingBuilder bindingBuilder = bindingGroup.builder();

		JPanel mainPanel = new JPanel(new BorderLayout());
		
		// Building main panel itself
		mainPanel.add(createFieldsPanel(bindingBuilder), BorderLayout.CENTER);
		mainPanel.add(createButtonsPanel(), BorderLayout.PAGE_END);

		return mainPanel;
		
	}

	/**
	 * Creating panel of fields, one labelled field for each item of the model.
	 * 
	 * @param bindingBuilder
	 * @return panel with all fields
	 */

	private Container createFieldsPanel(BindingBuilder bindingBuilder) {

		// GridBagLayout copies the constraints on each add, so one GridBagConstraints object is
		// overwritten and reused for every cell.
		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();

		JPanel fieldsContainer = new JPanel(gbl);

		Insets lineInset = new Insets(0, 0, 10, 0);
		Insets columnInset = new Insets(0, 10, 10, 0);

		gbc.anchor = GridBagConstraints.CENTER;
		gbc.fill = GridBagConstraints.NONE;
	
		// One grid row per model item: the label goes in column 0 and the field in column 1, so
		// three items fill rows 0, 1 and 2.
		int y = 0;
		
		for (StageSpectroInitItem<A> item : model.getItemList()) {
			
			gbc.gridx = 0;
			gbc.gridy = y++;

			gbc.insets = lineInset;

			// For a property named "offset" and a unit named "mm", the label reads "offset (mm)".
			JLabel label = new JLabel(item.getPropertyName() + " (" + model.getUnitName() + ")");

			JTextField field = new JTextField(10);

			// Each field takes its converter and validator from its own item, so items can parse
			// and check values differently.
			bindingBuilder.linkTextField(
					item.getSource(), 
					item.getProperty(), 
					field, 
					true
				).setConverter(item.getConverter())
				 .setValidator(item.getValidator());
		

			fieldsContainer.add(label, gbc);

			gbc.gridx = 1;
			
			gbc.insets = columnInset;
			fieldsContainer.add(field, gbc);
			
		}
		
		// Runs once, after the loop, so every field linked above gets bound.
		bindingGroup.bindAll();

		/*
		 * Add field container to the validation layer
		 */
		ValidationLayer validationLayer = new ValidationLayer(fieldsContainer, bindingGroup);
		

		/* Decorate fields */
		UIDecorator.decorate(
				fieldsContainer,
				DefaultLookUIVisitor.INSTANCE,
				new BindingUIVisitor(bindingGroup)
			);

		// The border goes on the inner fields panel, while the validation layer wrapping it is
		// what gets returned.
		fieldsContainer.setBorder(BorderFactory.createTitledBorder(model.getBorderTitle()));

		return validationLayer;
		
	}
	
	/**
	 * Create panel with buttons.
	 * 
	 * @return buttons panel
	 */
	private JPanel createButtonsPanel() {
		
		ViewButtonsPanel buttonsPanel = new ViewButtonsPanel();
		
		buttonsPanel.addButton(
				new AbstractAction("Apply") {

					@Override
					public void actionPerformed(ActionEvent arg0) {
						
						// Turns only the bindings that were edited into commands and applies them
						// as one batch; an interrupted run is logged and the window stays open.
						try {
							CommandManager
								.getCommandManager()
								.applyAllCommands(
									CommandHelper.createCommands(bindingGroup.getEditedBindings())
								);

						} catch (InterruptedException e) {
							logger.error("Error while executing the commands: " + e);
							logger.error(e);
						}
						
					}
					
				});

		// Cancel closes the window without creating any commands.
		buttonsPanel.addButton(WindowHelper.getCloseAction(this), "Cancel");
		
		return buttonsPanel;
		
	}
	
	@Override
	public Dimension getSize() {
		// The size is fixed at 300 by 300 whatever the number of items.
		return new Dimension(300, 300);
	}
	
	@Override
	protected String getTitle() {
		return model.getTitle();
	}

	@Override
	public void beforeOpening() {
		// The model is refreshed before the superclass opening step, so the bound fields show the
		// current values when the window appears.
		model.refreshValues();
		super.beforeOpening();
	}
	
}
