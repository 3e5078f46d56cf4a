/*
 * Receives stage notifications, looked up by exact match of the ID string.
 */
package com.ixsano.standalone.ui.notification;

import java.util.Map;

public interface StageListener {
	public void message(Id id, Map<String, String> valueMap);
	
	public enum Id{
		READ_POSITION, 
		START,
		STOP,
    }
}
