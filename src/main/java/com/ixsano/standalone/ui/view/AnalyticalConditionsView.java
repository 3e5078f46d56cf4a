/*
 * Builds a window where a probe's accelerating voltage and a chemical element are entered, shows
 * the table of analytical conditions that match them, and runs the commands for a chosen row when
 * Go is pressed. createContainer assembles three panels (options, table, close button), binds the
 * binding group and wraps the result in a validation layer. Typing a voltage or choosing an
 * element both lead to setSearchValues, which pushes the pair into the table model; a table model
 * listener then attaches or detaches the row sorter. The selected element's index is saved to
 * preferences when the window closes and restored before each opening.
 */
package com.ixsano.standalone.ui.view;

import com.ixsano.standalone.locale.BorderTitleText;
import com.ixsano.standalone.locale.LanguageChangeListener;
import com.ixsano.standalone.locale.LanguageHelper;
import com.ixsano.standalone.preferences.PreferencesHelper;
import com.ixsano.standalone.ui.AbstractBeanUIWindow;
import com.ixsano.standalone.ui.WindowHelper;
import com.ixsano.standalone.ui.bindings.BindingBuilder;
import com.ixsano.standalone.ui.bindings.BindingGroup;
import com.ixsano.standalone.ui.bindings.PropertyEvent;
import com.ixsano.standalone.ui.bindings.PropertyListener;
import com.ixsano.standalone.ui.bindings.validators.DoubleWithFormatConverter;
import com.ixsano.standalone.ui.command.CommandHelper;
import com.ixsano.standalone.ui.command.CommandManager;
import com.ixsano.standalone.ui.components.GradientPanel;
import com.ixsano.standalone.ui.conf.Config;
import com.ixsano.standalone.ui.model.AnalyticalConditions;
import com.ixsano.standalone.ui.model.Column;
import com.ixsano.standalone.ui.model.MendeleievElement;
import com.ixsano.standalone.ui.model.MendeleievElements;
import com.ixsano.standalone.ui.model.MicroProbe;
import com.ixsano.standalone.ui.model.anacond.AnalyticalConditionsTableModel;
import com.ixsano.standalone.ui.util.UIDecorator;
import com.ixsano.standalone.ui.validation.ValidationLayer;
import com.ixsano.standalone.ui.visitors.BindingUIVisitor;
import com.ixsano.standalone.ui.visitors.DefaultLookUIVisitor;
import com.ixsano.standalone.ui.visitors.LanguageUIVisitor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.RowFilter;
import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableRowSorter;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * AnalyticalConditionsView is the main view for table query
 */
public class AnalyticalConditionsView extends AbstractBeanUIWindow
{

    /**
     * Receives the starting voltage in createAccVolTextField.
     */
    private final AnalyticalConditions analyticalConditionsModel = new AnalyticalConditions();

    /**
     * Supplies the column whose voltage fills the text field, is bound to it and is compared with
     * the typed text; the same probe is handed to the table model.
     */
    private final MicroProbe microProbe;

    /**
     * The builder in createOptionsPanel registers bindings here. bindAll runs in createContainer.
     * The edited bindings become commands when a change label is clicked, and error bindings drive
     * whether the element combo is enabled.
     */
    private final BindingGroup bindingGroup = new BindingGroup();

    private final JCheckBox showAlphaCheckBox = new JCheckBox();

    private final AnalyticalConditionsTableModel analyticalConditionsTableModel = new AnalyticalConditionsTableModel();

    /**
     * The table is built around the model at field initialisation, so createTablePanel only
     * configures it and the sorter can wrap the same model.
     */
    private final JTable analyticalConditionsTable = new JTable(analyticalConditionsTableModel);

    /**
     * Null until createOptionsPanel runs; setSearchValues, the key listeners and the preference
     * methods read it, so createContainer must have run first.
     */
    private JTextField accVolTextField = null;

    /**
     * Null until createOptionsPanel assigns it; loadPreferences, savePreferences and the
     * error-binding listener all dereference it.
     */
    private JComboBox elementComboBox = null;

    private static final String ELEMENT_PREFERENCE_NAME = "ELEMENT_PREFERENCE";

    /**
     * Static, so one renderer instance is shared by every column header and cell of every instance
     * of this view; getTableRenderer creates it lazily.
     */
    private static DefaultTableCellRenderer tableRenderer = null;

    private static final Log logger = LogFactory.getLog(AnalyticalConditionsView.class);

    /**
     * Create a {@link AnalyticalConditionsView} for the specified probe
     * 
     * @param microProbe the probe to setup the default value of accelerator
     *            voltage
     */
    public AnalyticalConditionsView(final MicroProbe microProbe)
    {
        this.microProbe = microProbe;
        // Handing the probe to the table model at construction means it is available before the
        // first search values arrive.
        this.analyticalConditionsTableModel.setMicroProbe(microProbe);
    }

    /**
     * The panels are built first because they register their bindings through the group's builder.
     * Then bindAll, the validation layer, the error listener and the first decoration follow, in
     * that order. The caller receives the validation layer wrapping mainPanel, not mainPanel
     * itself.
     */
    @Override
    public Container createContainer()
    {
        /** Retrieve default value of accelerating voltage */
        final double currentAccVol = this.microProbe.getColumn().getAccVol();
        final JPanel mainPanel = new JPanel();
        final BorderLayout mainPanelLayout = new BorderLayout();
        mainPanel.setLayout(mainPanelLayout);
        mainPanel.setBackground(Color.WHITE);
        mainPanel.setOpaque(false);
        // Must run before bindAll below, since it adds the voltage binding and assigns the text
        // field and combo fields used by later listeners.
        mainPanel.add(createOptionsPanel(currentAccVol, mainPanel), BorderLayout.PAGE_START);
        mainPanel.add(createTablePanel(), BorderLayout.CENTER);
        mainPanel.add(createButtonsPanel(), BorderLayout.PAGE_END);
        /**
         * Save preference for element field when window closes (it is loaded
         * before each opening)
         */
        getParentWindow(null).addWindowListener(new WindowAdapter()
        {
            @Override
            public void windowClosing(final WindowEvent event)
            {
                // Covers closing through the window frame; closeWindow covers the Close button.
                savePreferences();
            }
        });
        // One localization visitor is reused for the first decoration and for every later language
        // change.
        final LanguageUIVisitor localizationUIVisitor = new LanguageUIVisitor(this);
        LanguageHelper.getInstance().addLocalisationChangeListener(new LanguageChangeListener()
        {
            @Override
            public void onLanguageChanged()
            {
                // Redecoration on a language change leaves out the binding visitor, so bindings
                // are not attached a second time.
                UIDecorator.decorate(mainPanel, DefaultLookUIVisitor.INSTANCE, localizationUIVisitor);
            }
        });
        // Called only after all three panels exist, so every binding created by the builder is
        // included.
        this.bindingGroup.bindAll();
        // The layer reads the group's error state; it is what createContainer returns.
        final ValidationLayer validationLayer = new ValidationLayer(mainPanel, this.bindingGroup);
        this.bindingGroup.addPropertyListener(BindingGroup.ON_ERROR_BINDINGS, new PropertyListener<BindingGroup>()
        {

            // For example, while the voltage binding is in error the element combo stays disabled,
            // and it becomes enabled again once the error list is empty.
            public void propertyChanged(final PropertyEvent<BindingGroup> event)
            {
                /**
                 * Disable if there are binding exceptions otherwise enabled
                 */
                AnalyticalConditionsView.this.elementComboBox.setEnabled(AnalyticalConditionsView.this.bindingGroup.getOnErrorBindings().isEmpty());
            }
        });
        // The first decoration adds the binding visitor on top of the look and localization
        // visitors applied on language changes.
        UIDecorator.decorate(mainPanel, DefaultLookUIVisitor.INSTANCE, new BindingUIVisitor(this.bindingGroup), localizationUIVisitor);
        /**
         * Register this window in preference
         */
        PreferencesHelper.registerThisWindow(getParentWindow(null), "ANALYTICAL_CONDITIONS");
        return validationLayer;
    }

    /**
     * Create the upper search panel
     * 
     * @param currentAccVol the default accelerator voltage
     * @param mainPanel the main panel container
     * @return the options panel
     */
    private JPanel createOptionsPanel(final Double currentAccVol, final JPanel mainPanel)
    {
        // Both the voltage text field and the element combo are bound through this single builder
        // of the view's group.
        final BindingBuilder bindingBuilder = this.bindingGroup.builder();
        final JPanel optionsPanel = new JPanel();
        final JPanel parametersPanel = new JPanel();
        final GroupLayout parametersPanelGroupLayout = new GroupLayout(parametersPanel);
        // Each label carries a dotted name beside its English text; the border title, buttons and
        // panels below follow the same pattern.
        final JLabel accVolLabel = new JLabel("Accelerating Voltage");
        accVolLabel.setName("accvol.label");
        final JLabel showAlphaLabel = new JLabel("Show alpha only");
        showAlphaLabel.setName("showalpha.label");
        final JLabel elementLabel = new JLabel("Element");
        elementLabel.setName("element.label");
        // Assigned before the change labels and the key listener below, which read this field.
        this.accVolTextField = createAccVolTextField(bindingBuilder, currentAccVol);
        /**
         * Label to apply the change
         */
        final JLabel[] changeAccVolLabel = createChangeAccVolLabel(this.accVolTextField, mainPanel);
        /**
         * When updating the accelerator voltage, change the visibility of
         * change label
         */
        this.accVolTextField.addKeyListener(new KeyAdapter()
        {
            // The labels show only when the text parses to a voltage different from the column's.
            // Suppose the column holds 15.0: typing "20" gives 20.0, so all three labels show;
            // "15" gives 15.0, so they hide; an empty field hides them. This listener is
            // registered after the one from createAccVolTextField, so the search runs first on
            // each key.
            @Override
            public void keyReleased(final KeyEvent event)
            {
                // a text that is no number changes nothing: the labels hide
                double typedAccVol = AnalyticalConditionsView.this.microProbe.getColumn().getAccVol();
                try
                {
                    typedAccVol = Double.parseDouble(AnalyticalConditionsView.this.accVolTextField.getText());
                }
                catch (final NumberFormatException e)
                {
                }
                for (final JLabel label : changeAccVolLabel)
                {
                    if (!"".equals(AnalyticalConditionsView.this.accVolTextField.getText()) && typedAccVol != AnalyticalConditionsView.this.microProbe.getColumn().getAccVol())
                    {
                        label.setVisible(true);
                    }
                    else
                    {
                        label.setVisible(false);
                    }
                }
            }
        });
        // Created after the voltage field because it receives it.
        this.elementComboBox = createElementComboBox(bindingBuilder, this.accVolTextField);
        final Border bevelBorder = BorderFactory.createLoweredBevelBorder();
        final TitledBorder titleBorder = BorderFactory.createTitledBorder(bevelBorder, "Search criterias");
        // The border itself draws the title; the named, invisible BorderTitleText sits in the
        // component tree beside the real components.
        final BorderTitleText btt = new BorderTitleText(titleBorder);
        parametersPanel.setBorder(titleBorder);
        btt.setVisible(false);
        parametersPanel.add(btt);
        btt.setName("search.criterias.border");
        // The parameters panel is the only child of the options panel, which keeps JPanel's
        // default layout.
        optionsPanel.add(parametersPanel);
        parametersPanelGroupLayout.setAutoCreateGaps(true);
        parametersPanelGroupLayout.setAutoCreateContainerGaps(true);
        // Horizontal layout: a right-aligned column of the three labels, then a left-aligned
        // column of the field, the three change labels, the combo and the checkbox.
        parametersPanelGroupLayout.setHorizontalGroup(parametersPanelGroupLayout.createSequentialGroup().addGroup(parametersPanelGroupLayout.createParallelGroup(GroupLayout.Alignment.TRAILING).addComponent(accVolLabel).addComponent(elementLabel).addComponent(showAlphaLabel)).addGroup(
                parametersPanelGroupLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(this.accVolTextField).addComponent(changeAccVolLabel[0]).addComponent(changeAccVolLabel[1]).addComponent(changeAccVolLabel[2]).addComponent(this.elementComboBox).addComponent(
                        this.showAlphaCheckBox)));
        // Vertical layout: the voltage row, then each change label on its own row, then the
        // element row and the alpha row. GroupLayout honours visibility by default, so hidden
        // change labels take no space.
        parametersPanelGroupLayout.setVerticalGroup(parametersPanelGroupLayout.createSequentialGroup().addGroup(
                parametersPanelGroupLayout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(accVolLabel).addComponent(this.accVolTextField)).addComponent(changeAccVolLabel[0]).addComponent(changeAccVolLabel[1]).addComponent(changeAccVolLabel[2]).addGroup(
                parametersPanelGroupLayout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(elementLabel).addComponent(this.elementComboBox)).addGroup(
                parametersPanelGroupLayout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(showAlphaLabel).addComponent(this.showAlphaCheckBox)));
        parametersPanel.setLayout(parametersPanelGroupLayout);
        return optionsPanel;
    }

    /**
     * Create the table panel
     * 
     * @return the table panel
     */
    public JPanel createTablePanel()
    {
        // Built with a default layout and switched to a GridBagLayout further down, before its
        // components receive their final constraints.
        final JPanel tablePanel = new JPanel();
        /**
         * Only one row can be selected
         */
        this.analyticalConditionsTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        this.analyticalConditionsTable.setCellSelectionEnabled(false);
        this.analyticalConditionsTable.setColumnSelectionAllowed(false);
        this.analyticalConditionsTable.setRowSelectionAllowed(true);
        // Every column header gets the shared centred renderer; the column count comes from the
        // model at this point.
        for (int i = 0; i < this.analyticalConditionsTable.getColumnCount(); i++)
        {
            this.analyticalConditionsTable.getColumnModel().getColumn(i).setHeaderRenderer(getTableRenderer());
        }
        final JScrollPane analyticalConditionsTableScrollPane = new JScrollPane();
        analyticalConditionsTableScrollPane.setViewportView(this.analyticalConditionsTable);
        analyticalConditionsTableScrollPane.setViewportBorder(BorderFactory.createEmptyBorder());
        analyticalConditionsTableScrollPane.getViewport().add(this.analyticalConditionsTable);
        // The scroll pane is added again at the end with grid constraints. Swing removes a
        // component from its parent before re-adding it, so it appears only once.
        tablePanel.add(analyticalConditionsTableScrollPane, BorderLayout.CENTER);
        /**
         * Order rows ascending on columns 3, 2, 1 then 0
         */
        final TableRowSorter<AnalyticalConditionsTableModel> monSorter = new TableRowSorter<AnalyticalConditionsTableModel>(this.analyticalConditionsTableModel);
        final List<RowSorter.SortKey> sortKeys = new ArrayList<RowSorter.SortKey>();
        sortKeys.add(new RowSorter.SortKey(3, SortOrder.ASCENDING));
        sortKeys.add(new RowSorter.SortKey(2, SortOrder.ASCENDING));
        sortKeys.add(new RowSorter.SortKey(1, SortOrder.ASCENDING));
        sortKeys.add(new RowSorter.SortKey(0, SortOrder.ASCENDING));
        // After each model change, a non-empty model gets the sorter attached with the four keys.
        // An empty model, such as a search with no result, has its keys cleared and the sorter
        // detached, leaving the plain table.
        this.analyticalConditionsTableModel.addTableModelListener(new TableModelListener()
        {

            public void tableChanged(final TableModelEvent arg0)
            {
                if (AnalyticalConditionsView.this.analyticalConditionsTableModel.getRowCount() > 0)
                {
                    AnalyticalConditionsView.this.analyticalConditionsTable.setRowSorter(monSorter);
                    // after the table's own handling of the new structure, which clears the sort keys
                    EventQueue.invokeLater(new Runnable()
                    {
                        public void run()
                        {
                            monSorter.setSortKeys(sortKeys);
                        }
                    });
                }
                else
                {
                    // Keys are cleared before the sorter is detached, so a later reattach starts
                    // unsorted until setSortKeys runs.
                    monSorter.setSortKeys(null);
                    AnalyticalConditionsView.this.analyticalConditionsTable.setRowSorter(null);
                }
            }
        });
        /**
         * GO button to launch commands, beside the table
         */
        final JButton buttonGo = new JButton(createGoAction("Go"));
        buttonGo.setName("go.button");
        final GridBagLayout layout = new GridBagLayout();
        tablePanel.setLayout(layout);
        final GridBagConstraints constraints = new GridBagConstraints();
        // The table takes column 0 across two rows, fills both directions, takes all spare space
        // through its weights, and keeps a 10-pixel margin.
        constraints.gridx = 0;
        constraints.gridy = 0;
        constraints.fill = GridBagConstraints.BOTH;
        constraints.anchor = GridBagConstraints.CENTER;
        constraints.gridheight = 2;
        constraints.insets = new Insets(10, 10, 10, 10);
        constraints.weightx = 1;
        constraints.weighty = 1;
        tablePanel.add(analyticalConditionsTableScrollPane, constraints);
        // The Go button sits in column 1, row 0, at its natural size and aligned east; its zero
        // weights leave all spare space to the table.
        constraints.gridx = 1;
        constraints.gridy = 0;
        constraints.gridheight = 1;
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.EAST;
        constraints.insets = new Insets(10, 0, 0, 10);
        constraints.weightx = 0;
        constraints.weighty = 0;
        tablePanel.add(buttonGo, constraints);
        // For a TableRowSorter the entry identifier is the model row index, so the model is asked
        // about its own row, not the sorted view row.
        RowFilter<AnalyticalConditionsTableModel, Integer> showAlphaFilter;
        showAlphaFilter = new RowFilter<AnalyticalConditionsTableModel, Integer>()
        {
            @Override
            public boolean include(final Entry<? extends AnalyticalConditionsTableModel, ? extends Integer> entry)
            {
                final AnalyticalConditionsTableModel tableRowModel = entry.getModel();
                return tableRowModel.isAlpha(entry.getIdentifier());
            }
        };
        // The filter is held by the sorter object, so it survives the model listener detaching and
        // reattaching the sorter after a new search.
        this.showAlphaCheckBox.addItemListener(new ItemListener()
        {

            public void itemStateChanged(final ItemEvent ie)
            {
                final boolean enabled = ie.getStateChange() == ItemEvent.SELECTED;
                if (enabled)
                {
                    monSorter.setRowFilter(showAlphaFilter);
                }
                else
                {
                    monSorter.setRowFilter(null);
                }
            }
        });
        return tablePanel;
    }

    /**
     * Holds only the Close button on a white-to-green gradient, with a 10-pixel bottom inset.
     */
    private JPanel createButtonsPanel()
    {
        final GridBagLayout layout = new GridBagLayout();
        final GridBagConstraints constraints = new GridBagConstraints();
        final JPanel buttonsPanel = new GradientPanel(Color.WHITE, Color.GREEN);
        buttonsPanel.setLayout(layout);
        final JButton buttonClose = new JButton("Close");
        buttonClose.setName("close.button");
        WindowHelper.registerCloseButton(this, buttonClose);
        constraints.insets = new Insets(0, 0, 10, 0);
        buttonsPanel.add(buttonClose, constraints);
        return buttonsPanel;
    }

    /**
     * An empty stored value means nothing is selected. Otherwise the value is parsed as an index;
     * for example, "26" clears any typed filter and selects index 26. A stored "-1" clears the
     * selection.
     */
    private void loadPreferences()
    {
        final String element = PreferencesHelper.getValue(AnalyticalConditionsView.ELEMENT_PREFERENCE_NAME);
        if (!"".equals(element))
        {
            // the index is kept in the whole list, not in the one filtered by typing
            ((ElementsComboBoxModel) this.elementComboBox.getModel()).filterElements(null);
            // Changing the selection fires the combo's item listener, so the search runs again
            // with the current voltage.
            this.elementComboBox.setSelectedIndex(Integer.parseInt(element));
        }
    }

    /** Each opening shows the element kept by the last closing, not at each activation. */
    @Override
    public void beforeOpening()
    {
        loadPreferences();
    }

    /** The Close button and Escape close the window too: keep the element for the next opening. */
    @Override
    public void closeWindow()
    {
        // The element is saved before the base class closes the window.
        savePreferences();
        super.closeWindow();
    }

    private void savePreferences()
    {
        // indexOf gives -1 when the selected item is not in the element list, for instance typed
        // text, and "-1" is then stored.
        PreferencesHelper.saveValue(AnalyticalConditionsView.ELEMENT_PREFERENCE_NAME, Integer.toString(MendeleievElements.getElementList().indexOf(this.elementComboBox.getSelectedItem())));
    }

    /**
     * The action starts disabled and is enabled by the first click that selects a row. On each
     * press it maps the selected view row to a model row, asks the model for that row's commands
     * and hands them all to the command manager.
     */
    private Action createGoAction(final String name)
    {
        /**
         * Creating command for all analytical conditions selected
         */
        final AbstractAction action = new AbstractAction(name) {
            public void actionPerformed(final ActionEvent ae)
            {
                // a new search or the alpha filter may have cleared the selection
                if (AnalyticalConditionsView.this.analyticalConditionsTable.getSelectedRow() < 0)
                {
                    return;
                }
                // Sorting and the alpha filter reorder view rows, so view row 0 may be model row
                // 5; the model must receive its own index.
                final int selectedRow = AnalyticalConditionsView.this.analyticalConditionsTable.convertRowIndexToModel(AnalyticalConditionsView.this.analyticalConditionsTable.getSelectedRow());
                try
                {
                    CommandManager.getCommandManager().applyAllCommands(AnalyticalConditionsView.this.analyticalConditionsTableModel.createCommands(selectedRow));
                }
                catch (final InterruptedException e)
                {
                    // An interruption ends the action after logging; nothing is retried.
                    logger.error("Error while command running: " + e);
                }
            }
        };
        this.analyticalConditionsTable.addMouseListener(new MouseAdapter()
        {
            /**
             * The action is enabled on the first click that selects a row,
             * unless the application is in read-only mode
             */
            private final boolean readOnly = Config.getConfig().isReadOnly();

            @Override
            public void mouseClicked(final MouseEvent event)
            {
                if (this.readOnly == false && AnalyticalConditionsView.this.analyticalConditionsTable.getSelectedRow() > -1)
                {
                    action.setEnabled(true);
                    // The listener removes itself once it has enabled the action, so the action
                    // stays enabled even if the selection is later cleared.
                    AnalyticalConditionsView.this.analyticalConditionsTable.removeMouseListener(this);
                }
            }
        });
        // In read-only mode the mouse listener never enables it, so Go stays disabled.
        action.setEnabled(false);
        return action;
    }

    /**
     * Builds an editable combo whose list narrows as the user types and whose selection triggers a
     * new search.
     */
    private JComboBox createElementComboBox(final BindingBuilder bindingBuilder, final JTextField accVolTextField)
    {
        final JComboBox elementComboBox = new JComboBox();
        final ElementsComboBoxModel elementsComboBoxModel = new ElementsComboBoxModel();
        elementComboBox.setModel(elementsComboBoxModel);
        elementComboBox.setEditable(true);
        elementComboBox.setOpaque(true);
        // Without this, Tab would move focus before the key listener below could see it.
        elementComboBox.getEditor().getEditorComponent().setFocusTraversalKeysEnabled(false);
        /**
         * Setting search value when choosing an element
         */
        elementComboBox.addItemListener(new ItemListener()
        {
            // Both the deselection and the selection events of one change call setSearchValues, so
            // a single choice can run the search twice.
            public void itemStateChanged(final ItemEvent event)
            {
                AnalyticalConditionsView.this.setSearchValues();
            }
        });
        elementComboBox.getEditor().getEditorComponent().addKeyListener(new KeyAdapter()
        {

            @Override
            public void keyReleased(final KeyEvent event)
            {
                final JTextField editorComponent = (JTextField) elementComboBox.getEditor().getEditorComponent();
                // On Tab or Enter, index 1 is picked when the list holds more than one item,
                // otherwise index 0. For example, three filtered items select index 1. A list of
                // one item or fewer is reset to the whole list.
                if (event.getKeyCode() == KeyEvent.VK_TAB || event.getKeyCode() == KeyEvent.VK_ENTER)
                {
                    logger.debug("item count : " + elementComboBox.getItemCount());
                    elementComboBox.setSelectedIndex(elementComboBox.getItemCount() > 1 ? 1 : 0);
                    elementComboBox.hidePopup();
                    if (elementComboBox.getItemCount() <= 1)
                    {
                        elementsComboBoxModel.filterElements(null);
                    }
                }
                else
                {
                    // The text is written back after filtering so the typed letters stay in the
                    // editor; the popup opens only when more than one item remains.
                    String text = editorComponent.getText();
                    elementsComboBoxModel.filterElements(text);
                    editorComponent.setText(text);
                    if (elementsComboBoxModel.getSize() > 1)
                    {
                        elementComboBox.showPopup();
                        elementComboBox.setVisible(true);
                    }
                    else
                    {
                        elementComboBox.hidePopup();
                    }
                }
            }

            // Caps the editor at two characters. A selection of two or more characters is cleared
            // so the typed key replaces it; for example, "Fe" selected plus "C" leaves "C".
            // Otherwise a third character is consumed.
            public void keyTyped(final KeyEvent e)
            {
                JTextField editorComponent = (JTextField) elementComboBox.getEditor().getEditorComponent();
                String text = editorComponent.getText();
                int selectionSize = editorComponent.getSelectionEnd() - editorComponent.getSelectionStart();
                if (selectionSize >= 2)
                {
                    editorComponent.setText(null);
                }
                else if (text.length() >= 2)
                {
                    e.consume();
                }
            }

        });
        return elementComboBox;
    }

    /**
     * Runs only for an index above 0, passing the selected element and the parsed voltage to the
     * model. Then it sets the shared centred renderer on every cell column.
     */
    private void setSearchValues()
    {
        try
        {
            // Any exception is dropped, such as a NumberFormatException from a voltage of "abc" or
            // a ClassCastException when the selection is typed text, and the table keeps its
            // previous content.
            if (this.elementComboBox.getSelectedIndex() > 0)
            {
                this.analyticalConditionsTableModel.setSearchValues((MendeleievElement) this.elementComboBox.getSelectedItem(), Double.valueOf(this.accVolTextField.getText()));
                for (int i = 0; i < this.analyticalConditionsTable.getColumnCount(); i++)
                {
                    this.analyticalConditionsTable.getColumnModel().getColumn(i).setCellRenderer(getTableRenderer());
                }
            }
        }
        catch (final Exception e)
        {
        };
    }

    private JTextField createAccVolTextField(final BindingBuilder bindingBuilder, final Double currentAccVol)
    {
        final JTextField accVolTextField = new JTextField();
        // The starting voltage is copied into the local conditions model before the field is
        // bound.
        this.analyticalConditionsModel.setAccVol(currentAccVol);
        /**
         * Bind the accelerating voltage text field to the probe column
         */
        bindingBuilder.linkTextField(this.microProbe.getColumn(), Column.ACC_VOL, accVolTextField, true).setConverter(new DoubleWithFormatConverter(0));
        // The text is set after the binding is created. A voltage of 15.0 appears as "15.0".
        accVolTextField.setText(currentAccVol.toString());
        // Every key release reruns the search, so the table follows the typed voltage even before
        // it is applied to the column.
        accVolTextField.addKeyListener(new KeyAdapter()
        {
            @Override
            public void keyReleased(final KeyEvent event)
            {
                AnalyticalConditionsView.this.setSearchValues();
            }
        });
        return accVolTextField;
    }

    /**
     * Returns three labels that together read "Change accelerating voltage", and each one reacts
     * to a click the same way.
     */
    private JLabel[] createChangeAccVolLabel(final JTextField accVolTextField, final JPanel mainPanel)
    {
        final JLabel[] labels = new JLabel[] { new JLabel("Change"), new JLabel("accelerating"), new JLabel("voltage") };
        /**
         * Applying the commands of accelerating voltage text field when
         * clicking on the 'change label'
         */
        for (final JLabel changeAccVolLabel : labels)
        {
            changeAccVolLabel.setVisible(false);
            changeAccVolLabel.addMouseListener(new MouseAdapter()
            {
                @Override
                public void mouseClicked(final MouseEvent event)
                {
                    try
                    {
                        // The edited bindings become commands and run. All three labels hide only
                        // on success; after an interruption they stay visible and the error is
                        // logged.
                        CommandManager.getCommandManager().applyAllCommands(CommandHelper.createCommands(AnalyticalConditionsView.this.bindingGroup.getEditedBindings()));
                        for (final JLabel label : labels)
                        {
                            label.setVisible(false);
                        }
                    }
                    catch (final InterruptedException e)
                    {
                        logger.error("Error while command running: " + e);
                    }
                }
            });
            changeAccVolLabel.setForeground(Color.BLUE);
            changeAccVolLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        }
        return labels;
    }

    /**
     * Returns one static instance, created on first use, and resets its alignment to centred on
     * every call.
     */
    private static TableCellRenderer getTableRenderer()
    {
        if (tableRenderer == null)
        {
            tableRenderer = new DefaultTableCellRenderer();
        }
        tableRenderer.setHorizontalAlignment(SwingConstants.CENTER);
        return tableRenderer;
    }

    @Override
    protected String getTitle()
    {
        // In read-only mode the title gains a suffix, and the Go action is never enabled.
        String title = "Analytical Conditions";
        if (Config.getConfig().isReadOnly())
        {
            title += " (Read-only mode)";
        }
        return title;
    }

    /**
     * @return 440*365
     */
    @Override
    public Dimension getSize()
    {
        // Fixed at 440 by 365, whatever the contents.
        return new Dimension(440, 365);
    }

}
