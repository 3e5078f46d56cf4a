/*
 * Table model showing crystal name, spectrometer number and position for each spectrometer
 * configuration read from a file. It can check each row against the microprobe's spectrometers.
 * Rows are appended through add. The superclass's empty-table handling uses isEmpty and the header
 * text given here.
 */
package com.ixsano.standalone.ui.model.pos;

import com.ixsano.standalone.ui.bindings.InvalidInputException;
import com.ixsano.standalone.ui.bindings.validators.SpectroLimitsValidator;
import com.ixsano.standalone.ui.components.NoValueAbleTableModel;
import com.ixsano.standalone.ui.conf.Config;
import com.ixsano.standalone.ui.model.MicroProbe;
import com.ixsano.standalone.ui.model.crystal.Crystal;
import com.ixsano.standalone.ui.model.spectro.SpectroMeterPosition;

import java.util.ArrayList;
import java.util.List;

public class SpectroConfigModel extends NoValueAbleTableModel {

	private final List<SpectroConfig> spectroConfigList=new ArrayList<SpectroConfig>();

	/**
	 * One table row. spNumBase1 counts spectrometers from 1, so it is reduced by one before
	 * indexing the microprobe's spectrometer list.
	 */
	static class SpectroConfig {
		private String xtalName;
		private int spNumBase1; // base1 for display
		private Integer pos;

		public SpectroConfig(Integer pos,int spNumBase1, String xtalName) {
			this.pos=pos;
			this.spNumBase1=spNumBase1;
			this.xtalName=xtalName;
		}

		public String getXtalName() {
			return xtalName;
		}

		public int getSpNumBase1() {
			return spNumBase1;
		}

		public Integer getPos() {
			return pos;
		}
	}	

	/**
	 * The argument order differs from the SpectroConfig constructor, and the values are passed
	 * through in the right slots. A null spNumBase1 throws NullPointerException when it is
	 * unboxed.
	 */
	public void add(String xtalName,Integer spNumBase1,Integer pos) {
		SpectroConfig config = new SpectroConfig(pos, spNumBase1, xtalName);
		spectroConfigList.add(config);
	}

	@Override
	public int getColumnCountWhenNotEmpty() {
		return 3;
	}

	@Override
	public int getRowCount() {       
		return spectroConfigList.size();
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		// Columns 0 to 2 follow columnNames, and any other column gives null.
		switch (columnIndex) {
		case 0: return spectroConfigList.get(rowIndex).getXtalName();
		case 1: return spectroConfigList.get(rowIndex).getSpNumBase1();
		case 2: return spectroConfigList.get(rowIndex).getPos();
		}
		return null;

	}

	private final MicroProbe microProbe;


	private static final ArrayList<String> columnNames = new ArrayList<String>(4);
	static {
		columnNames.add("Xtal Name");
		columnNames.add("Spectro Num");
		columnNames.add("Position");				
	}

	public SpectroConfigModel(final MicroProbe microProbe) {
		this.microProbe=microProbe;
	}

	@Override
	public String getColumnNameWhenNotEmpty(int column) {
		return columnNames.get(column);
	}

	@Override
	public String toString() {
		return spectroConfigList.toString();
	}


	/**
	 * A row is valid only when both checks pass. If the position fails, the crystal is not
	 * checked.
	 */
	public boolean isValid(int rowIndex) {
		return isPositionValid(rowIndex) && isCrystalValid(rowIndex);
	}

	/**
	 * A negative index, such as -1 for no selection, counts as valid. Otherwise the position is
	 * read as a sinus theta value and checked against the limits of the spectrometer at spNumBase1
	 * - 1. For example, spectrometer 2 uses list index 1. A limit breach shows up as
	 * InvalidInputException and gives false.
	 */
	public boolean isPositionValid(int rowIndex) {
		if (rowIndex>-1) {
			SpectroConfig config = spectroConfigList.get(rowIndex);
			if (config != null) {
				SpectroLimitsValidator validator = new SpectroLimitsValidator(microProbe.getSpectrometerList().get(config.spNumBase1-1));
				try {
					validator.validate(null, new SpectroMeterPosition(config.getPos().intValue(),SpectroMeterPosition.Unit.sinustheta));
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

	public boolean isCrystalValid(int rowIndex) {
		if (rowIndex>-1) {
			SpectroConfig config = spectroConfigList.get(rowIndex);
			if (config != null) {
				// The crystal passes only if its name exactly equals, case included, one of the
				// crystals the configuration offers for that spectrometer.
				for (Crystal crystal:Config.getConfig().getAvailableCrystals(microProbe.getSpectrometerList().get(config.getSpNumBase1()-1))) {
					if (crystal.getName().equals(config.getXtalName())) {
						return true;
					}
				}
				return false;
			} else {
				return false;
			}
		} else {
			return true;
		}

	}	

	@Override
	protected String getColumnHeaderWhenEmpty() {
		return "No configuration for spectros in this file";
	}

	@Override
	protected boolean isEmpty() {
		return spectroConfigList.isEmpty();
	}

}
