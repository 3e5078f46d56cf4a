/*
 * Given to a Painter; paint() draws the layer's normal content and children at the moment it is
 * called.
 */
package com.ixsano.standalone.ui.layer;

public interface PainterContext {
    void paint();
}
