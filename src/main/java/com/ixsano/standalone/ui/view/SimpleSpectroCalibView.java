/*
 * Window for running a simple spectrometer calibration. The user picks one spectrometer or "all"
 * and presses Calibrate, which passes a spectrometer number to SimpleSpectroCalibModel. The
 * model's progress property is copied as text into a read-only text area, which is reset to an
 * instruction message each time the window opens.
 */
package com.ixsano.standalone.ui.view;

import com.ixsano.standalone.ui.AbstractBeanUIWindow;
import com.ixsano.standalone.ui.bindings.PropertyEvent;
import com.ixsano.standalone.ui.bindings.PropertyListener;
import com.ixsano.standalone.ui.conf.Config;
import com.ixsano.standalone.ui.model.spectro.SimpleSpectroCalibModel;
import com.ixsano.standalone.ui.model.spectro.SpectroMeterName;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;

public class SimpleSpectroCalibView extends AbstractBeanUIWindow {

	/**
	 * Created in the constructor so the progress listener can write to it before the container
	 * exists.
	 */
	private final JTextArea textArea;

	private final SimpleSpectroCalibModel model = new SimpleSpectroCalibModel();

	/**
	 * Stays null when only one spectrometer is configured; the calibrate action relies on that to
	 * pick spectrometer 1.
	 */
	private JComboBox spectroCombo;

	public SimpleSpectroCalibView() {
		textArea = new JTextArea();
		// The progress value is cast to String and replaces the whole text.
		model.addPropertyListener(SimpleSpectroCalibModel.progressProperty, new PropertyListener<SimpleSpectroCalibModel>() {

			public void propertyChanged(PropertyEvent<SimpleSpectroCalibModel> event) {
				textArea.setText((String) event.getValue());
			}

		});
	}

	@Override
	protected Container createContainer() {
		final JPanel panel = new JPanel(new BorderLayout());
		panel.add(createOptionsContainer(), BorderLayout.PAGE_START);
		panel.add(createDialogContainer(), BorderLayout.CENTER);
		return panel;
	}

	public Container createOptionsContainer() {
		final JPanel optionsPanel = new JPanel();
		optionsPanel.setOpaque(false);
		final JLabel spectrometerLabel = new JLabel("Spectrometer");
		optionsPanel.add(spectrometerLabel);
		// several spectrometers: spectrometer list
		final int numberOfSpectrometers = Config.getConfig().getSpectroMeterCount();
		if (numberOfSpectrometers > 1) {
			// With N spectrometers the combo holds N named entries plus a final "all" entry at
			// index N.
			SpectroMeterName[] spectroLabel = new SpectroMeterName[numberOfSpectrometers + 1];
			for (int i = 0; i < numberOfSpectrometers; i++) {
				spectroLabel[i] = new SpectroMeterName(i);
			}
			spectroLabel[numberOfSpectrometers] = new SpectroMeterName("all", numberOfSpectrometers);
			spectroCombo = new JComboBox(spectroLabel);

			optionsPanel.add(spectroCombo);
		} else {
			// no spectrometer list (only one spectrometer)
			optionsPanel.add(new JLabel(new SpectroMeterName(0).getName()));
		}

		final JButton goButton = new JButton(createCalibrateAction("Calibrate"));
		optionsPanel.add(goButton);
		return optionsPanel;
	}

	public Container createDialogContainer() {
		final JPanel panel = new JPanel();
		textArea.setEditable(false);
		// The text area takes the parent window's width minus 20 and its full height, so the
		// parent window must be available when this container is built.
		final Dimension parentSize = getParentWindow(null).getSize();
		final Dimension size = new Dimension(parentSize.width - 20, parentSize.height);
		textArea.setPreferredSize(size);
		panel.add(textArea);
		return panel;
	}

	@Override
	protected String getTitle() {
		return "Simple Spectro Calibration";
	}

	/**
	 * Resets the text on each opening, which replaces any progress left from a previous run.
	 */
	@Override
	public void beforeOpening() {
		super.beforeOpening();
		textArea.setText("Waiting for user input.\nChoose the spectrometer you want to calibrate from the list above.");
	}

	/**
	 * Creates the calibrate action
	 * 
	 * @param name
	 *            the action name
	 * @return the spectro calib action related to the spectroMeter
	 */
	private Action createCalibrateAction(String name) {
		AbstractAction action = new AbstractAction(name) {
			@Override
			public void actionPerformed(ActionEvent ae) {
				// single spectrometer: no list, calibrate the only one
				if (spectroCombo == null) {
					model.calibrate(1);
					return;
				}
				int selectedIndex = spectroCombo.getSelectedIndex();
				// The last entry means all and maps to 0. Otherwise the 0-based selection becomes
				// a 1-based number; for example, index 2 calibrates spectrometer 3.
				if (selectedIndex == spectroCombo.getItemCount() - 1) {
					model.calibrate(0);
				} else {
					model.calibrate(selectedIndex + 1);
				}
			}
		};
		return action;
	}
}
