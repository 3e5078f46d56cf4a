package com.ixsano.standalone.ui.stage;

import com.ixsano.standalone.ui.bindings.AbstractBean;
import com.ixsano.standalone.ui.bindings.Property;

import java.awt.Point;

/**
 * Bean connected to a {@link LocationComponent} to represent its current X and Y.
 */

public class LocationBean extends AbstractBean {

    /**
     * -1 means no position yet. The cross centres on this value, so an unset bean puts it partly
     * off the top-left.
     */
    private int x = -1;
    private int y = -1;
    
    /**
     * Information of the Property associated to x.
     */
    public static final Property<LocationBean> X = Property.create(LocationBean.class, "x");
    /**
     * Information of the Property associated to y.
     */
    public static final Property<LocationBean> Y = Property.create(LocationBean.class, "y");

    public int getX() {
        return x;
    }

    public void setX(int x) {
        this.x = x;
        firePropertyChanged(X);
    }

    public int getY() {
        return y;
    }

    public void setY(int y) {
        this.y = y;
        firePropertyChanged(Y);
    }

    /**
     * Both fields are written before either event fires, so listeners never see half of a new
     * point.
     */
    public void setLocation(Point location) {
            x = location.x;
            y = location.y;
            firePropertyChanged(X);
            firePropertyChanged(Y);
    }
}
