/*
 * Converts between Double model values and text. It writes a fixed number of decimals using US
 * symbols and reads text back with Double.parseDouble.
 */
package com.ixsano.standalone.ui.bindings.validators;

import com.ixsano.standalone.ui.bindings.BindingConverter;
import com.ixsano.standalone.ui.bindings.InvalidInputException;
import com.ixsano.standalone.ui.bindings.InvalidInputRuntimeException;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class DoubleWithFormatConverter implements BindingConverter {
	
	/**
	 * US symbols make the decimal separator a dot whatever the default locale is, which matches
	 * what Double.parseDouble accepts.
	 */
	private static final DecimalFormatSymbols dfs = DecimalFormatSymbols.getInstance(Locale.US);
	private DecimalFormat df;
	
	/**
	 * A negative count is treated as zero. A count of 3 builds the pattern "0.000", which shows
	 * 2.5 as "2.500". A count of 0 builds "0", which shows 2.7 as "3".
	 */
	public DoubleWithFormatConverter(int decimalCount){
		if(decimalCount<0)
			decimalCount = 0;
		
		String decimalFormat = "0";
		
		if(decimalCount > 0){
			decimalFormat+=".";
			for (int i = 0; i < decimalCount; i++) {
				decimalFormat += "0";
			}
		}
		df = new DecimalFormat(decimalFormat,dfs);
	}
	
	
	@Override
	public Object convertToDest(Object sourceValue)
			throws InvalidInputRuntimeException {
		
		Double value = (Double)sourceValue;
		
		return df.format(value);
	}

	@Override
	public Object convertToSource(Object destValue) throws InvalidInputException {
		try{
			return Double.parseDouble((String)destValue);
		}catch(NumberFormatException e){
			throw new InvalidInputException("You must enter a number");
		}
	}

}
