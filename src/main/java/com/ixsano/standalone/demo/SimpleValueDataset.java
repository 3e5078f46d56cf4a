/*
 * Exposes a growing list of numbers as a one-series XY dataset, with the item index as x and the
 * stored number as y; each add notifies listeners so an attached plot redraws.
 */
package com.ixsano.standalone.demo;

import java.util.ArrayList;

import org.jfree.data.xy.AbstractXYDataset;

@SuppressWarnings({ "HardcodedLineSeparator", "AnonymousInnerClassWithTooManyMethods", "UseOfSystemOutOrSystemErr",
		"CallToPrintStackTrace", "unchecked", "rawtypes", "deprecation" })
public class SimpleValueDataset<V extends Number> extends AbstractXYDataset
{
	private final ArrayList<V> values = new ArrayList<V>();

	public int getSeriesCount()
	{
		return 1;
	}

	public Comparable getSeriesKey(int series)
	{
		return "banzai";
	}

	public int getItemCount(int series)
	{
		return values.size();
	}

	@Override
	public Integer getX(int series, int item)
	{
		// Points are evenly spaced by position: the fourth value added sits at x 3.
		return item;
	}

	public V getY(int series, int item)
	{
		return values.get(item);
	}

	public void add(V value)
	{
		values.add(value);
		fireDatasetChanged();
	}
}
