/*
 * Callback contract for column notifications; a message ID must equal a constant name here
 * exactly, or it is discarded.
 */
package com.ixsano.standalone.ui.notification;

import java.util.Map;

public interface ColumnListener {
	public void message(Id id, Map<String, String> valueMap);
	
	public enum Id{
		READ_ABSORBED_CURRENT, 
		READ_ACC_VOL,
		READ_CURRENT,
		READ_FARADAY,
		READ_MAG,
		READ_WORKING_DISTANCE;
    }
}
