package com.ixsano.standalone.ui.bindings.validators;

import com.ixsano.standalone.ui.bindings.BindingConverter;
import com.ixsano.standalone.ui.bindings.InvalidInputException;
import com.ixsano.standalone.ui.bindings.InvalidInputRuntimeException;
import com.ixsano.standalone.ui.conf.Config;
import com.ixsano.standalone.ui.model.crystal.Crystal;
import com.ixsano.standalone.ui.model.spectro.SpectroMeter;
import com.ixsano.standalone.ui.model.spectro.SpectroMeterPosition;

import javax.swing.JComboBox;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * <p>
 * SpectroPositionConverter is a BindingConverter useful to convert from the
 * destination to the source object and vice versa
 * </p>
 * <p>
 * the destination component is an JTextField which is bound to a model object
 * (SpectroMeter)
 * </p>
 * <p>
 * This converter tries to parse the user entry as a number: if successful it
 * becomes a SpectroMeterPosition with this new value; otherwise the entry is
 * taken as an element and its theoretical position is computed
 * </p>
 */

public class SpectroPositionConverter implements BindingConverter {
	private static final Log logger = LogFactory.getLog(SpectroPositionConverter.class);
 
	private final SpectroMeter spectro;
	private final JComboBox crystalCombo;
	
	/**
	 * Without a combo the spectrometer's current crystal is used.
	 */
	public SpectroPositionConverter(SpectroMeter spectro){
		this.spectro = spectro;
		this.crystalCombo = null;
	}

	public SpectroPositionConverter(SpectroMeter spectro, JComboBox crystalCombo){
		this.spectro = spectro;
		this.crystalCombo = crystalCombo;
	}
	
	public Object convertToDest(Object sourceValue)
			throws InvalidInputRuntimeException {
		// Source values must be SpectroMeterPosition.
		return ((SpectroMeterPosition) sourceValue).convertToString();
	}

	
	public Object convertToSource(Object destValue) throws InvalidInputException {
		// Null input becomes empty text, which is not numeric and goes to the element lookup.
		String value = "";
		if(destValue != null) value = ((String)destValue).trim();
		
		Crystal crystal;
		
		// the crystal selected in the combo, if any, takes precedence
		if(crystalCombo != null) crystal = (Crystal)crystalCombo.getSelectedItem();
		else crystal = spectro.getCrystal();
					
		if(isNumeric(value)){
			return SpectroMeterPosition.convertToSpectroMeterPosition(value,Config.getConfig().getSpectroMeterDisplayedUnit());
		}else{
			
			SpectroMeterTheoricalPosition spectroPos = new SpectroMeterTheoricalPosition(spectro, crystal, value);
			try {
				// getTheoricalPosition runs twice, once for this log line, so the service lookups
				// are repeated.
				logger.debug("User value not numeric - Check lineorder ok - LoadedPosition: " + spectroPos.getTheoricalPosition().convertToString() );
				return spectroPos.getTheoricalPosition();
			} catch (InvalidInputException e) {
				// Any lookup failure becomes one message naming both accepted forms.
				throw new InvalidInputException("Invalid input : please enter an element or a number");
			}
		}
	}
	
	
	private boolean isNumeric(String value) {
		String assumedNumericValue;
		if (value != null){
			// One leading sign is stripped along with following spaces, so "- 12" counts as
			// numeric; a lone "+" or "-" is kept and fails to parse.
			if( (value.length()>1) && (value.startsWith("+") ||(value.startsWith("-")))  ){
				assumedNumericValue = value.substring(1).trim();
			}else {
				assumedNumericValue = value;
			}
			try {  
				// Float.parseFloat also accepts forms such as "1e3", "12f" or "NaN".
				Float.parseFloat(assumedNumericValue);  
			    return true;  
			} catch(NumberFormatException e) {  
			    return false;  
			} 
		}else return false;
	}

}
