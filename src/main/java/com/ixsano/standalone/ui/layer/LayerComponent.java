/*
 * Stacks a glass pane over a view in a component whose painting can be handed to a Painter. Both
 * children are laid out to fill the whole component, and the view sets the preferred and minimum
 * size. With a painter set, paint hands it a Graphics copy and a context whose paint() draws the
 * normal component and children, so the painter decides what to draw before and after; without
 * one, painting follows the usual Swing path.
 */
package com.ixsano.standalone.ui.layer;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.LayoutManager;

import javax.swing.JComponent;

public class LayerComponent extends JComponent {

    private static final long serialVersionUID = 5123798758897531718L;

    private Painter painter;

    public LayerComponent(JComponent view, Painter painter) {
        this.painter = painter;
        setOpaque(true);
        // Custom layout keeping both children at full size; it ignores add and remove notices
        // because the set of children is fixed.
        setLayout(new LayoutManager() {

            public void addLayoutComponent(String name, Component comp) {
            }

            public void removeLayoutComponent(Component comp) {
            }

            public Dimension preferredLayoutSize(Container parent) {
                // Child 1 is the view, so the layer sizes itself like the view.
                return parent.getComponent(1).getPreferredSize();
            }

            public Dimension minimumLayoutSize(Container parent) {
                return parent.getComponent(1).getMinimumSize();
            }

            public void layoutContainer(Container parent) {
                for (int i = 0; i < 2; ++i) {
                    parent.getComponent(i).setBounds(0, 0, parent.getWidth(), parent.getHeight());
                }
            }
        });
        final GlassPane glassPane = new GlassPane();
        // Index 0 puts the glass pane first in the child list, which Swing paints last, so it sits
        // on top; the view is appended at index 1. These go through super.addImpl because the
        // override below refuses every other add.
        super.addImpl(glassPane, null, 0);
        super.addImpl(view, null, -1);
    }
    
    @Override
    protected void addImpl(Component comp, Object constraints, int index) {
        // Blocks later adds so the layout's assumption of exactly two children holds.
        throw new AssertionError("add is not available, use the constructor instead");
    }
    
    public void setPainter(Painter painter) {
        this.painter = painter;
        repaint();
    }

    @Override
    public boolean isOptimizedDrawingEnabled() {
        // The children overlap, so Swing must not assume they can be painted independently.
        return false;
    }

    @Override
    public boolean contains(int x, int y) {
        // With a painter set, every point counts as inside
        if (painter != null) {
            return true;
        }
        return super.contains(x, y);
    }

    final void superPaint(Graphics g) {
        super.paint(g);
    }

    @Override
    public void paint(final Graphics g) {
        if (painter == null) {
            super.paint(g);
            return;
        }
        // The painter gets a copy so its changes to the graphics state stay out of g, while the
        // context draws with the original g.
        final Graphics2D g2d = (Graphics2D) g.create();
        try {
            final PainterContext context = new PainterContext() {
                public void paint() {
                    superPaint(g);
                }
            };
            painter.paint(g2d, context);
        } finally {
            g2d.dispose();
        }
    }

    @Override
    protected void paintComponent(Graphics g) {
        // Fills the background only when opaque, since an opaque component must paint all of its
        // pixels.
        if (isOpaque()) {
            g.setColor(getBackground());
            g.fillRect(0, 0, getWidth(), getHeight());
        }
    }

}
