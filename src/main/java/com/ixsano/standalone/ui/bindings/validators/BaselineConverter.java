package com.ixsano.standalone.ui.bindings.validators;

import com.ixsano.standalone.ui.bindings.Binding;
import com.ixsano.standalone.ui.bindings.InvalidInputException;
import com.ixsano.standalone.ui.model.spectro.Pha;
import com.ixsano.standalone.ui.model.spectro.SpectroMeter;

import javax.swing.JComboBox;
import javax.swing.JTextField;

/**
 * <p>
 * BaselineConverter is a BindingConverter used to make the link between the
 * JTextField and the baseline of a SpectroMeter's PHA.
 * <p>
 * In differential mode the baseline value is computed; otherwise the text
 * entered by the user is parsed.
 * </p>
 */

public class BaselineConverter extends BaselineAndWindowConverter{

	/**
	 * phaBinding is the PHA mode binding passed as modeBinding to the base class.
	 */
	public BaselineConverter(SpectroMeter spectro, Binding<Pha,JTextField> coeffBinding,Binding<Pha,JComboBox> phaBinding) {
		super(spectro,coeffBinding,phaBinding);
	}
	
	
	@Override
	public Object convertToSource(Object destValue)
			throws InvalidInputException {
		// Must run first to refresh baseline; when it is null the text is parsed as an int and may
		// throw NumberFormatException.
		internalConvertToSource(destValue);
		return (baseline!=null)?baseline.intValue():Integer.parseInt((String)destValue);
	}

}
