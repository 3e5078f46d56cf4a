/*
 * Table model of stage points loaded from a position file, with one limit validator per stage axis
 * built from the microprobe's stage. With at most one point, the label column is hidden by
 * shifting every column index up by one. The Z column shows null and is not validated when the
 * configuration disables the Z axis.
 */
package com.ixsano.standalone.ui.model.pos;

import com.ixsano.standalone.ui.bindings.InvalidInputException;
import com.ixsano.standalone.ui.bindings.validators.StageLimitsValidator;
import com.ixsano.standalone.ui.conf.Config;
import com.ixsano.standalone.ui.model.MicroProbe;
import com.ixsano.standalone.ui.model.Stage;
import com.ixsano.standalone.ui.model.StagePosition;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

public class StageCoordinatesModel extends AbstractTableModel {

	private List<StageCoordinates> coordinates=new ArrayList<StageCoordinates>();

	private static final ArrayList<String> columnNames = new ArrayList<String>(4);
	static {
		columnNames.add("Point");
		columnNames.add("X");
		columnNames.add("Y");
		columnNames.add("Z");				
	}

	void add(StageCoordinates stageCoordinates) {
		coordinates.add(stageCoordinates);
	}

	@Override
	public int getColumnCount() {
		// With zero or one point the table has 3 columns (X, Y, Z). With two or more points it
		// adds the "Point" label column first.
		return coordinates.size()>1?4:3;
	}

	@Override
	public int getRowCount() {
		return coordinates.size();
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		// Example: with a single point, view column 0 becomes 1, which is X.
		columnIndex = coordinates.size()>1?columnIndex:columnIndex+1; // scary trick to avoid empty columns
		switch (columnIndex) {
		case 0: return coordinates.get(rowIndex).getLabel();
		case 1: return coordinates.get(rowIndex).getX();
		case 2: return coordinates.get(rowIndex).getY();
		// A null zValidator marks the Z axis as disabled, so no Z value is shown.
		case 3: return zValidator == null ? null : coordinates.get(rowIndex).getZ(); // no Z axis: no Z move
		}
		return null;
	}

	private final StageLimitsValidator xValidator;
	private final StageLimitsValidator yValidator;
	private final StageLimitsValidator zValidator;

	public StageCoordinatesModel(final MicroProbe microProbe ) {
		Stage stage=microProbe.getStage();
		xValidator = new StageLimitsValidator(Config.StageAxis.x,stage);
		yValidator = new StageLimitsValidator(Config.StageAxis.y,stage);
		// The Z validator exists only when the configuration enables the Z axis on this stage.
		zValidator = Config.getConfig().isStageAxisEnabled(stage, Config.StageAxis.z) ? new StageLimitsValidator(Config.StageAxis.z,stage) : null;
	}


	@Override
	public String getColumnName(int column) {
		// Uses the same shift as getValueAt, so headers stay aligned with the values.
		return columnNames.get(coordinates.size()>1?column:column+1); // scary trick to avoid empty columns
	}

	@Override
	public String toString() {
		return coordinates.toString();
	}
	
	/**
	 * A negative index counts as valid. The axes are checked in order X, Y and then Z if it is
	 * enabled, and the first limit breach returns false.
	 */
	public boolean isValid(int rowIndex) {
		if (rowIndex>-1) {
			StageCoordinates coordinatesToCheck = coordinates.get(rowIndex);
			if (coordinatesToCheck != null) {
				try {
				xValidator.validate(null,new StagePosition(coordinatesToCheck.getX().floatValue()));
				yValidator.validate(null,new StagePosition(coordinatesToCheck.getY().floatValue()));
				if (zValidator != null) // no Z axis
					zValidator.validate(null,new StagePosition(coordinatesToCheck.getZ().floatValue()));
				return true;
				} catch (InvalidInputException e) {
					return false;					
				}
			} else {
				return false;
			}
		} else {
			return true;
		}
	}
}
