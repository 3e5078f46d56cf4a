package com.ixsano.standalone.ui.bindings;

/**
 * Converter used to perform conversion between the source and destination values of a binding. Can also validate wanted value.
 */
public interface BindingConverter {
	/**
	 * Converts a destination value to the source format.
	 * 
	 * @param destValue - given value from the destination 
	 * @return modified value corresponding to the new source.
	 * @throws InvalidInputException - if the input is not valid
	 */
	public Object convertToSource(Object destValue) throws InvalidInputException;
	
	/**
	 * Converts a source value to the destination format.
	 * 
	 * @param sourceValue - given value from the source 
	 * @return modified value corresponding to the given value for the destination. 
	 * @throws InvalidInputRuntimeException - if the input is not valid
	 */
	public Object convertToDest(Object sourceValue) throws InvalidInputRuntimeException;
}
