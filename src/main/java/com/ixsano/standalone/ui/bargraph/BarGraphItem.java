package com.ixsano.standalone.ui.bargraph;

import com.ixsano.standalone.ui.notification.BarGraphListener;

public interface BarGraphItem {
	//start counting if we open the popup List
	public void startCounting();
	//to print the name of the element in the popup list
	public String getName(); 
	//A getter to get the index of all subelement
	public int getIndex();
	public String toString();
	//Object type (roi, spectrometre, ...) see BarGraphListener.Type
	public BarGraphListener.Type getType();
	/**
	 * This overloads Object.equals instead of overriding it, so it runs only when the argument's
	 * static type is BarGraphItem.
	 */
	public boolean equals(BarGraphItem itemToCompare);
}
