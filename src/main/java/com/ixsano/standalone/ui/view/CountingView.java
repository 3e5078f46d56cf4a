/*
 * Builds a Swing window that runs counting acquisitions on the microprobe's spectrometers and
 * shows the counters in one of two tables, statistics or peak minus background. The option
 * controls are bound to one CountingOptions instance that is also shared with the three table
 * models, and any validation or binding error disables the GO button. GO disables every model,
 * enables the one for the visible tab, starts a command process and turns the button into Stop.
 * The models later fire a change event whose source is false, and stopInUi then restores the idle
 * UI. The copy button and a system clipboard listener export the selected rows, or the whole
 * current table, as tab-separated text. createContainer must run before tab switching,
 * beforeOpening or copy updates, because it creates the panels, the tables and the buttons they
 * use.
 */
package com.ixsano.standalone.ui.view;

import com.ixsano.standalone.ui.AbstractBeanUIWindow;
import com.ixsano.standalone.ui.bindings.BindingBuilder;
import com.ixsano.standalone.ui.bindings.BindingGroup;
import com.ixsano.standalone.ui.bindings.InvalidInputException;
import com.ixsano.standalone.ui.bindings.Property;
import com.ixsano.standalone.ui.bindings.PropertyEvent;
import com.ixsano.standalone.ui.bindings.PropertyListener;
import com.ixsano.standalone.ui.command.CountingConfigurator;
import com.ixsano.standalone.ui.command.process.SpectroMeterCommandProcesses;
import com.ixsano.standalone.ui.components.GradientPanel;
import com.ixsano.standalone.ui.components.WaitCursor;
import com.ixsano.standalone.ui.conf.Config;
import com.ixsano.standalone.ui.model.CountingOptions;
import com.ixsano.standalone.ui.model.MicroProbe;
import com.ixsano.standalone.ui.model.counters.CountersTableModel;
import com.ixsano.standalone.ui.model.counters.PeakMinusBackgroundCountersTableModel;
import com.ixsano.standalone.ui.model.counters.StatisticsAllCountersTableModel;
import com.ixsano.standalone.ui.model.counters.StatisticsCountersTableModel;
import com.ixsano.standalone.ui.model.spectro.SpectroMeter;
import com.ixsano.standalone.ui.model.spectro.SpectroMeterName;
import com.ixsano.standalone.ui.model.spectro.SpectroMeterPosition;
import com.ixsano.standalone.ui.resources.Icons;
import com.ixsano.standalone.ui.util.TabPanel;
import com.ixsano.standalone.ui.util.UIDecorator;
import com.ixsano.standalone.ui.util.menu.AbstractMenuAction;
import com.ixsano.standalone.ui.util.menu.FaradayCupMenuActionFilter;
import com.ixsano.standalone.ui.validation.AbstractBasicComponentValidator;
import com.ixsano.standalone.ui.validation.CountingSpectroComboValidator;
import com.ixsano.standalone.ui.validation.ValidationGroup;
import com.ixsano.standalone.ui.validation.ValidationLayer;
import com.ixsano.standalone.ui.visitors.BindingUIVisitor;
import com.ixsano.standalone.ui.visitors.DefaultLookUIVisitor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.FlavorEvent;
import java.awt.datatransfer.FlavorListener;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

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
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Window whose content is built by createContainer; the counting-running state and the
 * statistics-table model are published as bean properties.
 */
public class CountingView extends AbstractBeanUIWindow {

	/**
	 * Copy button label used when no rows or all rows of the current table are selected.
	 */
	private static final String COPY_WHOLE_TABLE_STRING = "Copy (whole table)";
	/**
	 * Only the tooltip text; Ctrl-C copying itself goes through the clipboard flavor listener
	 * registered in addClipboardAction.
	 */
	private static final String COPY_BUTTON_TOOLTIP_STRING = "Copy (Ctrl-C)";

	/**
	 * Ordinals must match the order in which createContainer adds the tabs (statistics 0, peak
	 * minus background 1), because setTabComponentIndex maps an index back with
	 * Tab.values()[index].
	 */
	public enum Tab {
		STATISTICS, PEAK_MINUS_BACKGROUND;
	}
	
	/**
	 * Keys of statModelMap: the single-spectrometer and the all-spectrometers statistics models.
	 */
	public enum StatModel {
		ONE_SPECTRO, ALL_SPECTROS;
	}

	/**
	 * Tab for the statistics table; created in createContainer.
	 */
	private JPanel statisticsPanel;

	/**
	 * Tab for the peak minus background table; created in createContainer.
	 */
	private JPanel peakMinusBackgroundPanel;

	/**
	 * Curseur d'attente.
	 */
	private final WaitCursor waitCursor = new WaitCursor();

	/**
	 * Shows goAction while idle and stopAction while counting; its enabled state follows the
	 * validation and binding error sets.
	 */
	private JButton actionButton;

	/**
	 * Enabled only when the current table has rows and no counting is running; its label shows how
	 * many rows will be copied.
	 */
	private JButton copyButton;
	
	/**
	 * The actions are created at field initialisation, so they exist before the buttons that use
	 * them are built in createActionPanel.
	 */
	private final Action copyAction = createCopyAction("Copy");

	private final Action goAction = createGoAction("GO");

	private final Action stopAction = createStopAction("Stop");

	/**
	 * Writing this field directly fires no COUNTING_RUNNING event; setCountingRunning both sets it
	 * and notifies listeners.
	 */
	public boolean countingRunning = false;

	/**
	 * Single options instance read by all three table models, written by the bound controls and
	 * read again when a counting request is built.
	 */
	private final CountingOptions options = new CountingOptions();

	/**
	 * Source of the spectrometer list used to start counting and passed to every table model and
	 * to the popup menu filter.
	 */
	final MicroProbe microprobe;

	/**
	 * Collects every control-to-options link made in createOptionsContainer; bindAll is called
	 * once they are all registered.
	 */
	final BindingGroup bindingGroup = new BindingGroup();

	/**
	 * Holds the two table panels in Tab ordinal order; only one is shown at a time.
	 */
	final TabPanel tabPanel = new TabPanel();

	// CountingView finds its JTables using this map in the clipboard
	final Map<Tab, JTable> tabAndTablesMap = new HashMap<Tab, JTable>();

	// Tab member of the view, the CountingView doesn't know what is
	// its TabPanel visibility
	private Tab currentTab;

	/**
	 * Its item listener enables the background rows and switches to the peak minus background tab
	 * when checked.
	 */
	final JCheckBox checkPkBgButton = new JCheckBox("Substract");

	/**
	 * Model for one spectrometer; installed on the statistics table when a single spectrometer is
	 * chosen.
	 */
	final StatisticsCountersTableModel statisticsCountersTableModel;

	/**
	 * Model for all spectrometers; installed on the statistics table when the last "all" combo
	 * entry is chosen.
	 */
	final StatisticsAllCountersTableModel statisticsAllCountersTableModel;

	/**
	 * Model of the peak minus background table; unlike the statistics models, it is never swapped.
	 */
	final PeakMinusBackgroundCountersTableModel peakMinusBackgroundCountersTableModel;

	/**
	 * Maps each StatModel to its statistics model; filled in the constructor.
	 */
	final EnumMap<StatModel, CountersTableModel> statModelMap = new EnumMap<StatModel, CountersTableModel>(
			StatModel.class);

	/**
	 * Validators for the time field and the spectrometer combo; a non-empty error set disables the
	 * action button.
	 */
	private final ValidationGroup validationGroup = new ValidationGroup();

	/**
	 * Set by the checkbox or by the popup actions, then read by beforeOpening to choose the
	 * checkbox state and the tab.
	 */
	private boolean showPeakMinusBackgroundOptions = false;

	private static final Log logger = LogFactory.getLog(CountingView.class);

	// --- Properties ---
	public static Property<CountingView> ON_ALL_SPECTROS = Property
			.create(CountingView.class, "onAllSpectros");

	/**
	 * Fired by setCountingRunning; each table listens to it to allow or forbid row selection.
	 */
	public static Property<CountingView> COUNTING_RUNNING = Property
			.create(CountingView.class, "countingRunning");

	/**
	 * Creates the three models with the shared options and registers one listener on each, so
	 * whichever model is counting can end the run in the UI.
	 */
	public CountingView(MicroProbe microprobe) {
		super();
		this.microprobe = microprobe;

		// Add ChangeListener to each TableModels to reset the UI when counting stops
		ChangeListener countingRunningListener = new ChangeListener() {
			// The models put the running flag in the event source; false means counting has ended,
			// and the UI goes back to the GO state.
			public void stateChanged(ChangeEvent e) {
				if (!(Boolean) e.getSource()) {
					stopInUi();
				}
			}
		};
		// Registered under ONE_SPECTRO; the combo may later install it on the statistics table.
		statisticsCountersTableModel = new StatisticsCountersTableModel(microprobe,
				options);
		statisticsCountersTableModel.addChangeListener(countingRunningListener);
		statModelMap.put(StatModel.ONE_SPECTRO, statisticsCountersTableModel);

		// Registered under ALL_SPECTROS; the combo selects it by default when there are several
		// spectrometers.
		statisticsAllCountersTableModel = new StatisticsAllCountersTableModel(
				microprobe, options);
		statisticsAllCountersTableModel.addChangeListener(countingRunningListener);
		statModelMap.put(StatModel.ALL_SPECTROS, statisticsAllCountersTableModel);

		// Not put in statModelMap; it is always on the peak minus background table.
		peakMinusBackgroundCountersTableModel = new PeakMinusBackgroundCountersTableModel(
				microprobe, options);
		peakMinusBackgroundCountersTableModel
				.addChangeListener(countingRunningListener);
	}

	/**
	 * Order matters: the tab panels fill tabAndTablesMap first, and the action panel creates
	 * copyButton before the options container, whose default combo selection calls
	 * updateCopyButton. Bindings are made live only after all links exist, and the result is
	 * wrapped in a ValidationLayer over both groups.
	 */
	@Override
	public Container createContainer() {
		statisticsPanel = createStatisticsCountingPanel();
		peakMinusBackgroundPanel = createPeakMinusBackgroundCountingPanel();

		tabPanel.setOpaque(false);
		tabPanel.addTab(statisticsPanel);
		tabPanel.addTab(peakMinusBackgroundPanel);

		JPanel actionPanel = createActionPanel();

		// Update ActionButton when error on fields appears
		validationGroup.addPropertyListener(ValidationGroup.ON_ERROR_COMPONENTS,
				new PropertyListener<ValidationGroup>() {
					@Override
					public void propertyChanged(PropertyEvent<ValidationGroup> event) {
						// The button is enabled only when both the validator errors and the
						// binding errors are empty; both listeners use the same test, so a change
						// in either group recomputes it.
						CountingView.this.actionButton.setEnabled(CountingView.this.validationGroup
								.getOnErrorComponents().isEmpty()
								&& CountingView.this.bindingGroup.getOnErrorBindings()
										.isEmpty());
					}
				});

		bindingGroup.addPropertyListener(BindingGroup.ON_ERROR_BINDINGS,
				new PropertyListener<BindingGroup>() {
					@Override
					public void propertyChanged(PropertyEvent<BindingGroup> event) {
						CountingView.this.actionButton.setEnabled(CountingView.this.validationGroup
								.getOnErrorComponents().isEmpty()
								&& CountingView.this.bindingGroup.getOnErrorBindings()
										.isEmpty());
					}
				});

		// Creation du conteneur principal
		JPanel panel = new JPanel(new BorderLayout());
		panel.setBackground(Color.WHITE);
		panel.setOpaque(false);

		// Ajout des composants au conteneur
		panel.add(createOptionsContainer(), BorderLayout.WEST);
		panel.add(tabPanel, BorderLayout.CENTER);
		panel.add(actionPanel, BorderLayout.SOUTH);

		// Called after createOptionsContainer, so every link it registered is included.
		bindingGroup.bindAll();

		ValidationLayer validationLayer = new ValidationLayer(panel, bindingGroup,
				validationGroup);

		return validationLayer;
	}

	/**
	 * Lays out a GroupLayout with three columns (background checkbox, labels, values) and one
	 * sequential vertical group holding one baseline row per option. Each control is linked to its
	 * CountingOptions property and the editable ones get validators.
	 */
	public Container createOptionsContainer() {

		BindingBuilder bindingBuilder = bindingGroup.builder();

		// ------------------------
		// Construction du panel
		// ------------------------

		JPanel panel = new JPanel();
		panel.setOpaque(false);
		GroupLayout layout = new GroupLayout(panel);
		panel.setLayout(layout);
		layout.setAutoCreateGaps(true);
		layout.setAutoCreateContainerGaps(true);

		// Création des contraintes
		GroupLayout.SequentialGroup vGroup = layout.createSequentialGroup();
		GroupLayout.SequentialGroup hGroup = layout.createSequentialGroup();

		// ----------------------------
		// Checkbox PK BG acquisition
		// ----------------------------

		// Création d'une section unique constituée d'un cb et de son champs.
		GroupLayout.ParallelGroup checkPkBgVerticalGroup = layout
				.createParallelGroup();

		// Gestion du cb
		checkPkBgVerticalGroup.addComponent(checkPkBgButton);

		// Filled by addRowToLayoutGroups with the label and control of each background row (repeat
		// and both offsets, six components in all); they start disabled.
		final ArrayList<Component> enablePkBgList = new ArrayList<Component>();

		checkPkBgButton.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent ie) {
				// Only a SELECTED state enables the rows; DESELECTED disables them again.
				boolean enabled = ie.getStateChange() == ItemEvent.SELECTED;
				for (int i = 0; i < enablePkBgList.size(); i++) {
					enablePkBgList.get(i).setEnabled(enabled);
				}

				// Show the tab if user selected background options
				showPeakMinusBackgroundOptions = enabled;
				// Index 1 is the peak minus background tab and 0 the statistics tab; this also
				// refreshes the copy button.
				setTabComponentIndex(enabled ? 1 : 0);
			}
		});

		// Création des groupes de label et de composant.
		GroupLayout.ParallelGroup labelVerticalGroup = layout.createParallelGroup();
		GroupLayout.ParallelGroup valueVerticalGroup = layout.createParallelGroup();
		// Column groups passed to every row: index 0 collects the labels and index 1 the value
		// controls.
		GroupLayout.ParallelGroup[] lastComponents = {labelVerticalGroup,
				valueVerticalGroup};

		// A count above one gives a combo box; otherwise a plain label naming spectrometer 0 is
		// shown.
		int numberOfSpectrometers = Config.getConfig().getSpectroMeterCount();

		// Dans le cas où il y a plus d'un spectromètre, c'est un combo-box qui est renvoyé.
		if (numberOfSpectrometers > 1) {
			// One entry longer than the count: the last slot is the "all" entry whose index equals
			// the count, so 3 spectrometers give entries 0, 1, 2 and "all" at 3.
			SpectroMeterName[] spectroLabel = new SpectroMeterName[numberOfSpectrometers + 1];

			for (int i = 0; i < numberOfSpectrometers; i++) {
				spectroLabel[i] = new SpectroMeterName(i);
			}
			spectroLabel[numberOfSpectrometers] = new SpectroMeterName("all",
					numberOfSpectrometers);

			final JComboBox spectroCombo = new JComboBox(spectroLabel);

			// Statistics counting has two Models. When all spectros are
			// selected, all-spectros Model is used
			AbstractAction spectroComboAction = new AbstractAction() {
				public void actionPerformed(ActionEvent ae) {
					updateCopyButton();
					// The last entry selects the all-spectrometers model; any other index selects
					// the single-spectrometer model. updateCopyButton runs first, with the table
					// model not yet swapped.
					if (spectroCombo.getSelectedIndex() == numberOfSpectrometers) {
						setOnAllSpectros(statisticsAllCountersTableModel);
					} else {
						setOnAllSpectros(statisticsCountersTableModel);
					}
				};
			};
			// setAction makes the combo run spectroComboAction on each selection change.
			spectroCombo.setAction(spectroComboAction);

			lastComponents = addRowToLayoutGroups(null, "Spectrometer", spectroCombo,
					layout, lastComponents, vGroup, null);
			// The selected entry is stored in CountingOptions.SPECTRO_INDEX, which
			// startStatisticsCounting reads as an index.
			bindingBuilder.linkComboBox(options, CountingOptions.SPECTRO_INDEX,
					spectroCombo, false);

			// The default is the "all" entry; the selection change runs spectroComboAction, which
			// installs the all-spectrometers model on the statistics table.
			spectroCombo.setSelectedIndex(numberOfSpectrometers);

			// Validates the combo together with the background checkbox; its errors join the
			// validation group that gates the action button.
			CountingSpectroComboValidator validator = new CountingSpectroComboValidator(
					spectroCombo, checkPkBgButton);
			validationGroup.addComponentToValidate(validator);

		} else {
			// With a single spectrometer there is no combo, so SPECTRO_INDEX is not linked here.
			lastComponents = addRowToLayoutGroups(null, "Spectrometer", new JLabel(
					new SpectroMeterName(0).getName()), layout, lastComponents, vGroup,
					null);
		}

		// ---
		// TIME
		// ---

		final JTextField timeField = new JTextField("1", 5);
		// Default text "1"; the validator below checks it before the binding error state is
		// combined into the button state.
		lastComponents = addRowToLayoutGroups(null, "Time (s)", timeField, layout,
				lastComponents, vGroup, null);
		bindingBuilder.linkTextField(options, CountingOptions.TIME, timeField, false);

		// ---
		// Validations
		// ---
		validationGroup.addComponentToValidate(new AbstractBasicComponentValidator(
				timeField) {

			@Override
			public void validate() throws InvalidInputException {
				Double value;

				try {
					value = Double.parseDouble(timeField.getText());
				} catch (NumberFormatException e) {
					setErrorMessage("Please enter a number");
					throw new InvalidInputException(getErrorMessage());
				}

				if (value < 0
						// On peut entrer au maximum un délai de temps de 999 secondes
						|| value > 999) {
					setErrorMessage("Please enter a value between 0 and 999 seconds");
					throw new InvalidInputException(getErrorMessage());
				}
				// Clearing the message on success removes any earlier error for this field.
				setErrorMessage(null);
			}
		});

		// ---
		// REPEAT
		// ---
		final JSpinner repeatSpinner = new JSpinner(new SpinnerNumberModel(5, 0, null, 1));
		// The model allows 0 with no upper limit, default 5 and step 1; the NumberEditor is
		// replaced only to left-align its text.
		final JSpinner.NumberEditor editor = new JSpinner.NumberEditor(repeatSpinner);
		repeatSpinner.setEditor(editor);
		editor.getTextField().setHorizontalAlignment(SwingConstants.LEADING);
		lastComponents = addRowToLayoutGroups(null, "Repeat", repeatSpinner, layout,
				lastComponents, vGroup, null);
		bindingBuilder.linkSpinner(options, CountingOptions.REPEAT, repeatSpinner,
				false);

		// Ajout de l'option de background repeat
		final JSpinner bgRepeatSpinner = new JSpinner(new SpinnerNumberModel(5, 0, null, 1));
		final JSpinner.NumberEditor bgRepeatEditor = new JSpinner.NumberEditor(
				bgRepeatSpinner);
		bgRepeatSpinner.setEditor(bgRepeatEditor);
		bgRepeatEditor.getTextField().setHorizontalAlignment(SwingConstants.LEADING);
		// The only row that puts the checkbox in the first column, so the checkbox shares this
		// row's baseline; the list argument makes the row start disabled.
		lastComponents = addRowToLayoutGroups(checkPkBgButton, "Background Repeat",
				bgRepeatSpinner, layout, lastComponents, vGroup, enablePkBgList);
		bindingBuilder.linkSpinner(options, CountingOptions.BG_REPEAT, bgRepeatSpinner,
				false);

		// ---
		// bg deviation1 : Champ texte contenant le décalage appliqué la position du
		// BG pour trouver le pic de fond observé. Le champ doit être désactivé tant
		// que le cb n'est pas sélectionné.
		// ---
		final JTextField bgOffset1 = new JTextField("10", 5);
		// Disabled until the background checkbox is checked because enablePkBgList is passed;
		// default text "10".
		lastComponents = addRowToLayoutGroups(null, "Background Offset 1", bgOffset1,
				layout, lastComponents, vGroup, enablePkBgList);
		bindingBuilder.linkTextField(options, CountingOptions.BG_OFFSET_1, bgOffset1,
				false);

		// ---
		// bg deviation2 : Champ texte contenant le décalage appliqué la position du
		// BG pour trouver le pic de fond observé . Le champ doit être désactivé tant
		// que le cb n'est pas sélectionné.
		// ---
		final JTextField bgOffset2 = new JTextField("20", 5);
		// Same enable rule as the first offset; default text "20".
		lastComponents = addRowToLayoutGroups(null, "Background Offset 2", bgOffset2,
				layout, lastComponents, vGroup, enablePkBgList);
		bindingBuilder.linkTextField(options, CountingOptions.BG_OFFSET_2, bgOffset2,
				false);

		// ------------------------------
		// Construction complete du panel
		// ------------------------------

		hGroup.addGroup(checkPkBgVerticalGroup);
		// Horizontally the three column groups sit side by side; vertically the rows are stacked
		// in the order they were added.
		hGroup.addGroup(labelVerticalGroup);
		hGroup.addGroup(valueVerticalGroup);
		layout.setHorizontalGroup(hGroup);
		layout.setVerticalGroup(vGroup);

		// Applies the default look visitor and a binding visitor built on bindingGroup to the
		// finished panel.
		UIDecorator.decorate(panel, DefaultLookUIVisitor.INSTANCE,
				new BindingUIVisitor(bindingGroup));

		// Bordure du conteneur de la fenetre
		Border bevelBorder = BorderFactory.createLoweredBevelBorder();
		TitledBorder titleBorder = BorderFactory
				.createTitledBorder(bevelBorder, "Counting");

		panel.setBorder(titleBorder);

		return panel;
	}

	/**
	 * Ajout d'une ligne supplementaire dans le groupe. La ligne est composee d'un
	 * label, de la composant associee, d'un ensemble de composants dont on doit
	 * gerer l'activation et de l'option.
	 * 
	 * @param option
	 * @param cText
	 *          Le texte du label
	 * @param comp
	 *          Le composant associe a la ligne
	 * @param layout
	 * @param hGroups
	 * @param vGroup
	 * @param pkBgComponents
	 * @return
	 */
	private GroupLayout.ParallelGroup[] addRowToLayoutGroups(Component option,
			String cText, Component comp, GroupLayout layout,
			GroupLayout.ParallelGroup[] hGroups, GroupLayout.SequentialGroup vGroup,
			ArrayList<Component> pkBgComponents) {

		// Adds the label to the label column and the control to the value column, then adds a
		// baseline row with the optional leading component; GroupLayout needs each component in
		// both a horizontal and a vertical group.
		JLabel cLabel = new JLabel(cText);

		// ParallelGroup.addComponent returns the same group, so these assignments keep the array
		// pointing at the column groups; the same array is returned.
		hGroups[0] = hGroups[0].addComponent(cLabel);
		hGroups[1] = hGroups[1].addComponent(comp);

		GroupLayout.ParallelGroup lineGroup = layout
				.createParallelGroup(GroupLayout.Alignment.BASELINE);

		// Only the background repeat row passes the checkbox; its horizontal position already
		// comes from the checkbox column group.
		if (option != null) {
			 lineGroup = lineGroup.addComponent(option);
		}

		vGroup.addGroup(lineGroup.addComponent(cLabel).addComponent(comp));

		// Tracked components start disabled, and the checkbox item listener toggles them together.
		if (pkBgComponents != null) {
			pkBgComponents.add(cLabel);
			pkBgComponents.add(comp);
			cLabel.setEnabled(false);
			comp.setEnabled(false);
		}

		return hGroups;
	}

	public JPanel createStatisticsCountingPanel() {
		// Registered under STATISTICS before wrapping; getOnAllSpectros, setOnAllSpectros and the
		// copy code find the table through this map.
		JTable statisticsTable = new JTable(statisticsCountersTableModel);
		tabAndTablesMap.put(Tab.STATISTICS, statisticsTable);
		return createContainerAndActionsForJTable(statisticsTable, "Statistics Counting");
	}

	public JPanel createPeakMinusBackgroundCountingPanel() {
		// Registered under PEAK_MINUS_BACKGROUND so that currentTab can find it.
		JTable peakMinusBackgroundTable = new JTable(peakMinusBackgroundCountersTableModel);
		tabAndTablesMap.put(Tab.PEAK_MINUS_BACKGROUND, peakMinusBackgroundTable);
		return createContainerAndActionsForJTable(peakMinusBackgroundTable,
				"Peak-Background Counting");
	}

	/**
	 * Wraps the table in a titled scroll panel and connects its selection handling, the copy
	 * button refresh, row selection locking while counting, and the clipboard listener.
	 */
	private JPanel createContainerAndActionsForJTable(final JTable jTable, String name) {
		JPanel panel = new JPanel();
		panel.setOpaque(false);
		panel.setBorder(BorderFactory.createTitledBorder(name));
		panel.setLayout(new BorderLayout());

		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setViewportBorder(BorderFactory.createEmptyBorder());
		scrollPane.getViewport().add(jTable);

		panel.add(scrollPane, BorderLayout.CENTER);

		// Clear selection on mouse click
		scrollPane.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent arg0) {
				jTable.clearSelection();
			}
		});

		// Clear the selection of JTable on focus lost
		jTable.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent event) {
				// Explain why opposite component is tested :
				// To copy the selection with the button, the selection should be kept
				if (event.getOppositeComponent() != copyButton) {
					jTable.clearSelection();
				}
			}
		});

		// Update the Button Bar Copy button when the selection change
		jTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

			public void valueChanged(ListSelectionEvent event) {
				updateCopyButton();
			}
		});

		// The selection is always possible when no counting is running
		addPropertyListener(COUNTING_RUNNING, new PropertyListener<CountingView>() {

			public void propertyChanged(PropertyEvent<CountingView> event) {
				// Uses the field value at the time of the event, which setCountingRunning has
				// already updated.
				jTable.setRowSelectionAllowed(!countingRunning);
			}
		});

		// Add ClipboardAction
		addClipboardAction(jTable);
		return panel;
	}

	public int getTabComponentIndex() {
		// Position of the shown tab among the tab panel's children, or -1 when none of them is
		// shown.
		return Arrays.asList(tabPanel.getComponents()).indexOf(tabPanel.getTabComponent());
	}

	public void setTabComponentIndex(int index) {
		// The bound is the tab panel's child count, which is 2 after createContainer; before that,
		// every index is rejected.
		if (index < 0 || index >= tabPanel.getComponentCount()) {
			throw new IllegalArgumentException("index " + index + " is not in its bounds");
		}
		tabPanel.showTab(tabPanel.getComponent(index));
		// Relies on the tabs having been added in Tab declaration order.
		currentTab = Tab.values()[index];
		// Need to update copyButton because of change in the JTable component
		updateCopyButton();
	}

	public CountersTableModel getOnAllSpectros() {
		// Returns whichever model is currently installed on the statistics table, either the
		// single-spectrometer or the all-spectrometers one.
		return (CountersTableModel) (tabAndTablesMap.get(Tab.STATISTICS).getModel());
	}

	public void setOnAllSpectros(CountersTableModel model) {
		// The table keeps its settings but gets a new model; the structure event makes it rebuild
		// columns for that model's layout, and listeners to ON_ALL_SPECTROS are notified last.
		tabAndTablesMap.get(Tab.STATISTICS).setModel(model);
		model.fireTableStructureChanged();
		firePropertyChanged(ON_ALL_SPECTROS);
	}

	public Action createStatisticsPopupAction(String name) {
		return createPopupAction(name, false);
	}

	public Action createPeakMinusBackgroundPopupAction(String name) {
		return createPopupAction(name, true);
	}

	/**
	 * Both popup variants only differ in the flag stored before the window is shown; beforeOpening
	 * reads it to set the checkbox and pick the tab.
	 */
	private Action createPopupAction(String name, final boolean showPeakMinusBackgroundOptions) {
		AbstractAction action = new AbstractMenuAction(name,
				new FaradayCupMenuActionFilter(microprobe, true)) {
			public void menuActionPerformed(ActionEvent e) {
				CountingView.this.showPeakMinusBackgroundOptions = showPeakMinusBackgroundOptions;
				getParentWindow(null).setVisible(true);
			}
		};
		return action;
	}

	private void disableAll() {
		// All three models are disabled before a start, and only the model for the visible tab is
		// enabled again.
		statisticsAllCountersTableModel.disable();
		statisticsCountersTableModel.disable();
		peakMinusBackgroundCountersTableModel.disable();
	}

	private Action createGoAction(String name) {

		AbstractAction action = new AbstractAction(name) {

			public void actionPerformed(ActionEvent ae) {
				disableAll();

				// a refused start leaves the button on GO
				if (!(getTabComponentIndex() == 0 ? startStatisticsCounting(ae) : startPeakMinusBackgroundCounting(ae))) {
					return;
				}

				updateCopyButton();

				// Go Action switch to Stop Action
				actionButton.setAction(stopAction);

				// --- Ajout de l'animation pendant l'acquisition ---

				waitCursor.setLocation(copyButton.getX() + copyButton.getWidth() + 10,
						copyButton.getY() - (20 - copyButton.getHeight()) / 2);

				// The cursor has just been placed 10 px right of the copy button and centred for
				// its 20 px height: a 26 px high button gives (20 - 26) / 2 = -3, so the cursor
				// sits 3 px below the button's top.
				waitCursor.startAnimation();
				// Fires COUNTING_RUNNING, which forbids row selection in both tables until
				// stopInUi clears the flag.
				setCountingRunning(true);
			}

			private boolean startStatisticsCounting(ActionEvent ae) {

				// Enables the model currently on the statistics table, so the model chosen through
				// the combo is the one that receives results.
				getOnAllSpectros().enable(options);

				// An index equal to the spectrometer count is the "all" entry: with 2
				// spectrometers, index 2 takes the all-spectrometers branch.
				int index = options.getSpectroIndex().getIndex();

				try {
					if (index < microprobe.getSpectrometerList().size()) {
						SpectroMeter spectro = microprobe.getSpectrometerList()
								.get(index);

						SpectroMeterCommandProcesses.createCountingStatisticsProcess(
								spectro,
								CountingConfigurator
										.buildStatisticsCountingRequestForOneSpectro(options),
								options.getRepeat()).execute();
					} else {
						// L'ensemble des spectromètres est demandé.
						SpectroMeterCommandProcesses.createCountingOnAllSpectrosProcess(
								CountingConfigurator
										.buildStatisticsCountingRequestForAllSpectros(options),
								options.getRepeat()).execute();
					}
				} catch (Exception ex) {
					// Any exception while building or executing the process is logged and reported
					// as a refused start.
					logger.error("An error occured: " + ex);
					return false;
				}
				return true;
			}

			private boolean startPeakMinusBackgroundCounting(ActionEvent ae) {
				// The request uses the chosen spectrometer's current position together with the
				// offsets and repeats from options.
				peakMinusBackgroundCountersTableModel.enable(options);

				int index = options.getSpectroIndex().getIndex();
				try {

					if (index < microprobe.getSpectrometerList().size()) {

						SpectroMeter spectro = microprobe.getSpectrometerList().get(index);

						SpectroMeterPosition spectroPos = spectro.getPosition();
						SpectroMeterCommandProcesses
								.createCountingOnPeakMinusBackgroundProcess(
										spectro,
										CountingConfigurator
												.buildPeakMinusBackgroundCountingRequest(
														spectroPos, options), options.getRepeat())
								.execute();
					}
				} catch (Exception ex) {
					// As with statistics, any exception is logged and makes GO leave the UI idle.
					logger.error("An error occured: " + ex);
					return false;
				}
				return true;
			}

		};

		return action;
	}

	private Action createStopAction(String name) {

		AbstractAction action = new AbstractAction(name) {

			public void actionPerformed(ActionEvent ae) {
				try {
					// Only sends the stop command; the UI returns to GO when a model fires its
					// change event with a false source and stopInUi runs. On failure the error is
					// logged and the button stays on Stop.
					SpectroMeterCommandProcesses.createStopCountingProcess().execute();
				} catch (Exception e) {
					logger.error("An error occured: " + e);
				}
			}
		};

		return action;
	}

	@Override
	protected String getTitle() {
		return "Counters";
	}

	@Override
	protected Icons getIcon() {
		return Icons.xm_count;
	}

	private JPanel createActionPanel() {
		// Holds the action button, the copy button and the wait cursor, in that order.
		JPanel actionPanel = new GradientPanel(Color.WHITE, Color.GREEN);
		actionPanel.setOpaque(false);

		// Action buttons
		actionButton = new JButton(goAction);
		copyButton = new JButton(copyAction);
		copyButton.setToolTipText(COPY_BUTTON_TOOLTIP_STRING);

		// Action panel
		actionPanel.add(actionButton);
		actionPanel.add(copyButton);

		// Copy button should be disabled at the beginning
		copyButton.setEnabled(false);

		// Sablier
		waitCursor.setMinimumSize(new Dimension(20, 20));
		actionPanel.add(waitCursor);

		return actionPanel;
	}

	private Action createCopyAction(String name){
		AbstractAction action = new AbstractAction(name) {
			public void actionPerformed(ActionEvent ae) {
				try {
					// Copies the table of the current tab; an exception from the clipboard or from
					// building the text is only logged.
					Toolkit.getDefaultToolkit().getSystemClipboard()
							.setContents(
									new StringSelection(getDataForClipboard(tabAndTablesMap.get(currentTab))),
									null);
				} catch (Exception e) {
					logger.error("Error while attempting to "
							+ "modify the clipboard's contents : " + e);
				}
			}
		};
		return action;
	}

	private void addClipboardAction(final JTable jTable) {
		Toolkit toolkit = Toolkit.getDefaultToolkit();
		Clipboard clipboard = toolkit.getSystemClipboard();
		// Runs whenever the system clipboard's flavors change, for example after the table's own
		// Ctrl-C copy. Only when this window is focused, this table is the current tab's table and
		// rows are selected, it replaces the clipboard content with copyAction's tab-separated
		// text.
		clipboard.addFlavorListener(new FlavorListener() {

			// Prevent other ParentWindow to react to CTRL-C
			public void flavorsChanged(FlavorEvent event) {
				if (getParentWindow(null).isFocused()) {
					if (tabAndTablesMap.get(currentTab) == jTable
							&& jTable.getSelectedRowCount() > 0) {
						copyAction.actionPerformed(null);
					}
				}
			}

		});
	}

	private String getDataForClipboard(JTable jTable) {
		// Only the focused ParentWindow provides clipboard data
		StringBuffer buffer = new StringBuffer();
		// Returns an empty string when the window is not focused. Otherwise it writes the column
		// names, then the selected rows (or all rows when none are selected), with tabs between
		// cells, platform line endings, and empty text for null cells: two columns A and B and one
		// row (1, null) give "A\tB", then "1\t".
		if (getParentWindow(null).isFocused()) {
			int[] rows = jTable.getSelectedRows();
			if (rows == null || rows.length == 0) {
				rows = new int[jTable.getRowCount()];
				for (int i = 0; i < jTable.getRowCount(); i++) {
					rows[i] = i;
				}
			}
			int columnCount = jTable.getColumnCount();
			for (int columnNumber = 0; columnNumber < columnCount; columnNumber++) {
				buffer.append(jTable.getColumnName(columnNumber));
				if (columnNumber == columnCount - 1) {
					buffer.append(System.getProperty("line.separator"));
				} else {
					buffer.append('\t');
				}
			}
			for (int i = 0; i < rows.length; i++) {
				for (int j = 0; j < columnCount; j++) {
					Object value = jTable.getValueAt(rows[i], j);
					if (value != null) {
						buffer.append(value);
					}
					if (j == columnCount - 1) {
						buffer.append(System.getProperty("line.separator"));
					} else {
						buffer.append('\t');
					}
				}
			}
		}
		return buffer.toString();
	}

	// -----------------
	// --- Overrides ---
	// -----------------

	@Override
	public void beforeOpening() {
		// setSelected runs the item listener only when the state actually changes, so the tab is
		// also set explicitly below.
		checkPkBgButton.setSelected(showPeakMinusBackgroundOptions);
		// The tab showed is depending on the checkbox state
		// The boolean showPeakMinusBackgroundOptions must be updated by the popup action
		setTabComponentIndex(showPeakMinusBackgroundOptions ? Tab.PEAK_MINUS_BACKGROUND.ordinal() : Tab.STATISTICS.ordinal());
	}

	/**
	 * Reverses GO: the running flag is cleared before updateCopyButton, so the copy button can be
	 * enabled again for a table with rows.
	 */
	private void stopInUi() {
		setCountingRunning(false);
		waitCursor.stopAnimation();
		actionButton.setAction(goAction);
		updateCopyButton();
	}

	private void updateCopyButton() {
		// currentTab is null until a tab has been shown; the map then returns null and the button
		// stays disabled. With 10 rows, 3 selected give "Copy (3 rows)", while 0 or 10 selected
		// give the whole-table label.
		JTable currentTable = tabAndTablesMap.get(currentTab);
		// Copy button is disabled if table has no data or if counting is running
		if (currentTable == null || currentTable.getRowCount() == 0 || isCountingRunning()) {
			copyButton.setEnabled(false);
			copyButton.setText("Copy");
		} else {
			// Copy Buttons Text can be copy x row
			copyButton.setEnabled(true); 
			if (0 < currentTable.getSelectedRowCount() && currentTable.getSelectedRowCount() < currentTable.getRowCount()) {
				copyButton.setText("Copy ("
						+ currentTable.getSelectedRowCount() + " rows)");
			} else {
				// "Copy (whole table)" is displayed when no or all rows are selected 
				copyButton.setText(COPY_WHOLE_TABLE_STRING);
			}
		}
	}

	// --- Getters / Setters ---

	public boolean isCountingRunning() {
		return countingRunning;
	}

	public void setCountingRunning(boolean countingRunning) {
		// The field is written before the event, so listeners reading countingRunning see the new
		// value.
		this.countingRunning = countingRunning;
		firePropertyChanged(COUNTING_RUNNING);
	}
}
