/*
 * Adapts one or more histograms to a JFreeChart XY dataset, with each histogram as one series
 * whose x values are its indices and whose y values are its values. The constructor subscribes to
 * index and value changes on every histogram, so any such change fires a dataset change event and
 * charts built on this dataset redraw.
 */
package com.ixsano.standalone.ui.histo;

import com.ixsano.standalone.ui.bindings.PropertyEvent;
import com.ixsano.standalone.ui.bindings.PropertyListener;
import com.ixsano.standalone.ui.model.Histogram;

import org.jfree.data.xy.AbstractXYDataset;

public class MultiHistogramDataset<I extends Number, V extends Number> extends AbstractXYDataset {
    
    /**
     * The varargs array as passed in; series number n is always histograms[n].
     */
    private final Histogram<I, V>[] histograms;
    
    public MultiHistogramDataset(Histogram<I, V>... histograms) {
        super();
        this.histograms = histograms;
        // One listener instance is shared by every histogram and both properties, because any
        // change only needs a full dataset refresh.
        final PropertyListener<Histogram<?, ?>> dataListener = new PropertyListener<Histogram<?, ?>>() {
            @Override
            public void propertyChanged(PropertyEvent<Histogram<?, ?>> event) {
                fireDatasetChanged();
            }
        };
        for (final Histogram<?, ?> histo : histograms) {
            histo.addPropertyListener(Histogram.INDICES, dataListener);
            histo.addPropertyListener(Histogram.VALUES, dataListener);
        }
    }

    public int getSeriesCount() {
        return histograms.length;
    }

    public Comparable getSeriesKey(int series) {
        return histograms[series].getName();
    }
    
    public int getItemCount(int series) {
        // Item count comes from the value count while getX reads indices by the same item number,
        // so indices and values are taken to line up position by position.
        return histograms[series].getValueCount();
    }
    
    @Override
    public I getX(int series, int item) {
        return histograms[series].getIndex(item);
    }

    public V getY(int series, int item) {
        return histograms[series].getValue(item);
    }
    
}
