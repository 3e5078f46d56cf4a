/*
 * Immutable pair of a position index and the BarGraphItem that held it, read back through two
 * getters.
 */
package com.ixsano.standalone.ui.bargraph;

public class PreviouslySelectedBean {
	private final int index;
	private final BarGraphItem item;
	public PreviouslySelectedBean(int index, BarGraphItem item) {
		this.index = index;
		this.item = item;
	}
	public int getIndex() {
		return index;
	}
	public BarGraphItem getItem() {
		return item;
	}
}
