package com.ixsano.standalone.ui.stage;

import com.ixsano.standalone.ui.bindings.PropertyEvent;
import com.ixsano.standalone.ui.bindings.PropertyListener;

import java.awt.GridLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Shows the stage X/Y (in the stage display unit) of a {@link StageLocationBean}, like {@link CoordinateComponent}
 * shows the image X/Y of a {@link LocationBean}. The marker's LocationBean is taken for symmetry with
 * CoordinateComponent; the stage values come from the StageLocationBean, which the marker updates.
 */
class StageCoordinateComponent extends JPanel {

	private static final long serialVersionUID = 1L;

	private final StageLocationBean stageLocation;
	private final JTextField xField = new JTextField(8);
	private final JTextField yField = new JTextField(8);

	/**
	 * @param modifiable whether the shown values follow the changes of stageLocation (else fixed at creation)
	 * @param editable whether the fields are editable, as in CoordinateComponent
	 */
	StageCoordinateComponent(LocationBean location, StageLocationBean stageLocation, boolean modifiable, boolean editable) {
		super(new GridLayout(2, 2, 5, 5));
		this.stageLocation = stageLocation;
		String unit = " (" + StageUtils.getStageDisplayUnitName() + ")";
		add(new JLabel("X" + unit));
		add(xField);
		add(new JLabel("Y" + unit));
		add(yField);
		xField.setEditable(editable);
		yField.setEditable(editable);
		refresh();
		if (modifiable) {
			stageLocation.addPropertyListener(StageLocationBean.class, new PropertyListener<StageLocationBean>() {
				public void propertyChanged(PropertyEvent<StageLocationBean> event) {
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							refresh();
						}
					});
				}
			});
		}
	}

	private void refresh() {
		xField.setText(format(stageLocation.getX()));
		yField.setText(format(stageLocation.getY()));
	}

	private static String format(Float microns) {
		return microns == null ? "" : StageUtils.getStageDisplayUnit().fromMicrons(microns);
	}
}
