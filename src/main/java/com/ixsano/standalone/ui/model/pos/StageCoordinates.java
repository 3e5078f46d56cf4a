package com.ixsano.standalone.ui.model.pos;

/**
 * A stage point read from a POS or STD file, in microns, with its label.
 */
public class StageCoordinates {

	private final String label;
	private final Float x;
	private final Float y;
	private final Float z;

	public StageCoordinates(String label, float x, float y, float z) {
		this.label = label;
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public StageCoordinates(float x, float y, float z) {
		this("", x, y, z);
	}

	public String getLabel() {
		return label;
	}

	public Float getX() {
		return x;
	}

	public Float getY() {
		return y;
	}

	public Float getZ() {
		return z;
	}

	@Override
	public String toString() {
		return label + " (" + x + ", " + y + ", " + z + ")";
	}
}
