/*
 * Holds an immutable atomic number and symbol for one element, built only within this package;
 * toString gives the symbol, so element 26 prints as "Fe".
 */
package com.ixsano.standalone.ui.model;

/**
 * A chemical element: atomic number and symbol.
 */
public class MendeleievElement {

	private final int number;
	private final String symbol;

	MendeleievElement(int number, String symbol) {
		this.number = number;
		this.symbol = symbol;
	}

	public int getNumber() {
		return number;
	}

	public String getSymbol() {
		return symbol;
	}

	@Override
	public String toString() {
		return symbol;
	}
}
