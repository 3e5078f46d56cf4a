/*
 * Builds the spectrometer board, a Swing grid in which each row is one property (or the name row)
 * and each column after two leading ones is one spectrometer of the probe. createContainer fills a
 * GroupLayout column by column: first the option buttons, then the header labels, then one
 * ColumnGroup per spectrometer. RowGroupList hands out shared baseline row groups, so the n-th
 * component of every column lands in the n-th row. Each field is bound to the spectrometer or its
 * pha through the binding builders, and focusing any field in a column selects that spectrometer
 * on the probe. Pha rows appear only when the configuration enables bias control.
 */
package com.ixsano.standalone.ui.view;

import com.ixsano.standalone.ui.bindings.Binding;
import com.ixsano.standalone.ui.bindings.BindingBuilder;
import com.ixsano.standalone.ui.bindings.BindingConverter;
import com.ixsano.standalone.ui.bindings.BindingGroup;
import com.ixsano.standalone.ui.bindings.InvalidInputException;
import com.ixsano.standalone.ui.bindings.InvalidInputRuntimeException;
import com.ixsano.standalone.ui.bindings.PropertyEvent;
import com.ixsano.standalone.ui.bindings.PropertyListener;
import com.ixsano.standalone.ui.bindings.Validator;
import com.ixsano.standalone.ui.bindings.validators.BaselineConverter;
import com.ixsano.standalone.ui.bindings.validators.SpectroLimitsValidator;
import com.ixsano.standalone.ui.bindings.validators.SpectroPositionConverter;
import com.ixsano.standalone.ui.bindings.validators.SpectroRelativeLimitsValidator;
import com.ixsano.standalone.ui.bindings.validators.TrimTextFieldConverter;
import com.ixsano.standalone.ui.bindings.validators.WindowConverter;
import com.ixsano.standalone.ui.conf.Config;
import com.ixsano.standalone.ui.model.MendeleievElement;
import com.ixsano.standalone.ui.model.MicroProbe;
import com.ixsano.standalone.ui.model.crystal.Crystal;
import com.ixsano.standalone.ui.model.spectro.Pha;
import com.ixsano.standalone.ui.model.spectro.SpectroMeter;
import com.ixsano.standalone.ui.model.spectro.SpectroMeterPosition;
import com.ixsano.standalone.ui.model.spectro.SpectroUtils;
import com.ixsano.standalone.ui.resources.Icons;
import com.ixsano.standalone.ui.util.SelectionLayer;
import com.ixsano.standalone.ui.util.UIDecorator;
import com.ixsano.standalone.ui.util.VisibleGroup;
import com.ixsano.standalone.ui.visitors.BindingUIVisitor;
import com.ixsano.standalone.ui.visitors.DefaultLookUIVisitor;
import com.ixsano.standalone.ui.visitors.ReadOnlyUIVistor;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.Timer;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class SpectroMeterBoardView extends RelativeMoveView {
	/**
	 * One progress-bar animation timer per spectrometer, put here by the timer bar's change
	 * listener whenever it starts an animation.
	 */
	private final Map<SpectroMeter, Timer> timerMap = new HashMap<SpectroMeter, Timer>(3);

	public SpectroMeterBoardView(MicroProbe microProbe, BindingGroup bindingGroup) {
		super(bindingGroup, microProbe, SpectroMeterBoardView.class);
	}
	
	/**
	 * Tracks the vertical row groups shared by all columns. Within a column each nextLineGroup
	 * call moves one row down, and endColumn rewinds to the top so the next column reuses the same
	 * groups. A row is created only when a column goes deeper than any column before it. With bias
	 * control the header column reaches rows 0 to 15, and each spectrometer column then walks
	 * those same sixteen rows.
	 */
	static class RowGroupList {
		private final GroupLayout layout;
		private final ArrayList<GroupLayout.ParallelGroup> lineGroupList = new ArrayList<GroupLayout.ParallelGroup>();
		private int index;

		public RowGroupList(GroupLayout layout) {
			this.layout = layout;
		}

		List<GroupLayout.ParallelGroup> getGroups() {
			return lineGroupList;
		}

		/**
		 * Must be called after each column so the next one starts again at row 0; without it the
		 * next column's components would go into new rows below the previous column.
		 */
		void endColumn() {
			index = 0;
		}

		// Returns the row group at the current index, creating it the first time it is reached.
		GroupLayout.ParallelGroup nextLineGroup() {
			GroupLayout.ParallelGroup group;
			if (index == lineGroupList.size()) {
				group = layout.createParallelGroup(GroupLayout.Alignment.BASELINE);
				lineGroupList.add(group);
			} else {
				group = lineGroupList.get(index);
			}
			index++;
			return group;
		}
	}

	/**
	 * One spectrometer's horizontal column. Every component added through it also gets a focus
	 * listener that makes this spectrometer the probe's selected one, using the index captured at
	 * construction and the enclosing view's microProbe.
	 */
	class ColumnGroup {
		private final GroupLayout.ParallelGroup group;
		final int spectroMeterIndex;

		public ColumnGroup(GroupLayout layout, SpectroMeter spectroMeter) {
			group = layout.createParallelGroup();
			spectroMeterIndex = spectroMeter.getIndex();
		}

		public GroupLayout.ParallelGroup group() {
			return group;
		}

		public void addComponent(Component component) {
			group.addComponent(component);
			addFocusListener(component);
		}

		public void addComponent(Component component, GroupLayout.Alignment alignment, int min, int pref, int max) {
			group.addComponent(component, alignment, min, pref, max);
			addFocusListener(component);
		}

		private void addFocusListener(Component component) {
			component.addFocusListener(new FocusAdapter() {
				public void focusGained(FocusEvent e) {
					microProbe.setSelectedSpectroMeterIndex(spectroMeterIndex);
				}
			});
		}
	}

	/**
	 * Components in each column must be added in the same order as the header labels, because the
	 * row a component lands in depends only on how many nextLineGroup calls came before it in that
	 * column.
	 */
	public Container createContainer() {
		BindingBuilder bindingBuilder = bindingGroup.builder();
		BindingBuilder relativePositionBindingBuilder = relativePositionBindingGroup.builder();

		JPanel panel = new JPanel();
		panel.setOpaque(false);
		SelectionLayer selectionLayer = new SelectionLayer(panel, microProbe);
		
		GroupLayout layout = new GroupLayout(panel);
		panel.setLayout(layout);
		layout.setAutoCreateGaps(true);
		layout.setAutoCreateContainerGaps(true);

		GroupLayout.SequentialGroup hGroup = layout.createSequentialGroup();
		GroupLayout.SequentialGroup vGroup = layout.createSequentialGroup();

		RowGroupList rowGroupList = new RowGroupList(layout);

		GroupLayout.ParallelGroup optionParallelGroup = layout.createParallelGroup();
		GroupLayout.ParallelGroup headerParallelGroup = layout.createParallelGroup();

		// Leaves row 0 empty in the two leading columns; in the spectrometer columns this row
		// holds each name label.
		rowGroupList.nextLineGroup();

		JLabel crystalLabel = new JLabel("Xtal");
		rowGroupList.nextLineGroup().addComponent(crystalLabel);
		headerParallelGroup.addComponent(crystalLabel);

		// Icon-only toggle for the relative-position row, placed in the option column on the
		// position row.
		JButton relativePositionOption = new JButton(relativePositionVisibleAction);
		relativePositionOption.setHideActionText(true);
		relativePositionOption.setContentAreaFilled(false);
		relativePositionOption.setBorderPainted(false);
		optionParallelGroup.addComponent(relativePositionOption);

		String displayUnit = " (" + SpectroUtils.getSpectroDisplayUnitName() + ")";
		JLabel positionLabel = new JLabel("position " + displayUnit);
		rowGroupList.nextLineGroup().addComponent(relativePositionOption).addComponent(positionLabel);
		headerParallelGroup.addComponent(positionLabel);
		
		// The go button and the relative-position label join the relative visible group, so they
		// show and hide together with the relative fields added in each column.
		JButton goButton = new JButton(createRelativePositionAction("  go  "));
		goButton.setBorder(BorderFactory.createCompoundBorder());
		optionParallelGroup.addComponent(goButton, GroupLayout.Alignment.TRAILING);
		relativePositionVisibleGroup.add(goButton);
		
		JLabel relativePositionLabel = new JLabel("rel. pos.");
		relativePositionVisibleGroup.add(relativePositionLabel);
		rowGroupList.nextLineGroup().addComponent(goButton, GroupLayout.Alignment.TRAILING).addComponent(relativePositionLabel);
		headerParallelGroup.addComponent(relativePositionLabel);

		JLabel counterLabel = new JLabel("counter");
		rowGroupList.nextLineGroup().addComponent(counterLabel);
		headerParallelGroup.addComponent(counterLabel);

		JLabel timerLabel = new JLabel("timer");
		rowGroupList.nextLineGroup().addComponent(timerLabel);
		headerParallelGroup.addComponent(timerLabel);

		JLabel stateLabel = new JLabel("state");
		rowGroupList.nextLineGroup().addComponent(stateLabel);
		headerParallelGroup.addComponent(stateLabel);

		JLabel elementLabel = new JLabel("element");
		rowGroupList.nextLineGroup().addComponent(elementLabel);
		headerParallelGroup.addComponent(elementLabel);
		
		Config config = Config.getConfig();
		// The same flag decides both the pha header rows here and the pha fields in every column,
		// which keeps the labels and fields in matching rows.
		boolean biasControl = config.isBiasControl();
		
		// Collects the pha labels and every column's pha fields, so the phaOption button shows or
		// hides all of them together.
		VisibleGroup phaVisibleGroup = new VisibleGroup();

		Action phaVisibleAction = phaVisibleGroup.createVisibleAction(Icons.arrow_up.getIcon(), "show pha values", Icons.arrow_down.getIcon(), "hide pha values");
		JButton phaOption = new JButton(phaVisibleAction);
		phaOption.setContentAreaFilled(false);
		phaOption.setBorderPainted(false);
		JLabel phaLabel = new JLabel("pha values...");
		JLabel biasLabel = new JLabel("bias (V)");
		JLabel gainLabel = new JLabel("gain");
		JLabel dtLabel = new JLabel("dt (\u00B5s)");
		JLabel blinLabel = new JLabel("blin (mV)");
		JLabel windLabel = new JLabel("wind (mV)");
		JLabel modeLabel = new JLabel("mode");
		JLabel coefLabel = new JLabel("coef");

		if (biasControl) {
			optionParallelGroup.addComponent(phaOption);
			rowGroupList.nextLineGroup().addComponent(phaOption).addComponent(phaLabel);
			headerParallelGroup.addComponent(phaLabel);

			phaVisibleGroup.add(biasLabel);
			rowGroupList.nextLineGroup().addComponent(biasLabel);
			headerParallelGroup.addComponent(biasLabel);
			phaVisibleGroup.add(gainLabel);
			rowGroupList.nextLineGroup().addComponent(gainLabel);
			headerParallelGroup.addComponent(gainLabel);
			phaVisibleGroup.add(dtLabel);
			rowGroupList.nextLineGroup().addComponent(dtLabel);
			headerParallelGroup.addComponent(dtLabel);
			phaVisibleGroup.add(blinLabel);
			rowGroupList.nextLineGroup().addComponent(blinLabel);
			headerParallelGroup.addComponent(blinLabel);
			phaVisibleGroup.add(windLabel);
			rowGroupList.nextLineGroup().addComponent(windLabel);
			headerParallelGroup.addComponent(windLabel);
			phaVisibleGroup.add(modeLabel);
			rowGroupList.nextLineGroup().addComponent(modeLabel);
			headerParallelGroup.addComponent(modeLabel);
			phaVisibleGroup.add(coefLabel);
			rowGroupList.nextLineGroup().addComponent(coefLabel);
			headerParallelGroup.addComponent(coefLabel);
		}
		
		hGroup.addGroup(optionParallelGroup);
		hGroup.addGroup(headerParallelGroup);
		
		// Rewinds to row 0 before the first spectrometer column.
		rowGroupList.endColumn();

		for (final SpectroMeter spectroMeter : microProbe.getSpectrometerList()) {
			final ColumnGroup columnGroup = new ColumnGroup(layout, spectroMeter);
			
			// The displayed name is one-based: index 0 shows "spectro 1".
			JLabel nameField = new JLabel("spectro " + (spectroMeter.getIndex() + 1), SwingConstants.CENTER);
			nameField.setAlignmentX(0.5F);
			nameField.setHorizontalTextPosition(SwingConstants.CENTER);
			columnGroup.addComponent(nameField);
			rowGroupList.nextLineGroup().addComponent(nameField);
			// The name, element and coef fields of this column are registered with the selection
			// layer under the spectrometer's index.
			selectionLayer.addParticipant(spectroMeter.getIndex(), nameField);

			Crystal[] crystals = config.getAvailableCrystals(spectroMeter);
			JComboBox crystalCombo = new JComboBox<Crystal>(crystals);
			crystalCombo.setEditable(false);
			bindingBuilder.linkComboBox(spectroMeter, SpectroMeter.CRYSTAL, crystalCombo, true);
			columnGroup.addComponent(crystalCombo);
			rowGroupList.nextLineGroup().addComponent(crystalCombo);

			// Converter for the relative field. It formats a position with its own convertToString
			// and parses text in the configured display unit. Any failure while parsing, such as a
			// non-numeric entry, becomes an InvalidInputException with a message for the user.
			BindingConverter simpleSpectroPositionConverter = new BindingConverter() {
				@Override
				public Object convertToDest(Object sourceValue) {
					return ((SpectroMeterPosition) sourceValue).convertToString();
				}

				public Object convertToSource(Object destValue) throws InvalidInputException {
					try {
						return SpectroMeterPosition.convertToSpectroMeterPosition((String) destValue, Config.getConfig().getSpectroMeterDisplayedUnit());
					} catch (Exception e) {
						throw new InvalidInputException("You must enter a number");
					}
				}
			};
			
			JTextField positionField = new JTextField(7);
			Binding<SpectroMeter, JTextField> positionBinding = bindingBuilder.linkTextField(spectroMeter, SpectroMeter.POSITION, positionField, true);
			// The converter is given the crystal combo. The binding and its field are also
			// recorded in the lists inherited from RelativeMoveView.
			positionBinding.setConverter(new SpectroPositionConverter(spectroMeter, crystalCombo));
			positionBinding.setValidator(new SpectroLimitsValidator(spectroMeter));
			this.positionBindings.add(positionBinding);
			columnGroup.addComponent(positionField);
			rowGroupList.nextLineGroup().addComponent(positionField);
			this.absolutePositionsfields.add(positionField);

			Validator spectroLimitValidator = new SpectroRelativeLimitsValidator(spectroMeter); 
			JTextField relativePositionField = new JTextField(7);
			// The relative field is linked through the separate relative-position builder, with
			// POSITION passed as well, and the resulting binding is also added to the main group.
			bindingGroup.addBinding(relativePositionBindingBuilder.linkRelativeTextField(spectroMeter, SpectroMeter.RELATIVE_POSITION, relativePositionField, true, SpectroMeter.POSITION)
					.setConverter(simpleSpectroPositionConverter)
					.setValidator(spectroLimitValidator)
					);
			relativePositionVisibleGroup.add(relativePositionField);
			columnGroup.addComponent(relativePositionField);
			rowGroupList.nextLineGroup().addComponent(relativePositionField);

			JTextField counterField = new JTextField(7);
			// The counter, state and element fields are disabled and only display values from the
			// model.
			counterField.setEnabled(false);
			bindingBuilder.linkTextField(spectroMeter, SpectroMeter.COUNTER, counterField, true);
			columnGroup.addComponent(counterField);
			rowGroupList.nextLineGroup().addComponent(counterField);

			final JProgressBar timerBar = new JProgressBar();
			timerBar.setValue(-1);
			// Animates the bar from the bound start value up to 100% in half-second steps.
			timerBar.addChangeListener(new ChangeListener() {
				// Starts as whatever the map holds for this spectrometer when the listener is
				// created, then refers to the latest timer this listener started.
				Timer timer = timerMap.get(spectroMeter);

				public void stateChanged(ChangeEvent ev) {
					if (timerBar.getValue() == -1) {
						timer.stop();
					}
					if (timer == null || !timer.isRunning()) {
						// A larger start value gives a smaller step. A value of 10 gives 100 / 20
						// = 5 per tick, a value of 60 or more gives the minimum of 1, and a value
						// of 0 gives 100, which fills the bar on the first tick.
						final int timerStep = Math.max(1, 100 / Math.max(1, timerBar.getValue() * 2));

						if (timerMap.size() >= spectroMeter.getIndex()) {
							timerMap.remove(spectroMeter.getIndex());
						}

						// Each 500 ms tick adds the step. Once the next value would pass 100, the
						// tick sets -1, hides the percentage text and stops. Starting from 10 with
						// step 5, the bar reaches 100 after 18 ticks, and the 19th tick ends the
						// run.
						timer = new Timer(500, new ActionListener() {
							@Override
							public void actionPerformed(ActionEvent arg0) {
								int newValue = timerBar.getValue() + timerStep;
								if (newValue <= 100) {
									timerBar.setValue(newValue);
									timerBar.setString(timerBar.getValue() + "%");
								} else {
									timerBar.setValue(-1);
									timerBar.setStringPainted(false);
									timer.stop();
								}
							}
						});
						// The new timer replaces this spectrometer's entry in the map and starts
						// with the percentage text shown.
						timerMap.put(spectroMeter, timer);
						timer.start();
						timerBar.setStringPainted(true);
					}
				}
			});
			// Linked after the listener is attached, so changes the binding makes to the bar reach
			// the listener, and a change while no timer is running starts a new animation.
			bindingBuilder.linkProgressBar(spectroMeter, SpectroMeter.TIMER, timerBar);
			int preferredWidth = counterField.getPreferredSize().width;
			// The bar may shrink to 10 px but is never wider than the counter field's preferred
			// width, so it lines up with the text fields in the column.
			columnGroup.addComponent(timerBar, GroupLayout.Alignment.CENTER, 10, preferredWidth, preferredWidth);
			rowGroupList.nextLineGroup().addComponent(timerBar);

			JTextField stateField = new JTextField(7);
			stateField.setEnabled(false);
			bindingBuilder.linkTextField(spectroMeter, SpectroMeter.STATE, stateField, true).setConverter(new TrimTextFieldConverter(stateField));
			// The state field is fixed at 70 px wide.
			columnGroup.addComponent(stateField, GroupLayout.Alignment.CENTER, 70, 70, 70);
			rowGroupList.nextLineGroup().addComponent(stateField);

			JTextField elementField = new JTextField(7);
			elementField.setEnabled(false);
			bindingBuilder.linkTextField(spectroMeter, SpectroMeter.ELEMENT, elementField, true).setConverter(
					new BindingConverter() {
						@Override
						public Object convertToDest(Object sourceValue) throws InvalidInputRuntimeException {
							if (sourceValue != null) {
								return ((MendeleievElement) sourceValue).toString();
							} else {
								return null;
							}
						}

						@Override
						public Object convertToSource(Object destValue) throws InvalidInputException {
							return null;
						}
					});
			columnGroup.addComponent(elementField);
			rowGroupList.nextLineGroup().addComponent(elementField);
			selectionLayer.addParticipant(spectroMeter.getIndex(), elementField);
			// Consumes the pha toggle row without a component, so any pha fields below stay level
			// with their labels.
			rowGroupList.nextLineGroup();

			if (biasControl) {
				final Pha pha = spectroMeter.getPha();
				
				// The coef field and mode combo are built before the blin and wind fields because
				// their bindings are passed to the BaselineConverter and WindowConverter, but they
				// are still placed in the last two rows.
				JTextField coefField = new JTextField(7);
				Binding<Pha, JTextField> coefBinding = bindingBuilder.linkTextField(pha, Pha.COEF, coefField, true);
				// The model stores the coefficient multiplied by 1000.
				coefBinding.setConverter(new BindingConverter() {
					// Integer division drops the remainder: a stored 2500 shows as "2".
					public Object convertToDest(Object sourceValue) throws InvalidInputRuntimeException {
						return new String(""+((Integer) sourceValue) / 1000);
					}

					public Object convertToSource(Object destValue) throws InvalidInputException {
						try {
							// Typed "3" is stored as 3000.
							return Integer.parseInt((String) destValue) * 1000;
						} catch (NumberFormatException e) {
							throw new InvalidInputException("Your entry must be a number");
						}
					}
				}).setValidator(new Validator() {
					// Accepts 0 to 5 inclusive, checked on the typed text.
					public void validate(Object destValue, Object convertedValue) throws InvalidInputException {
						int coef = Integer.parseInt((String) destValue);
						if (coef < 0 || coef > 5) {
							throw new InvalidInputException("Please enter a value between 0 and 5");
						}
					}
				});
				
				final JComboBox modeField = new JComboBox<Pha.Mode>(Pha.Mode.values());
				final Binding<Pha, JComboBox> modeBinding = bindingBuilder.linkComboBox(pha, Pha.MODE, modeField, true);
				
				JTextField biasField = new JTextField(7);
				bindingBuilder.linkTextField(pha, Pha.BIAS, biasField, true);
				phaVisibleGroup.add(biasField);
				columnGroup.addComponent(biasField);
				rowGroupList.nextLineGroup().addComponent(biasField);
				JTextField gainField = new JTextField(7);
				bindingBuilder.linkTextField(pha, Pha.GAIN, gainField, true);
				phaVisibleGroup.add(gainField);
				columnGroup.addComponent(gainField);
				rowGroupList.nextLineGroup().addComponent(gainField);
				JTextField dtField = new JTextField(7);
				bindingBuilder.linkTextField(pha, Pha.DT, dtField, true);
				phaVisibleGroup.add(dtField);
				columnGroup.addComponent(dtField);
				rowGroupList.nextLineGroup().addComponent(dtField);
				final JTextField blinField = new JTextField(7);
				final Binding<Pha, JTextField> blinBinding = bindingBuilder.linkTextField(pha, Pha.BLIN, blinField, true);
				blinBinding.setConverter(new BaselineConverter(spectroMeter, coefBinding, modeBinding));
				phaVisibleGroup.add(blinField);
				columnGroup.addComponent(blinField);

				rowGroupList.nextLineGroup().addComponent(blinField);

				final JTextField windField = new JTextField(7);
				final Binding<Pha, JTextField> windBinding = bindingBuilder.linkTextField(pha, Pha.WIND, windField, true);
				windBinding.setConverter(new WindowConverter(spectroMeter, coefBinding, modeBinding));
				phaVisibleGroup.add(windField);
				columnGroup.addComponent(windField);
				rowGroupList.nextLineGroup().addComponent(windField);

				// Sets the initial state: blin and wind are editable only when the pha's current
				// mode is Integral.
				blinField.setEnabled(spectroMeter.getPha().getMode() == Pha.Mode.Integral);
				windField.setEnabled(spectroMeter.getPha().getMode() == Pha.Mode.Integral);

				phaVisibleGroup.add(modeField);
				columnGroup.addComponent(modeField);
				rowGroupList.nextLineGroup().addComponent(modeField);

				// Tracks the user's mode choice. Differentiel, taken from the pending user value
				// or, when there is none, from the combo's selection, disables blin and wind and
				// resets their bindings. Any other choice enables both fields again.
				modeBinding.addPropertyListener(Binding.USER_VALUE, new PropertyListener<Binding<?, ?>>() {
					@Override
					public void propertyChanged(PropertyEvent<Binding<?, ?>> event) {
						if ((modeBinding.getUserValue() != null && modeBinding.getUserValue() == Pha.Mode.Differentiel) ||
								(modeBinding.getUserValue() == null && modeField.getSelectedItem() == Pha.Mode.Differentiel)) {
							
							blinField.setEnabled(false);
							blinBinding.reset();
							windField.setEnabled(false);
							windBinding.reset();
						
						} else {
						
							blinField.setEnabled(true);
							windField.setEnabled(true);
						}
					}
				});

				phaVisibleGroup.add(coefField);
				columnGroup.addComponent(coefField);
				rowGroupList.nextLineGroup().addComponent(coefField);
				selectionLayer.addParticipant(spectroMeter.getIndex(), coefField);
			}

			// Appends the finished column after the option and header columns, then rewinds the
			// rows for the next spectrometer.
			hGroup.addGroup(columnGroup.group());
			rowGroupList.endColumn();
		}

		// Rows are stacked top to bottom in creation order, and only once every column has added
		// its cells.
		for (GroupLayout.ParallelGroup lineGroup : rowGroupList.getGroups()) {
			vGroup.addGroup(lineGroup);
		}

		layout.setHorizontalGroup(hGroup);
		layout.setVerticalGroup(vGroup);
		
		// Applied once the panel holds every component and binding.
		UIDecorator.decorate(panel, DefaultLookUIVisitor.INSTANCE, new BindingUIVisitor(bindingGroup), new ReadOnlyUIVistor());

		panel.setBorder(BorderFactory.createTitledBorder("Spectrometers"));
		
		// Returns the selection layer built around the panel, not the panel itself.
		return selectionLayer;
	}

}
