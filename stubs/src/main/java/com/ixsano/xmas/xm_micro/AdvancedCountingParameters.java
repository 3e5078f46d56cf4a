// Stand-in for the xm_micro data type AdvancedCountingParameters (not served by any registry): a list of
// IndividualCountingParameters tuples to run in turn.
package com.ixsano.xmas.xm_micro;

import fr.cantor.commore.tuple.Tuple;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AdvancedCountingParameters implements Serializable {

	private ArrayList<Tuple> spectroParameters = new ArrayList<Tuple>();
	private boolean moveSpectro;
	private boolean doBacklash;

	public void setSpectroParameters(List<Tuple> spectroParameters) {
		this.spectroParameters = new ArrayList<Tuple>(spectroParameters);
	}

	public List<Tuple> getSpectroParameters() {
		return spectroParameters;
	}

	public void setMoveSpectro(boolean moveSpectro) {
		this.moveSpectro = moveSpectro;
	}

	public boolean isMoveSpectro() {
		return moveSpectro;
	}

	public void setDoBacklash(boolean doBacklash) {
		this.doBacklash = doBacklash;
	}

	public boolean isDoBacklash() {
		return doBacklash;
	}
}
