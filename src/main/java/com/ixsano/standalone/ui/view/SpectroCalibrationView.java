/*
 * Builds a Swing window for calibrating spectrometers. It has an options panel with one crystal
 * combo per spectrometer, plus a spectrometer selector when there is more than one. Below that are
 * a results table backed by SpectroCalibResultModel and a bar with a Calibrate button and a move
 * button. The selector decides which crystal combos are enabled, and Calibrate passes each enabled
 * combo's spectrometer and crystal to the result model before calibrating. Clicking a table row
 * with a result rebuilds the move button's action so that it runs that row's command through
 * CommandManager.
 */
package com.ixsano.standalone.ui.view;

import com.ixsano.standalone.ui.AbstractBeanUIWindow;
import com.ixsano.standalone.ui.UIWindow;
import com.ixsano.standalone.ui.bindings.Property;
import com.ixsano.standalone.ui.command.CommandManager;
import com.ixsano.standalone.ui.components.GradientPanel;
import com.ixsano.standalone.ui.conf.Config;
import com.ixsano.standalone.ui.model.MicroProbe;
import com.ixsano.standalone.ui.model.crystal.Crystal;
import com.ixsano.standalone.ui.model.spectro.SpectroCalibResultModel;
import com.ixsano.standalone.ui.model.spectro.SpectroMeter;
import com.ixsano.standalone.ui.model.spectro.SpectroMeterName;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SpectroCalibrationView extends AbstractBeanUIWindow implements UIWindow {
	
    /**
     * Shared by the results table and the calibrate action; its old data is removed at the start
     * of every calibration.
     */
    private final SpectroCalibResultModel resultTableModel = new SpectroCalibResultModel();
	public static Property<CountingView> ON_ALL_SPECTROS = Property.create(CountingView.class, "onAllSpectros");
    
	private final MicroProbe microProbe; 
	
    /**
     * One combo per spectrometer, indexed by SpectroMeter.getIndex(). It is sized from the
     * configured count, so each spectrometer index must be below that count.
     */
    private JComboBox[] crystalCombos;
	/**
	 * Static, so every instance shares one header renderer; it is created lazily by
	 * getTableRenderer.
	 */
	private static DefaultTableCellRenderer tableRenderer = null;
	
	/**
	 * Disabled when the container is built; its label and action are replaced each time a row
	 * holding a result is clicked.
	 */
	private final JButton moveButton;
	/**
	 * Label pieces joined with the spectrometer and position, e.g. "Set " + spectro + " to
	 * calibrated position " + position.
	 */
	private static final String MOVE_BUTTON_MSG_START = "Set ";
	private static final String MOVE_BUTTON_MSG_END =  " to calibrated position ";
	
	private final Log logger = LogFactory.getLog(SpectroCalibResultModel.class);
	
	/**
	 * Only stores the probe; the components are built later in createContainer.
	 */
	public SpectroCalibrationView(MicroProbe microProbe) {
		this.microProbe = microProbe;
		moveButton = new JButton("Set spectro to calibrated position");
	}
	
	@Override
	protected Container createContainer() {
		JPanel resultPanel = createResultPanel();
		
        JPanel actionPanel = new GradientPanel(Color.WHITE, Color.GREEN);
        
        actionPanel.setOpaque(false);
        JButton goButton = new JButton(createCalibrateAction("Calibrate"));
        actionPanel.add(goButton);
        actionPanel.add(moveButton);
        // Stays disabled until a row with a calibration result is selected.
        moveButton.setEnabled(false);
        
        JPanel mainPanel = new JPanel(new BorderLayout());
        mainPanel.setBackground(Color.WHITE);
        mainPanel.setOpaque(false);
        
        mainPanel.add(createOptionsPanel(), BorderLayout.PAGE_START);
        mainPanel.add(resultPanel, BorderLayout.CENTER);
        mainPanel.add(actionPanel, BorderLayout.PAGE_END);
        
        
        return mainPanel;
	}

	private JPanel createOptionsPanel() {
        JPanel optionsPanel = new JPanel();
        optionsPanel.setOpaque(false);
        final GridBagLayout layout = new GridBagLayout();
        final GridBagConstraints constraints = new GridBagConstraints();
        optionsPanel.setLayout(layout);
        
        final Config config = Config.getConfig();
        
        final JLabel spectrometerLabel = new JLabel("Spectrometer");
        spectrometerLabel.setName("spectrometer.label");
        constraints.gridx = 0;
        constraints.gridy = 0;
        constraints.weightx = config.getSpectroMeterCount();
        constraints.weighty = 1.0;
        constraints.fill = GridBagConstraints.BOTH;
        optionsPanel.add(spectrometerLabel,constraints);
        
        constraints.gridx = 1;
        int numberOfSpectrometers = Config.getConfig().getSpectroMeterCount();
        
        crystalCombos = new JComboBox[config.getSpectroMeterCount()];
        List<SpectroMeter> spectroList = microProbe.getSpectrometerList();
        for (SpectroMeter spectro : spectroList) {
        	int index = spectro.getIndex();
        	crystalCombos[index] = new JComboBox(new CrystalComboModel(spectro));
            CrystalWrapper[] crystals = getAvailableCrystals(spectro);
            
            for (CrystalWrapper crystal : crystals) {
                crystalCombos[index].addItem(crystal);
                // Preselects the crystal the spectrometer currently holds, comparing unwrapped
                // Crystal objects with equals.
                if( spectro.getCrystal().equals(crystal.getCrystal()) ) {
                	crystalCombos[index].setSelectedItem(crystal);	
                }
            }
            constraints.gridx = index;
            optionsPanel.add(crystalCombos[index], constraints);
        }
        
        // create "-All-" spectro combo if there are > 1 spectrometers
        if( numberOfSpectrometers > 1 ){
        	// Has one slot more than there are spectrometers; the last slot is the "all" entry.
        	// With 3 spectrometers, entries 0 to 2 name each one and entry 3 means all, which is
        	// the value enableCrystalCombos checks for.
        	final SpectroMeterName[] spectroLabel = new SpectroMeterName[numberOfSpectrometers+1];
        	for (int i = 0; i < numberOfSpectrometers; i++) {
        		spectroLabel[i] = new SpectroMeterName(i);
        	}
        	spectroLabel[numberOfSpectrometers] = new SpectroMeterName("all", numberOfSpectrometers); 
        	final JComboBox spectroCombo = new JComboBox(spectroLabel);
        	
        	optionsPanel.add(spectroCombo, constraints);
     	// add action on the spectro combo
        	final AbstractAction spectroComboAction = new AbstractAction() {
				public void actionPerformed(ActionEvent ae) {
					enableCrystalCombos(spectroCombo.getSelectedIndex(), numberOfSpectrometers);
				}
			};
			
			spectroCombo.setAction(spectroComboAction);
			// Starts on "all". The explicit call makes the enabled state match this selection
			// whether or not the selection change fires the action.
			spectroCombo.setSelectedIndex(numberOfSpectrometers);
			enableCrystalCombos(spectroCombo.getSelectedIndex(), numberOfSpectrometers);
        } else {
        	final JLabel spectroLabel = new JLabel(new SpectroMeterName(0).getName());
            spectroLabel.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));
            optionsPanel.add(spectroLabel, constraints);
            // With a count of 1, index 0 differs from 1, so enableCrystalCombos disables every
            // combo and then re-enables combo 0.
            enableCrystalCombos(0, numberOfSpectrometers);
        }
        // Swing removes a component from its container before adding it again, so these adds move
        // the crystal combos from row 0 into row 1.
        constraints.gridy = 1;
        constraints.weightx = 0.0;
        constraints.fill = GridBagConstraints.NONE;
        // add all crystal combos
        for (SpectroMeter spectro : spectroList) {
        	int index = spectro.getIndex();
        	constraints.gridx = index;
        	optionsPanel.add(crystalCombos[index], constraints);
        }
        
		return optionsPanel;
	}
	
	private JPanel createResultPanel() {
		JPanel resultPanel = new JPanel();
		// Every column header uses the shared, centred renderer.
		final JTable table = new JTable(resultTableModel);
		for( int i = 0; i < table.getColumnCount(); ++i) {
			table.getColumnModel().getColumn(i).setHeaderRenderer(getTableRenderer());
		}
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		table.setCellSelectionEnabled(false);
		table.setColumnSelectionAllowed(false);
		table.setRowSelectionAllowed(true);
		
        JScrollPane resultTableScrollPane = new JScrollPane();
        resultTableScrollPane.setViewportView(table);
        resultTableScrollPane.setViewportBorder(BorderFactory.createEmptyBorder());
        resultTableScrollPane.getViewport().add(table);
        resultPanel.add(resultTableScrollPane, BorderLayout.CENTER);
        
        table.addMouseListener(new MouseAdapter(){
        	public void mouseClicked(MouseEvent event) {
                // The move button is only considered once a row is actually selected.
                if ( table.getSelectedRowCount() > 0 ) {
                    enableMoveButton(table);
                }
            }
        });
        return resultPanel;
	}
	
	private Action createCalibrateAction(String name) {
		AbstractAction action = new AbstractAction(name) {
			public void actionPerformed(ActionEvent ae) {
				// Disabled first because the old results are about to be removed, and the button's
				// action still points at a row of that data.
				moveButton.setEnabled(false);
				resultTableModel.removeOldCalibrationDatas();
				for (JComboBox combo : crystalCombos) {
					// Only enabled combos are calibrated, so the selector picks either one
					// spectrometer or all of them.
					if( combo.isEnabled()) {
						resultTableModel.addSpectroToCalibrate(((CrystalComboModel)combo.getModel()).getSpectro(), ((CrystalWrapper)combo.getSelectedItem()).getCrystal());
					}
				}
				resultTableModel.calibrate();
			}
		};
		return action;
	}

	@Override
	protected String getTitle() {
		return "Spectrometer Calibration";
	}
	
	private void enableCrystalCombos(int selectedIndex, int numberOfSpectrometers) {
		// An index equal to the spectrometer count is the trailing "all" entry of the selector.
		if( selectedIndex == numberOfSpectrometers ) { // "-All-" selected
			for (int i = 0; i < crystalCombos.length; i++) {
				crystalCombos[i].setEnabled(true);
			}
		} else {
			// disable all crystal combos except the selected spectro's one
			for (int i = 0; i < crystalCombos.length; i++) {
				crystalCombos[i].setEnabled(false);
			}
			// selectedIndex must be a valid combo index here; every other combo stays disabled.
			crystalCombos[selectedIndex].setEnabled(true);
		}

	}
	/**
	 * Wraps each configured crystal for display in a combo, keeping the configuration's order and
	 * length.
	 */
	private CrystalWrapper[] getAvailableCrystals(SpectroMeter spectro) {
    	Crystal[] crystals = Config.getConfig().getAvailableCrystals(spectro);
    	CrystalWrapper[] crystalsToDisplay = new CrystalWrapper[crystals.length];
    	int i = 0;

    	for (Crystal crystal : crystals) {
    		crystalsToDisplay[i++] = new CrystalWrapper(crystal);
    	}
    	return crystalsToDisplay;
	}
	
	/**
	 * Alignment is set again on every call, but it is the same shared instance each time, so every
	 * header ends up centred.
	 */
	private static TableCellRenderer getTableRenderer() {
		if( tableRenderer == null ) {
			tableRenderer = new DefaultTableCellRenderer();
		}
		tableRenderer.setHorizontalAlignment(DefaultTableCellRenderer.CENTER);
		return tableRenderer;
	}
	
	private void enableMoveButton(JTable table) {
		final int selectedRow = table.getSelectedRow();
		// no calibrated position to set yet, or the calibration failed
		if (table.getValueAt(selectedRow,0) == null || "".equals(table.getValueAt(selectedRow,2))) {
			moveButton.setEnabled(false);
			return;
		}
		// Column 0 holds the spectrometer and column 1 the calibrated position as a string.
		final SpectroMeter spectro = (SpectroMeter) table.getValueAt(selectedRow,0);
		final String calibPos = (String) table.getValueAt(selectedRow,1);
		// For example, "Set " + spectro + " to calibrated position " + "1234" gives the button its
		// full label.
		final String buttonText = MOVE_BUTTON_MSG_START+spectro+MOVE_BUTTON_MSG_END+calibPos;
		moveButton.setEnabled(true);
		// A new action replaces the old one on each click. setAction also takes the button's text
		// and enabled state from it.
		moveButton.setAction(new AbstractAction(buttonText) {

			private static final long serialVersionUID = -6686571492177807457L;

				public void actionPerformed(ActionEvent ev) {
					try {
						// The row index is captured when the row is clicked; the command for that
						// row is built only when the button is pressed.
						CommandManager.getCommandManager().applyOneCommand(resultTableModel.createCommand(selectedRow));
					} catch (InterruptedException e) {
						// An interruption while the command runs is only logged; the button stays
						// enabled.
						logger.error("Error while command running: "+e);
					}
				}
				
			});
	}
	
}
