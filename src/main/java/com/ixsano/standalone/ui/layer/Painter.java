/*
 * Callback that paints a LayerComponent, drawing on g2d and calling context.paint() wherever the
 * normal content belongs.
 */
package com.ixsano.standalone.ui.layer;

import java.awt.Graphics2D;

public interface Painter {
    void paint(Graphics2D g2d, PainterContext context);
}
