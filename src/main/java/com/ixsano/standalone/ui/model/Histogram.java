package com.ixsano.standalone.ui.model;

import com.ixsano.standalone.ui.bindings.AbstractBean;
import com.ixsano.standalone.ui.bindings.Property;

import java.util.ArrayList;
import java.util.List;

/**
 * Model class for an histogram.
 * 
 */
public class Histogram<I extends Number, V extends Number> extends AbstractBean {

    // The name of the histogram
    private final String name;

    // The indices
    private final ArrayList<I> indices = new ArrayList<I>();

    // The values
    private final ArrayList<V> values = new ArrayList<V>();

    // Property selectors
    public final static Property<Histogram<?, ?>> INDICES = Property.createReadOnly((Class<Histogram<?, ?>>) (Class<?>) Histogram.class, "indices");

    /**
     * Histogram.class has the raw type, so it is cast through Class<?> to get the
     * Class<Histogram<?, ?>> both read-only selectors need.
     */
    public final static Property<Histogram<?, ?>> VALUES = Property.createReadOnly((Class<Histogram<?, ?>>) (Class<?>) Histogram.class, "values");

    /**
     * Constructor
     * 
     * @param name the name
     */
    public Histogram(String name) {
        this.name = name;
    }

    /**
     * Gets the name
     * 
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * Get the indices
     * 
     * @return the list of indices
     */
    public List<I> getIndices() {
        // Returns the backing list itself; changes made through it fire no property change.
        return indices;
    }

    /**
     * Gets the indices' count
     * 
     * @return the number of indices
     */
    public int getIndicesCount() {
        return indices.size();
    }

    /**
     * Get an index
     */
    public I getIndex(int index) {
        return indices.get(index);
    }

    /**
     * Get the values
     * 
     * @return the list of values
     */
    public List<V> getValues() {
        return values;
    }

    /**
     * Gets the values' count
     * 
     * @return the number of values
     */
    public int getValueCount() {
        return values.size();
    }

    /**
     * Get a value
     */
    public V getValue(int index) {
        return values.get(index);
    }

    /**
     * Add a value to this histogram
     * 
     * @param value the value
     */
    public void add(V value) {
        // Appends only to values, so indices and values can differ in length. Once both add forms
        // are mixed, getIndex(i) need not pair with getValue(i).
        values.add(value);
        firePropertyChanged(VALUES);
    }

    /**
     * Adds a new tuple to this histogram
     * 
     * @param index the index
     * @param value the value
     */
    public void add(I index, V value) {
        // Both lists have already grown by one when either event fires.
        indices.add(index);
        values.add(value);
        firePropertyChanged(VALUES);
        firePropertyChanged(INDICES);
    }

    /**
     * Reset this histogram
     */
    public void reset() {
        // Both lists are emptied before either event fires.
        indices.clear();
        values.clear();
        firePropertyChanged(INDICES);
        firePropertyChanged(VALUES);
    }

}
