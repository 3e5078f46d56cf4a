/*
 * Binding converter between stage positions and the text shown for them, in the display unit
 * chosen in Config. One shared instance is created lazily. It formats a StagePosition's value for
 * display and parses entered text through the config's validator.
 */
package com.ixsano.standalone.ui.stage;

import com.ixsano.standalone.ui.bindings.BindingConverter;
import com.ixsano.standalone.ui.bindings.InvalidInputException;
import com.ixsano.standalone.ui.bindings.InvalidInputRuntimeException;
import com.ixsano.standalone.ui.conf.Config;
import com.ixsano.standalone.ui.conf.ConfigValidator;
import com.ixsano.standalone.ui.model.StagePosition;
import com.ixsano.xmas.xm_lib.XmasStageUnit_t;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class StageConverter implements BindingConverter {
	
	private static StageConverter instance;
	private final Config config = Config.getConfig();
	private final ConfigValidator validator = config.getConfigValidator();
	
	private StageConverter() {
	}
	
	public static synchronized StageConverter getInstance() {
		synchronized(StageConverter.class) {
			if( instance==null ) instance = new StageConverter();
		}
		return instance;
	}

	public Object convertToDest(Object sourceValue) throws InvalidInputRuntimeException {
		if( sourceValue!=null ) {
			Float source = ((StagePosition)sourceValue).getValue();
			return displayUnitConversion(source);
		}
		// A null position shows as an empty field.
		return "";
	}

	public Object convertToSource(Object destValue) throws InvalidInputException {
		try {
			return validator.convertToStagePosition((String)destValue);
		} catch( NumberFormatException e ) {
			// Only NumberFormatException is mapped to a user-facing message; other failures from
			// the validator propagate.
			throw new InvalidInputException("Your entry must be a number");
		} 
	}
	
	public Object displayUnitConversion(Float source) {
		// The displayed unit is re-read on every call, so a unit change in Config takes effect at
		// the next conversion.
		XmasStageUnit_t stageDisplayedUnit = Config.getConfig().getStageDisplayedUnit();
		if( stageDisplayedUnit==XmasStageUnit_t.XM_STAGEUNIT_MM ) {
			// The factors treat source as micrometres: 1234.5 shows as "1" in MM, "1234500" in NM
			// and "1235" in UM. Math.round saturates at Integer.MAX_VALUE for very large values.
			Integer roundedValue = Math.round(source / 1000.f);
			return roundedValue.toString();
		} else if( stageDisplayedUnit==XmasStageUnit_t.XM_STAGEUNIT_NM ) {
			Integer roundedValue = Math.round(source * 1000.f);
			return roundedValue.toString();
		} else if( stageDisplayedUnit==XmasStageUnit_t.XM_STAGEUNIT_PUM ) {
			DecimalFormatSymbols dfs = DecimalFormatSymbols.getInstance(Locale.US);
			// Locale.US fixes '.' as the decimal separator, and "#.#" keeps at most one decimal,
			// so a source of 1234.56 becomes "12345.6".
			DecimalFormat df = new DecimalFormat ("#.#", dfs);
			Double dValue = new Double(source * 10.f);
			return df.format(dValue);
		} else if( stageDisplayedUnit==XmasStageUnit_t.XM_STAGEUNIT_UM ) {
			Integer roundedValue = Math.round(source);
			return roundedValue.toString();
		}
		// Any other unit returns the Float itself rather than a String.
		return source;
	}
}
