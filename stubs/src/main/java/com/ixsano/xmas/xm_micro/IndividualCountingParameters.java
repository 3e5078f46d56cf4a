// Stand-in for the xm_micro data type IndividualCountingParameters (not served by any registry): one counting, kept in a Tuple.
package com.ixsano.xmas.xm_micro;

import fr.cantor.commore.tuple.Tuple;
import fr.cantor.commore.util.TimePeriod;

import java.io.Serializable;

public class IndividualCountingParameters implements Serializable {

	private Tuple tuple;

	public IndividualCountingParameters() {
		this(new Tuple());
	}

	public IndividualCountingParameters(Tuple tuple) {
		this.tuple = tuple;
	}

	public Tuple tuple() {
		return tuple;
	}

	public void setCountingTime(TimePeriod time) {
		tuple.set("COUNTING_TIME", time);
	}

	public TimePeriod getCountingTime() {
		return (TimePeriod) tuple.get("COUNTING_TIME");
	}

	public void setNumberOfMeasures(int n) {
		tuple.set("NUMBER_OF_MEASURES", n);
	}

	public int getNumberOfMeasures() {
		return (Integer) tuple.get("NUMBER_OF_MEASURES");
	}

	/** -1 = stay at the current position. */
	public void setSpectroPosition(int position) {
		tuple.set("SPECTRO_POSITION", position);
	}

	public int getSpectroPosition() {
		return (Integer) tuple.get("SPECTRO_POSITION");
	}

	public void setId(String id) {
		tuple.setAString("ID", id);
	}

	public String getId() {
		return tuple.getAString("ID");
	}
}
