/*
 * Abstract base for bar-graph items that leaves all data to subclasses and supplies a type-guarded
 * equality check.
 */
package com.ixsano.standalone.ui.bargraph;

import com.ixsano.standalone.ui.notification.BarGraphListener;

/**
 * 
 * Model object to display in the ComboBox
 * 
 */
public abstract class AbstractBarGraphItem implements BarGraphItem
{
    public abstract void startCounting();

    public abstract String getName();

    public abstract int getIndex();

    public abstract String toString();

    public abstract BarGraphListener.Type getType();

    protected abstract boolean compareTo(BarGraphItem itemToCompare);

    /**
     * Matches only a non-null item of the same type, so a subclass's compareTo is never called
     * with an item of another type.
     */
    public boolean equals(BarGraphItem itemToCompare)
    {
        if (itemToCompare != null)
        {
            BarGraphListener.Type type = this.getType();
            if (type == itemToCompare.getType())
            {
                return compareTo(itemToCompare);
            }
        }
        return false;
    }
}
