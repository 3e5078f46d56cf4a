package com.ixsano.standalone.util;

/**
 * Constant strings shared by the command-line usage text and the label keys.
 */
public final class ProbeConstants {

	public static final String DOT_STRING = ".";
	public static final String RETURN_CHAR = System.getProperty("line.separator");
	public static final String TAB_CHAR = "\t";
	public static final String PROBE_PARAMETERS_USAGE = "Usage: java com.ixsano.standalone.ui.Main [options]";

	private ProbeConstants() {
	}
}
