package com.ixsano.standalone.ui.model.crystal;

import com.ixsano.standalone.ui.model.MendeleievElement;

/**
 * A spectrometer crystal of the server's crystal list, with the element and line it is meant for.
 * One instance per name (see Crystals).
 */
public class Crystal {

	private final String name;
	private final MendeleievElement element;
	private final Crystals.XRayLine line;

	Crystal(String name, MendeleievElement element, Crystals.XRayLine line) {
		this.name = name;
		this.element = element;
		this.line = line;
	}

	public String getName() {
		return name;
	}

	public MendeleievElement getElement() {
		return element;
	}

	public Crystals.XRayLine getLine() {
		return line;
	}

	@Override
	public String toString() {
		return name;
	}
}
