/*
 * Callback contract for spectrometer notifications, delivered with or without an integer index
 * taken from INDEX.
 */
package com.ixsano.standalone.ui.notification;

import java.util.Map;

public interface SpectroMeterListener {
	public void message(Id id, Map<String, String> valueMap);
	public void message(Id id, int index, Map<String, String> valueMap);
	
	/**
	 * Lookup uses valueOf, so each constant name must equal the ID property exactly, case
	 * included.
	 */
	public enum Id{
		READ_POSITION, 
		START,
		STOP,
		READ_COUNT, 
		READ_AVERAGE_COUNT,
		PEAK_SEARCH_START, 
		PEAK_SEARCH_STOP,
		READ_XTAL_NAME,
		ACQUIRE_STATE,
		ACQUIRE_START,
		ACQUIRE_ELEMENT,
		READ_PHA,
		STOP_COUNTER;
    }
}
