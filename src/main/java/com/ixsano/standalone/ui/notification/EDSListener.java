/*
 * Receives EDS notifications; ID strings matching no constant here are discarded.
 */
package com.ixsano.standalone.ui.notification;

import java.util.Map;

public interface EDSListener {
	public void message(Id id, Map<String, String> valueMap);
	
	public enum Id{
		ROI_MODIFIED,
    }
}
