// Stand-in for the xm_lib data type ImageDescription (not served by any registry): a stored image's id and label in a Tuple.
package com.ixsano.xmas.xm_lib;

import fr.cantor.commore.tuple.Tuple;

public class ImageDescription {

	private final Tuple tuple;

	public ImageDescription(Tuple tuple) {
		this.tuple = tuple;
	}

	public ImageDescription(String id, String label) {
		this(new Tuple());
		tuple.setAString("ID", id);
		tuple.setAString("LABEL", label);
	}

	public Tuple tuple() {
		return tuple;
	}

	public String getId() {
		return tuple.getAString("ID");
	}

	public String getLabel() {
		return tuple.getAString("LABEL");
	}
}
