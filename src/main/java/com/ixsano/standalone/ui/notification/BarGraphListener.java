/*
 * Callback contract for bar-graph notifications, delivered either without an index or with an
 * integer index.
 */
package com.ixsano.standalone.ui.notification;

import java.util.Map;

public interface BarGraphListener {
	public void message(Id id, Map<String, String> valueMap);
	public void message(Id id, int index, Map<String, String> valueMap);
	
	public enum Type {
		SPECTRO,
		ROI;
	}
	public enum Id{
		READ_COUNT, 
		START,
		STOP,
	}
}
