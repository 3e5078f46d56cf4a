package com.ixsano.standalone.ui.view;

import com.ixsano.standalone.locale.BorderTitleText;
import com.ixsano.standalone.ui.AbstractTranslatableView;
import com.ixsano.standalone.ui.bindings.BindingBuilder;
import com.ixsano.standalone.ui.bindings.BindingConverter;
import com.ixsano.standalone.ui.bindings.BindingGroup;
import com.ixsano.standalone.ui.bindings.InvalidInputException;
import com.ixsano.standalone.ui.bindings.InvalidInputRuntimeException;
import com.ixsano.standalone.ui.bindings.validators.DoubleWithFormatConverter;
import com.ixsano.standalone.ui.column.ColumnComponent;
import com.ixsano.standalone.ui.column.ColumnConstraint;
import com.ixsano.standalone.ui.column.ColumnDisplayProperty;
import com.ixsano.standalone.ui.conf.Config;
import com.ixsano.standalone.ui.model.Column;
import com.ixsano.standalone.ui.util.UIDecorator;
import com.ixsano.standalone.ui.visitors.BindingUIVisitor;
import com.ixsano.standalone.ui.visitors.DefaultLookUIVisitor;
import com.ixsano.standalone.ui.visitors.ReadOnlyUIVistor;

import java.awt.Container;
import java.awt.FlowLayout;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

/**
 * Contains components to present a column.
 * 
 */
public class ColumnView extends AbstractTranslatableView {
	/** The column model. */
	private final Column column;
	/** The bindings. */
	private final BindingGroup bindingGroup;

	/**
	 * Creates a ColumnView.
	 * 
	 * @param column
	 *            The column model
	 * @param bindingGroup
	 *            The binding group linking the model to the UI
	 */
	public ColumnView(Column column, BindingGroup bindingGroup) {
		this.column = column;
		this.bindingGroup = bindingGroup;
	}

	/**
	 * Each field is bound through bindingGroup. The decoration at the end applies the bindings and
	 * the read-only state to everything added here.
	 */
	@Override
	protected Container internalCreateContainer() {
		// init the panel
		JPanel panel = new JPanel(new FlowLayout(FlowLayout.CENTER, 0, 0));
		// builder for creating the bindings
		BindingBuilder bindingBuilder = bindingGroup.builder();

		// used by all the linked labels
		ColumnComponent columnComponent = new ColumnComponent(column);
		columnComponent.setOpaque(false);
		// accelerating voltage
		final JTextField accVolField = new JTextField(5);
		bindingBuilder
				.linkTextField(column, Column.ACC_VOL, accVolField, true)
				.setConverter(new DoubleWithFormatConverter(0));
		columnComponent.addItem("Accelerating Voltage (kV)", "accVol",
				accVolField, ColumnConstraint.AccVol);
		// Editable only when the configuration allows it; the binding exists either way.
		accVolField
				.setEnabled(Config.getConfig().isColumnAccVolWritable());
		// Move Faraday cage
		final JButton moveFaradayButton = new JButton();
		moveFaradayButton.setAction(columnComponent.getMoveFaradayAction(
				"FC", moveFaradayButton));
		// only display the button if there is actually a Faraday cage
		columnComponent.addItem(null, null, moveFaradayButton,
				ColumnConstraint.MoveFaraday, new ColumnDisplayProperty(
						Column.FARADAY_CAGE_EXISTS, true));
		// beam current
		final JTextField beamCurrentField = new JTextField(5);
		bindingBuilder
				.linkTextField(column, Column.BEAM_CURRENT, beamCurrentField,
						true).setConverter(new DoubleWithFormatConverter(2));
		// display of the beam current depends on the Faraday cage state
		ColumnDisplayProperty faradayCageOnDisplay = new ColumnDisplayProperty(
				Column.FARADAY_CAGE_ON, true);
		// The beam current item gets two display conditions, one on the cage being on and one on
		// it existing.
		ColumnDisplayProperty faradayCageExistsDisplay = new ColumnDisplayProperty(
				Column.FARADAY_CAGE_EXISTS, true);
		columnComponent.addItem("Beam Current (nA)", "beam", beamCurrentField,
				ColumnConstraint.BeamCurrent, faradayCageOnDisplay, faradayCageExistsDisplay);
		// only writable if configured so
		beamCurrentField
				.setEnabled(Config.getConfig().isColumnBeamCurrentWritable());
		// magnification
		final JTextField magField = new JTextField(4);
		bindingBuilder.linkTextField(column, Column.MAG, magField, true);
		columnComponent.addItem("Magnification", "mag", magField,
				ColumnConstraint.Mag);
		// Absorbed Current (uA to nA) (conversion)
		final JTextField absorbedCurrentField = new JTextField(5);
		bindingBuilder.linkTextField(column, Column.ABSORBED_CURRENT,
				absorbedCurrentField, true).setConverter(
				new BindingConverter() {
					public Object convertToDest(Object sourceValue)
							throws InvalidInputRuntimeException {
						DecimalFormatSymbols dfs = DecimalFormatSymbols
								.getInstance(Locale.US);
						// The model value is divided by 1000 for display. Above 10 one decimal is
						// shown, otherwise two: 12345.0 shows "12.3" and 4567.0 shows "4.57".
						// Locale.US keeps the dot as decimal separator whatever the default locale
						// is.
						Double value = (Double) sourceValue / 1e3;
						if (value > 10) {
							DecimalFormat df = new DecimalFormat("0.0", dfs);
							return df.format(value);
						} else {
							DecimalFormat df = new DecimalFormat("0.00", dfs);
							return df.format(value);
						}
					}

					public Object convertToSource(Object destValue)
							throws InvalidInputException {
						// Inverse scaling: 12.3 becomes 12300.0.
						return (Double) destValue * 1e3;
					}
				});
		// we only add the current if the Faraday cage is OUT (not
		// Column.FARADAY_CAGE_ON)
		columnComponent.addItem("Absorbed Current (nA)", "absorbed",
				absorbedCurrentField, ColumnConstraint.AbsorbedCurrent,
				new ColumnDisplayProperty(Column.FARADAY_CAGE_ON, false));
		// Display only; the value comes from the model.
		absorbedCurrentField.setEnabled(false);
		// finally add the panel
		panel.setOpaque(false);
		panel.add(columnComponent);
		// border
		TitledBorder titleBorder = BorderFactory.createTitledBorder("Column");
		BorderTitleText btt = new BorderTitleText(titleBorder);
		btt.setName("column.title");
		panel.setBorder(titleBorder);
		panel.add(btt);
		// Runs last so the visitors reach every component added above.
		UIDecorator.decorate(panel, DefaultLookUIVisitor.INSTANCE,
				new BindingUIVisitor(bindingGroup), new ReadOnlyUIVistor());
		return panel;
	}
}
