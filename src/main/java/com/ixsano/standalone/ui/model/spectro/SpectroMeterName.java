package com.ixsano.standalone.ui.model.spectro;

/**
 * Display name of a spectrometer (0-based index); an index equal to the spectrometer count means "all".
 */
public class SpectroMeterName {

	private final String name;
	private final int index;

	public SpectroMeterName(int index) {
		this(convertToName(index), index);
	}

	public SpectroMeterName(String name, int index) {
		this.name = name;
		this.index = index;
	}

	public int getIndex() {
		return index;
	}

	public String getName() {
		return name;
	}

	public static String convertToName(int index) {
		return "spectro " + (index + 1);
	}

	@Override
	public String toString() {
		return name;
	}

	@Override
	public int hashCode() {
		return index;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof SpectroMeterName && ((SpectroMeterName) obj).index == index;
	}
}
