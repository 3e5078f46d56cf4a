/*
 * Supplies shared TextConverter instances that turn user text into an int, long, double, enum
 * constant or formatted String. getTextConverter chooses one from a property's type. Enum types
 * get a converter over a name-to-constant map that is cached per enum class. Other types are
 * looked up in a fixed table filled by the static block, and a type with no entry yields null.
 */
package com.ixsano.standalone.ui.bindings;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.WeakHashMap;

@SuppressWarnings("unchecked")
public class TextConverters {


	private TextConverters() {
	}
	
	public static TextConverter toInt() {
		return TO_INT;
	}
	
	
	public static TextConverter toLong() {
		return TO_LONG;
	}

	public static TextConverter toDouble() {
		return TO_DOUBLE;
	}

	/**
	 * Builds the name-to-constant map only on the first call for an enum class and reuses it after
	 * that, though each call returns a new converter over the shared map. Lookups use the exact
	 * constant name, so "red" does not match a constant named RED.
	 */
	public static TextConverter toEnum(Class<? extends Enum<?>> enumClass) {
		HashMap<String,Enum<?>> valueMap = weakDirectoryMap.get(enumClass);
		if (valueMap == null) {
			valueMap = new HashMap<String,Enum<?>>();
			for (Enum<?> value : enumClass.getEnumConstants()) {
				valueMap.put(value.name(), value);
			}
			weakDirectoryMap.put(enumClass, valueMap);
		}
		final HashMap<String,Enum<?>> map = valueMap;
		return new TextConverter() {

			public Object convert(String value)
					throws InvalidInputException {
				Enum<?> constant = map.get(value);
				if (constant == null) {
					throw new InvalidInputException("Invalid input");
				}
				return constant;
			}
			
		}; 
	}
	
	/* this map contains the directories for all the enum classes */
	private static WeakHashMap<Class<?>,HashMap<String,Enum<?>>> weakDirectoryMap = new WeakHashMap<Class<?>,HashMap<String,Enum<?>>>();
	
	public static TextConverter getTextConverter(Property<?> property) {
		Class<?> type = property.getType();
		if (type.isEnum()) return toEnum((Class<? extends Enum<?>>) type);
		return converterMap.get(type);
	}


	/**
	 * The JDK parse failure is rethrown as InvalidInputException with a message for the user;
	 * TO_LONG and TO_DOUBLE do the same.
	 */
	private static final TextConverter TO_INT = new TextConverter() {
		public Object convert(String value) throws InvalidInputException {
			try {
				return Integer.parseInt(value);
			} catch (NumberFormatException e) {
				throw new InvalidInputException("You must enter a number");
			}
		}
	};

	private static final TextConverter TO_LONG = new TextConverter() {
		public Object convert(String value) throws InvalidInputException {
			try {
				return Long.parseLong(value);
			} catch (NumberFormatException e) {
				throw new InvalidInputException("You must enter a number");
			}
		}
	};

	private static final TextConverter TO_DOUBLE = new TextConverter() {
		public Object convert(String value) throws InvalidInputException {
			try {
				return Double.parseDouble(value);
			} catch (NumberFormatException e) {
				throw new InvalidInputException("You must enter a number");
			}
		}
	};
	
	// Conversion (in fact a formatting) for Strings
	private static final TextConverter TO_STRING = new TextConverter() {
		public Object convert(String value) throws InvalidInputException {
			// Text that parses as a double is reformatted with at most two decimals in the default
			// locale's format, so "3.14159" becomes "3.14" and "2.50" becomes "2.5". Any other
			// text is returned unchanged and never rejected.
			DecimalFormat df = new DecimalFormat("#.##");
			try {
		        return df.format(Double.parseDouble(value));
		    } catch (Exception e) {}
			return value;
		}
	};

	
	private static final HashMap<Class<?>,TextConverter> converterMap;
	
	static {
		// Keys are the primitive classes, so a property typed with a boxed type such as Integer
		// finds no entry and gets null.
		HashMap<Class<?>,TextConverter> map = new HashMap<Class<?>,TextConverter>();
		map.put(int.class, TO_INT);
		map.put(long.class, TO_LONG);
		map.put(double.class, TO_DOUBLE);
		map.put(String.class, TO_STRING);
		converterMap = map;
	}
	

}
