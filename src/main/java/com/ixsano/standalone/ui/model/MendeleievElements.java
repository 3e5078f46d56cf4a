/*
 * Builds the periodic table once, at class load, from one space-separated symbol string into an
 * unmodifiable list whose index is the atomic number. Both lookups read that same shared list.
 */
package com.ixsano.standalone.ui.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The periodic table: list index = atomic number, with an empty placeholder at 0.
 */
public class MendeleievElements {

	/**
	 * The leading space makes split(" ") return an empty first token, so index 0 holds a
	 * placeholder with symbol "" and "H" lands at 1.
	 */
	private static final String SYMBOLS = " H He Li Be B C N O F Ne Na Mg Al Si P S Cl Ar K Ca Sc Ti V Cr Mn Fe Co Ni Cu Zn"
			+ " Ga Ge As Se Br Kr Rb Sr Y Zr Nb Mo Tc Ru Rh Pd Ag Cd In Sn Sb Te I Xe Cs Ba La Ce Pr Nd Pm Sm Eu Gd"
			+ " Tb Dy Ho Er Tm Yb Lu Hf Ta W Re Os Ir Pt Au Hg Tl Pb Bi Po At Rn Fr Ra Ac Th Pa U Np Pu Am Cm Bk Cf"
			+ " Es Fm Md No Lr Rf Db Sg Bh Hs Mt Ds Rg Cn Nh Fl Mc Lv Ts Og";

	private static final List<MendeleievElement> elements;
	static {
		List<MendeleievElement> list = new ArrayList<MendeleievElement>();
		for (String symbol : SYMBOLS.split(" ")) {
			// Each element's number is the list size before it is added, so "He" is added when two
			// entries exist and gets 2.
			list.add(new MendeleievElement(list.size(), symbol));
		}
		// Callers of getElementList receive this view and cannot change the table.
		elements = Collections.unmodifiableList(list);
	}

	private MendeleievElements() {
	}

	/** @throws IndexOutOfBoundsException for an unknown atomic number */
	public static MendeleievElement getElementAt(int atomicNumber) {
		// An index of 0 returns the placeholder; a negative number or one past the last symbol
		// throws.
		return elements.get(atomicNumber);
	}

	public static List<MendeleievElement> getElementList() {
		return elements;
	}
}
