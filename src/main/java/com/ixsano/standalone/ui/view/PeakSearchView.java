/*
 * Builds a peak-search window where the user sets options and then starts a peak search through
 * the microprobe service. On microspec EPMA types the first option is a peak-slit checkbox; on
 * other types it is a spectrometer or all of them; a peak width is always offered. The Go action
 * disables the button, shows an animated wait cursor, registers a spectrometer listener and
 * records one pending entry per started spectrometer in notifList. Each PEAK_SEARCH_STOP
 * notification marks its entry done, and once every entry is done the button is re-enabled and the
 * listener removed. Controls are bound to a PeakSearchOptions bean through a BindingGroup, and
 * createContainer must run before Go because it creates the button.
 */
package com.ixsano.standalone.ui.view;

import com.ixsano.standalone.ui.AbstractBeanUIWindow;
import com.ixsano.standalone.ui.bindings.BindingBuilder;
import com.ixsano.standalone.ui.bindings.BindingGroup;
import com.ixsano.standalone.ui.bindings.Property;
import com.ixsano.standalone.ui.components.GradientPanel;
import com.ixsano.standalone.ui.components.WaitCursor;
import com.ixsano.standalone.ui.conf.Config;
import com.ixsano.standalone.ui.histo.XYView;
import com.ixsano.standalone.ui.model.MicroProbe;
import com.ixsano.standalone.ui.model.PeakSearchOptions;
import com.ixsano.standalone.ui.model.spectro.SpectroMeter;
import com.ixsano.standalone.ui.model.spectro.SpectroMeterName;
import com.ixsano.standalone.ui.notification.NotificationManager;
import com.ixsano.standalone.ui.notification.SpectroMeterListener;
import com.ixsano.standalone.ui.resources.Icons;
import com.ixsano.standalone.ui.util.UIDecorator;
import com.ixsano.standalone.ui.util.menu.AbstractMenuAction;
import com.ixsano.standalone.ui.util.menu.FaradayCupMenuActionFilter;
import com.ixsano.standalone.ui.util.menu.ReadOnlyMenuActionFilter;
import com.ixsano.standalone.ui.validation.ValidationLayer;
import com.ixsano.standalone.ui.visitors.BindingUIVisitor;
import com.ixsano.standalone.ui.visitors.DefaultLookUIVisitor;
import com.ixsano.xmas.service.ServiceAccess;
import com.ixsano.xmas.xm_lib.XmasEpmaType_t;

import fr.cantor.commore.util.Out;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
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
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PeakSearchView extends AbstractBeanUIWindow {
	/**
	 * Bean edited by the option controls; the Go action reads the spectrometer index, the width
	 * and the peak-slit flag from it.
	 */
	private final PeakSearchOptions options = new PeakSearchOptions();

	final MicroProbe microprobe;

	/**
	 * Collects every control-to-option binding made in createOptionsContainer; createContainer
	 * binds them all at once and hands the group to the validation layer and the decorator.
	 */
	final BindingGroup bindingGroup = new BindingGroup();

	/**
	 * Histogram display that is made visible whenever a search starts.
	 */
	private final XYView histogramView;

	private static final Log logger = LogFactory.getLog(PeakSearchView.class);

	private JButton actionButton;

	/**
	 * Animated indicator placed beside the Go button while a search runs; it stays hidden until
	 * the first Go.
	 */
	private final WaitCursor waitCursor = new WaitCursor();

	/**
	 * Created during field initialization, before the constructor body; the action reads
	 * histogramView and actionButton only when it is triggered.
	 */
	private Action goAction = createGoAction("Go");

	/**
	 * Completion map keyed by 1-based spectrometer number: false while a search on it is pending,
	 * true once its stop notification has arrived. It is cleared on each Go.
	 */
	private final Map<Integer, Boolean> notifList = new HashMap<Integer, Boolean>();

	/**
	 * Notification listener
	 */
	private final SpectroMeterListener spectroListener = new SpectroMeterListener() {
		// Messages that carry no spectrometer index are only logged and otherwise ignored.
		public void message(Id id, Map<String, String> valueMap) {
			logger.warn("Peak-Search: no spectro, discarded");
		}

		public void message(Id id, int index, Map<String, String> valueMap) {
			// Marks this spectrometer finished, then ANDs every entry. For example, with entries
			// {1:true, 2:false}, ended stays false, so the UI is restored only when the last
			// pending spectrometer reports. Other message ids change nothing.
			boolean ended = true;
			switch (id) {
			case PEAK_SEARCH_STOP: {
				notifList.put(index, true);
				for (Boolean value : notifList.values()) {
					ended &= value;
				}
				if (ended) {
					stopActionInUi();
				}
			}
				break;
			}
		}
	};

	/**
	 * Properties
	 */
	public static Property<PeakSearchView> ON_ALL_SPECTROS = Property.create(PeakSearchView.class, "onAllSpectros");

	public PeakSearchView(MicroProbe microprobe, XYView histogramView) {
		this.microprobe = microprobe;
		this.histogramView = histogramView;
	}

	/**
	 * Places the options above an action bar that holds the Go button and the hidden wait cursor.
	 * It binds the collected bindings only after the options exist, then wraps the panel in a
	 * ValidationLayer driven by the same binding group.
	 */
	@Override
	public Container createContainer() {
		JPanel actionPanel = new GradientPanel(Color.WHITE, Color.GREEN);
		actionPanel.setOpaque(false);
		actionButton = new JButton(goAction);
		actionPanel.add(actionButton);
		actionPanel.add(waitCursor);
		waitCursor.setVisible(false);

		JPanel panel = new JPanel(new BorderLayout());
		panel.setBackground(Color.WHITE);
		panel.setOpaque(false);
		panel.add(createOptionsContainer(), BorderLayout.CENTER);
		panel.add(actionPanel, BorderLayout.SOUTH);

		// Must follow createOptionsContainer, which registers the bindings on bindingGroup.
		bindingGroup.bindAll();

		ValidationLayer validationLayer = new ValidationLayer(panel, bindingGroup);

		return validationLayer;
	}

	/**
	 * Lays out label/value rows with GroupLayout. Each row's label and control go into two column
	 * groups for the horizontal axis, and into one baseline-aligned group appended to the vertical
	 * sequence. Which rows appear depends on the EPMA type reported by the config service; if that
	 * query fails, the error is logged and only the width row is built.
	 */
	public Container createOptionsContainer() {
		final BindingBuilder bindingBuilder = bindingGroup.builder();
		// Parameters panel
		JPanel panel = new JPanel();
		panel.setOpaque(false);
		GroupLayout layout = new GroupLayout(panel);
		panel.setLayout(layout);
		layout.setAutoCreateGaps(true);
		layout.setAutoCreateContainerGaps(true);
		GroupLayout.SequentialGroup vGroup = layout.createSequentialGroup();
		GroupLayout.SequentialGroup hGroup = layout.createSequentialGroup();
		GroupLayout.ParallelGroup labelVerticalGroup = layout.createParallelGroup();
		GroupLayout.ParallelGroup valueVerticalGroup = layout.createParallelGroup();
		// Label and value column groups, passed to and returned by addRowToLayoutGroups for each
		// row.
		GroupLayout.ParallelGroup[] lastComponents = { labelVerticalGroup, valueVerticalGroup };

		// use peak slit (only for the microspec EPMA type)
		try {
			Out<XmasEpmaType_t> outEPMAType = new Out<XmasEpmaType_t>();
			ServiceAccess.getConfig().cmrXmasGetEpmaType(outEPMAType);

			if (outEPMAType.get().equals(XmasEpmaType_t.XM_EPMATYPE_MICROSPEC)) {
				// The checkbox's initial state comes from the library flag; it is stored in
				// options before the checkbox is linked.
				boolean okToPeakSlit = ServiceAccess.getPxmLib().XmasGetOkToPeakSlit() != 0; // 0 = FALSE, other = TRUE
				options.setOkToPeakSlit(okToPeakSlit);
				final JCheckBox peakSlitChkbox = new JCheckBox("");
				lastComponents = addRowToLayoutGroups("Use Peak Slit", peakSlitChkbox, layout, lastComponents, vGroup);
				bindingBuilder.linkCheckBox(options, PeakSearchOptions.OK_TO_PEAK_SLIT, peakSlitChkbox, false);
			} else {
				// peak spectrometry (without PeakSlit)
				// several spectrometers: spectrometer list
				final int numberOfSpectrometers = Config.getConfig().getSpectroMeterCount();
				if (numberOfSpectrometers > 1) {
					// One entry per spectrometer plus a final "all" entry. With 3 spectrometers,
					// indexes 0..2 name spectrometers and index 3 means all.
					SpectroMeterName[] spectroLabel = new SpectroMeterName[numberOfSpectrometers + 1];
					for (int i = 0; i < numberOfSpectrometers; i++) {
						spectroLabel[i] = new SpectroMeterName(i);
					}
					spectroLabel[numberOfSpectrometers] = new SpectroMeterName("all", numberOfSpectrometers);
					final JComboBox spectroCombo = new JComboBox(spectroLabel);
					AbstractAction spectroComboAction = new AbstractAction() {
						@Override
						public void actionPerformed(ActionEvent ae) {
							// Selecting the last entry means all spectrometers.
							if (spectroCombo.getSelectedIndex() == numberOfSpectrometers) {
								setOnAllSpectros(true);
							} else {
								setOnAllSpectros(false);
							}
						}
					};

					spectroCombo.setAction(spectroComboAction);
					lastComponents = addRowToLayoutGroups("Spectrometer", spectroCombo, layout, lastComponents, vGroup);
					bindingBuilder.linkComboBox(options, PeakSearchOptions.SPECTRO_INDEX, spectroCombo, false);
					// Preselects the "all" entry once the combo is linked.
					spectroCombo.setSelectedIndex(numberOfSpectrometers);
				} else {
					// no spectrometer list (only one spectrometer)
					lastComponents = addRowToLayoutGroups("Spectrometer", new JLabel(new SpectroMeterName(0).getName()), layout, lastComponents, vGroup);
				}
			}

		} catch (Exception ex) {
			logger.error("An error occured: " + ex);
		}

		// Peak width (number of channels)
		JSpinner widthSpinner = new JSpinner(new SpinnerNumberModel(5, 0, 7, 1));
		// The width spinner starts at 5 channels and ranges from 0 to 7 in steps of 1; the number
		// editor right-aligns its text.
		JSpinner.NumberEditor widthSpinEditor = new JSpinner.NumberEditor(widthSpinner);
		widthSpinner.setEditor(widthSpinEditor);
		widthSpinEditor.getTextField().setHorizontalAlignment(SwingConstants.TRAILING);
		lastComponents = addRowToLayoutGroups("Width", widthSpinner, layout, lastComponents, vGroup);
		bindingBuilder.linkSpinner(options, PeakSearchOptions.WIDTH, widthSpinner, false);

		// Horizontal axis: the label column followed by the value column. Vertical axis: the row
		// sequence built by addRowToLayoutGroups.
		hGroup.addGroup(labelVerticalGroup);
		hGroup.addGroup(valueVerticalGroup);
		layout.setHorizontalGroup(hGroup);
		layout.setVerticalGroup(vGroup);

		// Decorates the container and its components.
		UIDecorator.decorate(panel, DefaultLookUIVisitor.INSTANCE, new BindingUIVisitor(bindingGroup));

		panel.setBorder(BorderFactory.createEmptyBorder());

		return panel;
	}

	/**
	 * Adds one labelled row. The label and the component join the label and value columns, and a
	 * baseline-aligned pair is appended to vGroup so the row's texts line up. Returns the same
	 * array with its groups updated.
	 */
	private GroupLayout.ParallelGroup[] addRowToLayoutGroups(String labelText, Component component, GroupLayout layout, GroupLayout.ParallelGroup[] hGroups, GroupLayout.SequentialGroup vGroup) {
		JLabel labelComponent = new JLabel(labelText);

		hGroups[0] = hGroups[0].addComponent(labelComponent);
		hGroups[1] = hGroups[1].addComponent(component);

		// Vertical alignment on the logical baseline of the related component
		final GroupLayout.ParallelGroup lineGroup = layout.createParallelGroup(GroupLayout.Alignment.BASELINE);
		vGroup.addGroup(lineGroup.addComponent(labelComponent).addComponent(component));

		return hGroups;
	}

	public boolean isOnAllSpectros() {
		return false;
	}

	public void setOnAllSpectros(boolean isSet) {
		firePropertyChanged(ON_ALL_SPECTROS);
	}

	/**
	 * Creates the popup action for opening the dialog.
	 * 
	 * @return an action for opening the dialog
	 */
	public Action createPeakSearchPopupAction(final String name) {
		// When the menu item fires, the window is shown through getParentWindow.
		AbstractAction action = new AbstractMenuAction(name, new ReadOnlyMenuActionFilter(false), new FaradayCupMenuActionFilter(microprobe, true)) {
			@Override
			public void menuActionPerformed(ActionEvent e) {
				getParentWindow(null).setVisible(true);
			}
		};

		return action;
	}

	private Action createGoAction(String name) {
		AbstractAction action = new AbstractAction(name) {
			@Override
			public void actionPerformed(ActionEvent ae) {
				// show histogram on UI
				histogramView.setHistogramVisible(true);
				// disable go button and start animation
				actionButton.setEnabled(false);
				// The cursor sits 10 pixels right of the button and is centred on it vertically.
				// For example, a button at y=20 with height 30 and a cursor 40 high gives y = 20 -
				// (40-30)/2 = 15.
				waitCursor.setVisible(true);
				// compute location
				waitCursor.setLocation(actionButton.getX() + actionButton.getWidth() + 10, actionButton.getY() - ((waitCursor.getSize().height - actionButton.getHeight()) / 2));
				waitCursor.startAnimation();
				// add listener
				notifList.clear();
				// The listener is registered before any search is started, so stop notifications
				// sent after the start reach it; stopActionInUi removes it again.
				NotificationManager.getNotificationManager().addSpectroMeterListener(spectroListener);

				// Combo index: a value below the spectrometer count selects one spectrometer, and
				// a value equal to it selects all.
				int index = options.getSpectroIndex().getIndex();

				try {
					Out<XmasEpmaType_t> outEPMAType = new Out<XmasEpmaType_t>();
					ServiceAccess.getConfig().cmrXmasGetEpmaType(outEPMAType);

					if (outEPMAType.get().equals(XmasEpmaType_t.XM_EPMATYPE_MICROSPEC)) {
						ServiceAccess.getPxmLib().XmasSetOkToPeakSlit(options.isOkToPeakSlit());
					}

					// The service numbers spectrometers from 1, with 0 meaning all. Index 1 starts
					// spectrometer 2 and marks key 2 pending; the "all" index starts 0 and marks
					// each spectrometer's index+1 pending.
					if (index < microprobe.getSpectrometerList().size()) {
						ServiceAccess.getMicro().XmasStartPeak(index + 1, options.getWidth());
						notifList.put(index + 1, false);
					} else {
						ServiceAccess.getMicro().XmasStartPeak(0, options.getWidth());
						for (SpectroMeter spectro : microprobe.getSpectrometerList()) {
							notifList.put(spectro.getIndex() + 1, false);
						}
					}
				} catch (Exception ex) {
					logger.error("An error occured: " + ex);
					// On any failure the animation, the button and the listener are reset right
					// away.
					stopActionInUi();
				}
			}
		};

		return action;
	}

	@Override
	protected Icons getIcon() {
		return Icons.xm_peak;
	}

	@Override
	public Dimension getSize() {
		return new Dimension(240, 130);
	}

	@Override
	protected String getTitle() {
		return "Peak Search";
	}

	@Override
	public void closeWindow() {
		// Stops the wait-cursor animation before the window closes.
		waitCursor.stopAnimation();
		super.closeWindow();
	}

	/**
	 * Returns the UI to idle: stops the animation, re-enables Go and unregisters the listener. It
	 * is called when every pending spectrometer has reported stop, or when starting fails.
	 */
	private void stopActionInUi() {
		waitCursor.stopAnimation();
		actionButton.setEnabled(true);
		NotificationManager.getNotificationManager().removeSpectroListener(spectroListener);
	}
}
