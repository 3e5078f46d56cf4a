/*
 * Shows the stage coordinates and spectrometer configurations read from a standard file for the
 * current microprobe, in two tables that each have a GO button. The stage GO button sends stage
 * move commands. The spectrometer GO button changes a crystal and then moves a spectrometer. The
 * menu action from getUsingStdAction calls getParentWindow, which loads a fresh StdObject before
 * handing off to the base class; the table builders dereference stdObjectModel, so they depend on
 * that load having run first. Each GO action is enabled from its own validation group, and rows
 * the model reports as invalid are drawn in red. closeWindow clears popupWindow, the selections
 * and the validation state, so the next use of the menu loads the file again.
 */
package com.ixsano.standalone.ui.view;

import com.ixsano.standalone.ui.AbstractBeanUIWindow;
import com.ixsano.standalone.ui.WindowHelper;
import com.ixsano.standalone.ui.bindings.PropertyEvent;
import com.ixsano.standalone.ui.bindings.PropertyListener;
import com.ixsano.standalone.ui.command.Command;
import com.ixsano.standalone.ui.command.CommandHelper;
import com.ixsano.standalone.ui.command.CommandManager;
import com.ixsano.standalone.ui.components.GradientPanel;
import com.ixsano.standalone.ui.components.UnselectableJTable;
import com.ixsano.standalone.ui.conf.Config;
import com.ixsano.standalone.ui.floating.FloatingWindowMessage;
import com.ixsano.standalone.ui.model.MicroProbe;
import com.ixsano.standalone.ui.model.crystal.Crystals;
import com.ixsano.standalone.ui.model.pos.FileObject;
import com.ixsano.standalone.ui.model.pos.StdObject;
import com.ixsano.standalone.ui.model.spectro.SpectroMeter;
import com.ixsano.standalone.ui.model.spectro.SpectroMeterPosition;
import com.ixsano.standalone.ui.resources.Icons;
import com.ixsano.standalone.ui.util.ErrorManager;
import com.ixsano.standalone.ui.util.menu.AbstractMenuAction;
import com.ixsano.standalone.ui.util.menu.ReadOnlyMenuActionFilter;
import com.ixsano.standalone.ui.util.menu.RemoteMenuActionFilter;
import com.ixsano.standalone.ui.validation.GoButtonAgainstSpectroValidator;
import com.ixsano.standalone.ui.validation.GoButtonAgainstStageValidator;
import com.ixsano.standalone.ui.validation.ValidationGroup;
import com.ixsano.standalone.ui.validation.ValidationLayer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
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
import javax.swing.border.BevelBorder;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class UsingStdView extends AbstractBeanUIWindow {
  /** the current microProbe from which STD is used */
  private final MicroProbe microProbe;
  /** the STD object that contains models and file loading logic */
  private StdObject stdObjectModel = null;
  /** the cell renderer to use for invalid positions */
  private final DefaultTableCellRenderer errorRenderer;
  /** Table for stage lines */
  private JTable stagePosListTable;
  /** Table for spectro lines */
  private JTable spectroPosListTable;
  /** the stage ValidationGroup */
  private final ValidationGroup stageValidationGroup= new ValidationGroup();
  /** the spectro ValidationGroup */
  private final ValidationGroup spectroValidationGroup= new ValidationGroup();

  /** Logger */
  private static final Log logger = LogFactory.getLog(UsingStdView.class);

  /**
   * Constructor
   * 
   * @param microProbe
   *          the current microProbe from which STD is used
   */
  public UsingStdView(final MicroProbe microProbe) {
    super();
    this.microProbe = microProbe;
    // A plain renderer with a red foreground is enough to mark an invalid row, because the table
    // overrides return it for every cell of that row.
    errorRenderer = new DefaultTableCellRenderer();
    errorRenderer.setForeground(Color.RED);
  }

  /**
   * create the container
   * 
   * @return the container with all components
   */
  @Override
  public Container createContainer() {
    final JPanel mainPanel = new JPanel();
    final BorderLayout mainPanelLayout = new BorderLayout();
    mainPanel.setLayout(mainPanelLayout);
    mainPanel.setOpaque(true);

    // Empty transparent panel at the top of the border layout that only acts as a spacer above the
    // tables.
    final JPanel insetsPanel = new JPanel();
    insetsPanel.setMinimumSize(new java.awt.Dimension(10, 20));
    insetsPanel.setOpaque(false);
    mainPanel.add(insetsPanel, BorderLayout.PAGE_START);

    mainPanel.add(createTablesPanel(), BorderLayout.CENTER);
    mainPanel.add(createButtonsPanel(), BorderLayout.PAGE_END);

    // The returned container is the validation layer wrapping the main panel with both groups, not
    // the main panel itself.
    final ValidationLayer validationLayer =
                                            new ValidationLayer(mainPanel, null, stageValidationGroup,
                                                                spectroValidationGroup);

    return validationLayer;
  }

  /**
   * Builds the panel with tables
   * 
   * @return the panel with tables
   */
  @SuppressWarnings("synthetic-access")
  private JPanel createTablesPanel() {
    // Left and right padding that separates each GO button from its table in the second grid
    // column.
    final Insets buttonsInsets = new Insets(0, 20, 0, 10);
    final Insets defaultInsets = new Insets(0, 0, 0, 0);
    // Vertical padding used only around the spectrometer table, which leaves a gap below the stage
    // table.
    final Insets tableInsets = new Insets(20, 0, 20, 0);

    final GridBagLayout layout = new GridBagLayout();
    final JPanel tablesPanel = new JPanel();
    tablesPanel.setLayout(layout);
    final GridBagConstraints constraints = new GridBagConstraints();
    // Column 0 holds the tables with weight 1.0 and BOTH fill, so they take all extra space while
    // column 1 keeps the buttons at their preferred size.
    constraints.gridx = 0;
    constraints.gridy = 0;
    constraints.gridwidth = 1;
    constraints.gridheight = 1;
    constraints.weightx = 1.0;
    constraints.weighty = 1.0;
    constraints.fill = GridBagConstraints.BOTH;
    constraints.insets = defaultInsets;
    // The stage table must be created here, before its validator below, because the validator is
    // given the stagePosListTable field that createStageTable assigns.
    tablesPanel.add(createStageTable(), constraints);

    constraints.gridx = 1;
    constraints.gridwidth = GridBagConstraints.REMAINDER;
    constraints.gridheight = GridBagConstraints.REMAINDER;
    constraints.weightx = 0;
    constraints.weighty = 0;
    constraints.fill = GridBagConstraints.NONE;
    constraints.anchor = GridBagConstraints.BASELINE_TRAILING;
    constraints.insets = buttonsInsets;
    // createGoStageAction registers its enablement listener on stageValidationGroup, and the
    // validator is added to that same group right after.
    final JButton goStage = new JButton(createGoStageAction("GO"));
    goStage.setBackground(Color.BLUE);
    final GoButtonAgainstStageValidator goStageValidator =
                                                           new GoButtonAgainstStageValidator(stagePosListTable,
                                                                                             goStage);
    stageValidationGroup.addComponentToValidate(goStageValidator);
    tablesPanel.add(goStage, constraints);

    constraints.gridx = 0;
    constraints.gridy = 1;
    constraints.gridwidth = 1;
    constraints.gridheight = 1;
    constraints.weightx = 1.0;
    constraints.weighty = 1.0;
    constraints.fill = GridBagConstraints.BOTH;
    constraints.insets = tableInsets;
    // Built before the spectrometer validator for the same reason as the stage table:
    // createSpectroTable assigns spectroPosListTable, which the validator receives.
    tablesPanel.add(createSpectroTable(), constraints);

    constraints.gridx = 1;
    constraints.gridwidth = GridBagConstraints.REMAINDER;
    constraints.gridheight = GridBagConstraints.REMAINDER;
    constraints.weightx = 0;
    constraints.weighty = 0;
    constraints.fill = GridBagConstraints.NONE;
    constraints.anchor = GridBagConstraints.BASELINE_LEADING;
    constraints.insets = buttonsInsets;
    final JButton goSpectro = new JButton(createGoSpectroAction("GO"));
    goSpectro.setBackground(Color.MAGENTA);
    final GoButtonAgainstSpectroValidator goSpectroValidator =
                                                               new GoButtonAgainstSpectroValidator(spectroPosListTable,
                                                                                                   goSpectro);
    spectroValidationGroup.addComponentToValidate(goSpectroValidator);
    tablesPanel.add(goSpectro, constraints);

    tablesPanel.setOpaque(false);

    return tablesPanel;
  }

  /**
   * Create the table of stage positions
   * 
   * @return the table of stage positions
   */
  private JScrollPane createStageTable() {
    // The anonymous subclass checks validity per row, so every column of an invalid row gets the
    // red renderer.
    stagePosListTable = new UnselectableJTable(stdObjectModel.getStageCoordinatesModel()) {
      /** The serial UID */
      private static final long serialVersionUID = 7824712681426098711L;

      @Override
      @SuppressWarnings("synthetic-access")
      public TableCellRenderer getCellRenderer(final int row, final int column) {
        // The model is looked up again on each render call, so the check follows the
        // stdObjectModel loaded most recently.
        if (!stdObjectModel.getStageCoordinatesModel().isValid(row)) {
          return errorRenderer;
        }
        return super.getCellRenderer(row, column);
      }
    };

    // Only one whole row can be selected, which matches the GO action reading its values from
    // getSelectedRow.
    stagePosListTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    stagePosListTable.setCellSelectionEnabled(false);
    stagePosListTable.setColumnSelectionAllowed(false);
    stagePosListTable.setRowSelectionAllowed(true);
    stagePosListTable.setAutoCreateColumnsFromModel(true);

    final JScrollPane posListTableScrollPane = new javax.swing.JScrollPane();
    posListTableScrollPane.setViewportView(stagePosListTable);
    posListTableScrollPane.setViewportBorder(BorderFactory.createEmptyBorder());
    final TitledBorder border =
                                BorderFactory.createTitledBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED,
                                                                                                 Color.BLUE,
                                                                                                 Color.BLUE),
                                                                 "Stage configuration");
    border.setTitleColor(Color.BLUE);
    posListTableScrollPane.setBorder(border);
    return posListTableScrollPane;
  }

  /**
   * Create the table of spectrometer configurations
   * 
   * @return the table of spectrometer configurations
   */
  private JScrollPane createSpectroTable() {
    // Same invalid-row rendering as the stage table, but driven by the spectrometer configuration
    // model.
    spectroPosListTable = new UnselectableJTable(stdObjectModel.getSpectroConfigModel()) {
      /** The serial UID */
      private static final long serialVersionUID = -2732959106046103200L;

      @Override
      @SuppressWarnings("synthetic-access")
      public TableCellRenderer getCellRenderer(final int row, final int column) {
        if (!stdObjectModel.getSpectroConfigModel().isValid(row)) {
          return errorRenderer;
        }
        return super.getCellRenderer(row, column);
      }
    };
    spectroPosListTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    spectroPosListTable.setCellSelectionEnabled(false);
    spectroPosListTable.setColumnSelectionAllowed(false);
    spectroPosListTable.setRowSelectionAllowed(true);
    final JScrollPane posListTableScrollPane = new JScrollPane();
    posListTableScrollPane.setViewportView(spectroPosListTable);
    posListTableScrollPane.setViewportBorder(BorderFactory.createEmptyBorder());
    final TitledBorder border =
                                BorderFactory.createTitledBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED,
                                                                                                 Color.MAGENTA,
                                                                                                 Color.MAGENTA),
                                                                 "Spectrometer configurations");
    border.setTitleColor(Color.MAGENTA);
    posListTableScrollPane.setBorder(border);
    return posListTableScrollPane;
  }

  /**
   * create the buttons panel
   * 
   * @return the buttons panel
   */
  private JPanel createButtonsPanel() {
    // WindowHelper wires the Close button to this window, so closing it goes through closeWindow
    // and resets the view.
    final JPanel buttonsPanel = new GradientPanel(Color.WHITE, Color.GREEN);
    final JButton buttonClose = new javax.swing.JButton("Close");
    WindowHelper.registerCloseButton(this, buttonClose);
    buttonsPanel.add(buttonClose, BorderLayout.CENTER);
    buttonsPanel.setOpaque(false);
    return buttonsPanel;
  }

  /**
   * Creates the action for the go button of stage table.
   * 
   * @param name
   *          the name of the action.
   * @return the action for the go button of stage table.
   */
  @SuppressWarnings("synthetic-access")
  private Action createGoStageAction(final String name) {
    final AbstractAction action = new AbstractAction(name) {
      @Override
      public void actionPerformed(final ActionEvent ae) {
        // The action is enabled only when a row is selected, so getSelectedRow is expected to be
        // non-negative here.
        final int selectedRow = stagePosListTable.getSelectedRow();
        // Columns 0 to 2 of the stage model are read as the X, Y and Z coordinates, and each cast
        // needs the model to hold Float values there.
        final Float x = (Float) stagePosListTable.getModel().getValueAt(selectedRow, 0);
        final Float y = (Float) stagePosListTable.getModel().getValueAt(selectedRow, 1);
        final Float z = (Float) stagePosListTable.getModel().getValueAt(selectedRow, 2);
        // Run command
        final List<Command> positionCommandList =
                                                  CommandHelper.createMoveStageCommands(microProbe.getStage(), x, y,
                                                                                        z);
        // An interrupted run is only logged; the action does not rethrow it or restore the
        // thread's interrupt flag.
        try {
          CommandManager.getCommandManager().applyAllCommands(positionCommandList);
        } catch (InterruptedException e) {
          logger.error("Error while command running: " + e);
        }
      }
    };
    // Add listener on ValidationGroup to enable Go button
    // depending on the stage validation group
    stageValidationGroup.addPropertyListener(ValidationGroup.ON_ERROR_COMPONENTS,
                                             new PropertyListener<ValidationGroup>() {
                                               @Override
                                               public void propertyChanged(final PropertyEvent<ValidationGroup> event) {
                                                 action.setEnabled(stagePosListTable.getSelectedRowCount() > 0
                                                                               && stageValidationGroup.getOnErrorComponents()
                                                                                                      .isEmpty());
                                               }
                                             });
    // Starts disabled, so GO cannot fire before the validation group reports a state.
    action.setEnabled(false);
    return action;
  }

  /**
   * Creates the action for the go button of spectro table.
   * 
   * @param name
   *          the name of the action.
   * @return the action for the go button of spectro table.
   */
  @SuppressWarnings("synthetic-access")
  private Action createGoSpectroAction(final String name) {
    final AbstractAction action = new AbstractAction(name) {
      @Override
      public void actionPerformed(final ActionEvent ae) {
        // The row values come from the model in column order: crystal name, spectrometer number,
        // then position.
        final int selectedRow = spectroPosListTable.getSelectedRow();
        final String xTalName = (String) spectroPosListTable.getModel().getValueAt(selectedRow, 0);
        // The table shows spectrometer numbers from 1, while lookupSpectro matches getIndex, so 1
        // is subtracted; a row showing 2 selects the spectrometer whose index is 1.
        final Integer spectroNum = ((Integer) spectroPosListTable.getModel().getValueAt(selectedRow, 1)) - 1;
        // The position is stored as an Integer and widened to long for SpectroMeterPosition, so a
        // cell value of 12000 becomes 12000L.
        final Long spectroPosition = ((Integer) spectroPosListTable.getModel().getValueAt(selectedRow, 2)).longValue();

        final List<Command> spectroCommandList = new ArrayList<Command>();
        final SpectroMeter selectedSpectroMeter = lookupSpectro(spectroNum);
        // The crystal change is added before the move, so the list sent to the command manager
        // holds the crystal change first.
        spectroCommandList.add(CommandHelper.createOneXtalChange(selectedSpectroMeter,
                                                                 Crystals.getCrystal(xTalName)));
        spectroCommandList.add(CommandHelper.createOneSpectroMove(selectedSpectroMeter,
                                                                  new SpectroMeterPosition(spectroPosition.longValue(),
                                                                                           Config.getConfig()
                                                                                                 .getSpectroMeterDisplayedUnit())));
        try {
          CommandManager.getCommandManager().applyAllCommands(spectroCommandList);
        } catch (InterruptedException e) {
          logger.error("Error while command running: " + e);
        }
      }

      /**
       * Retrieve the spectrometer corresponding to the spectroNum
       * 
       * @param spectroNum
       *          the spectrometer number
       * @return the corresponding spectrometer
       */
      private SpectroMeter lookupSpectro(final Integer spectroNum) {
        // A linear scan of the microprobe's spectrometer list; it returns the first spectrometer
        // whose index matches, or null when none does.
        final List<SpectroMeter> spectroList = microProbe.getSpectrometerList();
        for (final SpectroMeter spectro : spectroList) {
          if (spectro.getIndex() == spectroNum) {
            return spectro;
          }
        }
        return null;
      }
    };
    // Add listener on ValidationGroup to enable Go button
    // depending on the spectro validation group
    spectroValidationGroup.addPropertyListener(ValidationGroup.ON_ERROR_COMPONENTS,
                                               new PropertyListener<ValidationGroup>() {
                                                 @Override
                                                 public void propertyChanged(final PropertyEvent<ValidationGroup> event) {
                                                   action.setEnabled(spectroPosListTable.getSelectedRowCount() > 0
                                                                               && spectroValidationGroup.getOnErrorComponents()
                                                                                           .isEmpty());
                                                 }
                                               });
    // Starts disabled until the spectrometer validation group reports a state.
    action.setEnabled(false);
    return action;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected JDialog getParentWindow(final Component parent) {
    // A non-null popupWindow means the window is already open, so the method returns null and the
    // menu action does not show it again.
    if (popupWindow == null) {
      // Each opening builds a new StdObject and reloads the file, so the tables reflect the file's
      // contents at open time.
      final FileObject.FILE_LOADING_RESULT result = loadStdObject();
      if (result == FileObject.FILE_LOADING_RESULT.OK) {
        // The parent component is ignored and null is passed to the base class, which is reached
        // only after a successful load, so stdObjectModel is set by then.
        return super.getParentWindow(null);
      }
      // When loading fails, the last server error is fetched and shown in a floating message if
      // there is one, and null is returned so no window opens.
      final String error = ErrorManager.getLastErrorFromServer(false);
      if (error != null) {
        ErrorManager.displayError(new FloatingWindowMessage("Opening STD file", error));
      }
    }
    return null;
  }

  /**
   * Retrieve the action for the using STD menu entry
   * 
   * @param name
   *          the name of the action
   * @return the action for the using STD menu entry
   */
  @SuppressWarnings("synthetic-access")
  public Action getUsingStdAction(final String name) {
    // A menu action built with two filters, each given false, and it opens the window through
    // getParentWindow.
    final AbstractAction action = new AbstractMenuAction(name, new RemoteMenuActionFilter(false),
                                                         new ReadOnlyMenuActionFilter(false)) {
      @Override
      public void menuActionPerformed(final ActionEvent e) {
        final JDialog window = getParentWindow(null);
        // no window when loading failed or the window is already open
        if (window != null) {
          window.setVisible(true);
        }
      }
    };
    return action;
  }

  /**
   * Load the associated object model from the opened file
   * 
   * @return the result of loading
   */
  private FileObject.FILE_LOADING_RESULT loadStdObject() {
    // Replaces any earlier model, so the anonymous table renderers, which read the field on each
    // call, use the new one.
    stdObjectModel = new StdObject(microProbe);
    return stdObjectModel.loadObject();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void closeWindow() {
    super.closeWindow();
    // Clearing popupWindow lets the next getParentWindow call reload the file and open a window
    // again.
    popupWindow = null;
    // Clearing selections and resetting both groups returns the GO actions' inputs to a state with
    // no selected row and no recorded errors.
    stagePosListTable.clearSelection();
    spectroPosListTable.clearSelection();
    stageValidationGroup.reset();
    spectroValidationGroup.reset();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected Icons getIcon() {
    return Icons.xm_sp_std;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String getTitle() {
    // With a loaded file name such as run1.std the title becomes "Standard file [run1.std]"; with
    // a null name only the prefix with its trailing space is kept.
    String windowTitle = "Standard file ";
    final String fileName = stdObjectModel.getFileName();
    if (fileName != null) {
      windowTitle += "[" + fileName + "]";
    }
    return windowTitle;
  }

}
