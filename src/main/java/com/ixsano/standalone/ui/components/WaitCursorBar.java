/*
 * An Area shape with a flag telling WaitCursor whether to paint it. The flag starts false, and its
 * getter and setter are synchronized.
 */
package com.ixsano.standalone.ui.components;

import java.awt.Shape;
import java.awt.geom.Area;

public class WaitCursorBar extends Area {
	private boolean displayed = false;
	
	public WaitCursorBar(Shape shape) {
		super(shape);
	}

	public synchronized boolean isDisplayed() {
		return displayed;
	}

	public synchronized void setDisplayed(boolean displayed) {
		this.displayed = displayed;
	}
}
