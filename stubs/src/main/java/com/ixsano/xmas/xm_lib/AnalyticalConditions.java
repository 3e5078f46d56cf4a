// Stand-in for the xm_lib data type AnalyticalConditions (not served by any registry): one way to measure an
// element (spectrometer, crystal, line, position) in a Tuple.
package com.ixsano.xmas.xm_lib;

import fr.cantor.commore.tuple.Tuple;

public class AnalyticalConditions {

	private final Tuple tuple;

	public AnalyticalConditions(Tuple tuple) {
		this.tuple = tuple;
	}

	public AnalyticalConditions(int spectroNumberBase1, String xtal, XmasXrayLine_t line, int spectroPosition) {
		this(new Tuple());
		tuple.set("SPECTRO", spectroNumberBase1);
		tuple.setAString("XTAL", xtal);
		tuple.set("LINE", line);
		tuple.set("POSITION", spectroPosition);
	}

	public Tuple tuple() {
		return tuple;
	}

	public Integer getSpectroNumberBase1() {
		return (Integer) tuple.get("SPECTRO");
	}

	public String getXtal() {
		return tuple.getAString("XTAL");
	}

	public XmasXrayLine_t getXrayLine() {
		return (XmasXrayLine_t) tuple.get("LINE");
	}

	public Integer getSpectroPosition() {
		return (Integer) tuple.get("POSITION");
	}
}
