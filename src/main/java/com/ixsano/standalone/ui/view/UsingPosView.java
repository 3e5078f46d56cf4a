package com.ixsano.standalone.ui.view;

import com.ixsano.standalone.ui.AbstractBeanUIWindow;
import com.ixsano.standalone.ui.WindowHelper;
import com.ixsano.standalone.ui.bindings.PropertyEvent;
import com.ixsano.standalone.ui.bindings.PropertyListener;
import com.ixsano.standalone.ui.command.Command;
import com.ixsano.standalone.ui.command.CommandHelper;
import com.ixsano.standalone.ui.command.CommandManager;
import com.ixsano.standalone.ui.components.GradientPanel;
import com.ixsano.standalone.ui.floating.FloatingWindowMessage;
import com.ixsano.standalone.ui.model.MicroProbe;
import com.ixsano.standalone.ui.model.pos.FileObject.FILE_LOADING_RESULT;
import com.ixsano.standalone.ui.model.pos.PosObject;
import com.ixsano.standalone.ui.resources.Icons;
import com.ixsano.standalone.ui.util.ErrorManager;
import com.ixsano.standalone.ui.util.menu.AbstractMenuAction;
import com.ixsano.standalone.ui.util.menu.ReadOnlyMenuActionFilter;
import com.ixsano.standalone.ui.util.menu.RemoteMenuActionFilter;
import com.ixsano.standalone.ui.validation.GoButtonAgainstStageValidator;
import com.ixsano.standalone.ui.validation.ValidationGroup;
import com.ixsano.standalone.ui.validation.ValidationLayer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/** Window containing all possible POS files and motor positions 
 * 
 */
public class UsingPosView extends AbstractBeanUIWindow {

	/** The selected micro probe */
	private final MicroProbe microProbe;
	
	/** Model of POS object to load (file + table model) */
	private PosObject posObjectModel = null;

	/** Renderer for invalid rows */
	private final DefaultTableCellRenderer errorRenderer;
 
	private JTable posListTable;
	
	/**
	 * Used if go button has to be disabled
	 */
	private final ValidationGroup validationGroup = new ValidationGroup();

	private static final Log logger = LogFactory.getLog(UsingPosView.class);

	
	/**
	 * @param microProbe - selected micro probe
	 */
	public UsingPosView(MicroProbe microProbe) {
		this.microProbe = microProbe;
		// One renderer instance is shared by every cell of an invalid row.
		errorRenderer = new DefaultTableCellRenderer();
		errorRenderer.setForeground(Color.RED);

	}

	/**
	 * Base panel of pop up window. Add POS table and button panels.
	 */
	@Override
	public Container createContainer() {

		final JPanel mainPanel = new JPanel();
		final BorderLayout mainPanelLayout = new BorderLayout();
		mainPanel.setLayout(mainPanelLayout);
		mainPanel.setBackground(Color.WHITE);
		mainPanel.setOpaque(false);

		
		/*
		 * Add components defined below
		 */
		mainPanel.add(createTablePanel(), BorderLayout.CENTER);
		// Must come after createTablePanel, because the go validator built here takes
		// posListTable.
		mainPanel.add(createButtonsPanel(), BorderLayout.PAGE_END);
		
		// The validation layer wraps the whole panel, so validator errors cover both the table and
		// the buttons.
		ValidationLayer validationLayer = new ValidationLayer(mainPanel, null, validationGroup);
		
		return validationLayer;
		
	}
	
	/**
	 * @return table panel (containing POS table)
	 */
	private JScrollPane createTablePanel() {
		
			////////////////////
			//// POS TABLE ///// 
			////////////////////
			
			posListTable = new JTable(posObjectModel.getModel()) {
				
				private static final long serialVersionUID = 3487557321602242126L;

				@Override
				public TableCellRenderer getCellRenderer(int row, int column) {

					// The whole row turns red when it is invalid. posObjectModel is null until
					// loadPosObject runs, so the table can only be built after a load.
					if (!posObjectModel.getModel().isValid(row)) {
						return errorRenderer;
					}
					return super.getCellRenderer(row, column);
				}

			};
			
			// Only one row can be selected, so the Go action reads a single position.
			posListTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			posListTable.setCellSelectionEnabled(false);
			posListTable.setColumnSelectionAllowed(false);
			posListTable.setRowSelectionAllowed(true);

			JScrollPane posListTableScrollPane = new JScrollPane();
			posListTableScrollPane.setViewportView(posListTable);
			posListTableScrollPane.setViewportBorder(BorderFactory.createEmptyBorder());

			return posListTableScrollPane;
		
	}
	
	/**
	 * @return Panel containing all buttons
	 */
	private JPanel createButtonsPanel() {
		
			////////////////////
			///// BUTTONS //////
			////////////////////
			
			final GridBagLayout layout = new GridBagLayout();
			final GridBagConstraints constraints = new GridBagConstraints();

			final JPanel buttonsPanel = new GradientPanel(Color.WHITE, Color.GREEN);
			buttonsPanel.setLayout(layout);

			final JButton buttonClose = new JButton();
			buttonClose.setText("Close");

			final JButton buttonGo = new JButton(createGoAction("Go"));

			GoButtonAgainstStageValidator validator = new GoButtonAgainstStageValidator(
					posListTable,
					buttonGo);

			validationGroup.addComponentToValidate(validator);
			
			WindowHelper.registerCloseButton(UsingPosView.this, buttonClose);

			constraints.gridx = 0;
			constraints.gridy = 0;
			constraints.fill = GridBagConstraints.NONE;
			constraints.anchor = GridBagConstraints.CENTER;
			constraints.insets = new Insets(10, 0, 15, 10);
			buttonsPanel.add(buttonGo, constraints);

			constraints.gridx = 1;
			constraints.gridy = 0;
			constraints.insets = new Insets(10, 10, 15, 0);
			buttonsPanel.add(buttonClose, constraints);

			return buttonsPanel;
		
	}
	
	/**
	 * @param name name of the action
	 * @return created action - using micro probe's stage controller to move to position in the selected POS object.
	 */
	private Action createGoAction(String name) {
		final AbstractAction action = new AbstractAction(name) {
			@Override
			public void actionPerformed(ActionEvent ae) {
				
				// Position of the selected line
				int selectedRow = posListTable.getSelectedRow();
				// The last three columns are x, y and z; with 5 columns x is column 2, y is column
				// 3 and z is column 4.
				int xColumn = posListTable.getModel().getColumnCount() - 3; // no label column for a one-point file
				// The cast throws ClassCastException if the model holds anything but Float in
				// these columns.
				Float x = (Float) posListTable.getModel().getValueAt(selectedRow, xColumn);
				Float y = (Float) posListTable.getModel().getValueAt(selectedRow, xColumn + 1);
				Float z = (Float) posListTable.getModel().getValueAt(selectedRow, xColumn + 2);

				List <Command> positionCommandList = CommandHelper.createMoveStageCommands(microProbe.getStage(), x, y, z);
				
				try {
					CommandManager.getCommandManager().applyAllCommands(positionCommandList);
				} catch (InterruptedException e) {
					logger.error("Error while command running: " + e);
				}
				
			}
		};

		validationGroup.addPropertyListener(
				ValidationGroup.ON_ERROR_COMPONENTS, 
				new PropertyListener<ValidationGroup>() {
					@Override
					public void propertyChanged(final PropertyEvent<ValidationGroup> event) {
						// Go is enabled only while no validated component reports an error.
						action.setEnabled(validationGroup.getOnErrorComponents().isEmpty());
					}
				}
			);
			
		// Go starts disabled until the validation group sends its first change.
		action.setEnabled(false);
		
		return action;

	}
	
	/**
	 * Method which is overriden to open file if required and to display a dialog if
	 * error has occurred during loading.
	 * 
	 */
	@Override
	protected JDialog getParentWindow(Component parent) {
		
		// The file is loaded only when no window exists; while a window is open this returns null,
		// so the menu action shows nothing new.
		if (popupWindow == null) {
			/*
			 * Load the POS file while the window is not created yet
			 */
			FILE_LOADING_RESULT result = loadPosObject();
			
			if (result == FILE_LOADING_RESULT.OK) {
				return super.getParentWindow(null);
			} else {

				// error occurs : display a message if error is defined.
				String error = ErrorManager.getLastErrorFromServer(false);

				if (error != null) {
					ErrorManager.displayError(new FloatingWindowMessage("Opening POS file", error));
				}
				
			}
			
		}
		
		return null;
	}
	
	@Override
	protected Icons getIcon() {
		return Icons.xm_st_pos;
	}
	
	@Override
	protected String getTitle() {
		String windowTitle = "Stage Pos ";
		String fileName = posObjectModel.getFileName();
		
		// With no file name the title stays "Stage Pos " with a trailing space.
		if (fileName != null) {
			windowTitle += "[" + fileName + "]";
		}
		
		return windowTitle;
	}

	public AbstractMenuAction getUsingPosAction(String name) {
		AbstractMenuAction actionPos = new AbstractMenuAction(name,  
												new RemoteMenuActionFilter(false),
												new ReadOnlyMenuActionFilter(false)) {
												@Override
												public void menuActionPerformed(ActionEvent ae) {
												JDialog popup = UsingPosView.this.getParentWindow(null);
												// A null result means a failed load or an already
												// open window.
												if (popup != null) {
													popup.setVisible(true);
												}
												
											}
		};

		return actionPos;
	}
	
	
	/**
	 * Loading a POS file.
	 * 
	 * @return result of the file loading
	 */
	private FILE_LOADING_RESULT loadPosObject() {
		
		// Each load replaces the model, and the next window's table is built from the new one.
		posObjectModel = new PosObject(microProbe);
		return posObjectModel.loadObject();
		
	}

	@Override
	public void closeWindow() {
		super.closeWindow();
		
		//clean selected line in the table
		posListTable.clearSelection();
		
		//clean validation group
		validationGroup.reset();
		
		//clear popup window
		popupWindow = null;
		
	}

}
