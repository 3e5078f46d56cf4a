/*
 * Draws a thick cross and positions itself so the cross's centre sits on its LocationBean's point.
 * A listener on the bean repaints on every change. paint both moves the component and draws, so
 * bean updates appear as movement. An optional VisibilityBean drives shown or hidden state the
 * same way.
 */
package com.ixsano.standalone.ui.stage;

import com.ixsano.standalone.ui.bindings.PropertyEvent;
import com.ixsano.standalone.ui.bindings.PropertyListener;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JComponent;

/**
 * Draws a cross centered on the X,Y position held by a {@link LocationBean}.
 */
public class LocationComponent extends JComponent {

    private static final long serialVersionUID = -334229651530565131L;

    public static final Color DefaultColor = Color.RED;

    /**
     * {@link LocationBean} connected to this component.
     */
    protected final LocationBean m_location;
    private Color m_color;
    private VisibilityBean m_visibility = null;

    /**
     * Constructor.
     * 
     * @param locationBean {@link LocationBean} connected to this index.
     */
    public LocationComponent(final LocationBean locationBean) {
        // Set size
        final Dimension size = new Dimension(40, 40);
        // Pinning minimum, preferred and maximum size to 40x40 keeps layouts from resizing the
        // cross; containers without a layout still need setSize.
        setMinimumSize(size);
        setPreferredSize(size);
        setMaximumSize(size);
        m_color = DefaultColor;
        m_location = locationBean;
        // Add listener
        locationBean.addPropertyListener(LocationBean.class, new PropertyListener<LocationBean>() {
            public void propertyChanged(PropertyEvent<LocationBean> event) {
                repaint();
            }
        });
    }

    @Override
    public void paint(Graphics g) {
        // Move to the new index position
        final Dimension dimension = getSize();
        // Repositioning happens inside paint, so a changed bean shows only after a repaint, which
        // the bean listener requests.
        setLocation(m_location.getX() - dimension.width / 2, m_location.getY() - dimension.height / 2);
        final int nHalfWidth = dimension.width / 2;
        final int nHalfHeight = dimension.height / 2;
        g.setColor(m_color);
        // Each pass draws lines i pixels either side of the middle, so i from 0 to 3 gives bars 7
        // pixels thick, with i=0 drawing the centre line twice: on a 40x40 component these are
        // rows and columns 17 to 23. Lines run from 0 to 2*half-1, so an odd size leaves the last
        // pixel undrawn.
        for (int i = 0 ; i < 4 ; i++) {
            g.drawLine(0, nHalfHeight - i, 2 * nHalfWidth - 1, nHalfHeight - i);
            g.drawLine(0, nHalfHeight + i, 2 * nHalfWidth - 1, nHalfHeight + i);
            g.drawLine(nHalfWidth - i, 0, nHalfWidth - i, 2 * nHalfHeight - 1);
            g.drawLine(nHalfWidth + i, 0, nHalfWidth + i, 2 * nHalfHeight - 1);
        }
        super.paint(g);
    }

    /**
     * Needs a non-null bean; the listener reacts only to later changes, so the bean's current
     * visibility is not applied until it fires.
     */
    public void setVisibility(final VisibilityBean visibilityBean) {
        m_visibility = visibilityBean;
        m_visibility.addPropertyListener(VisibilityBean.class, new PropertyListener<VisibilityBean>() {
            public void propertyChanged(PropertyEvent<VisibilityBean> event) {
                final boolean componentIsVisible = m_visibility.isVisible();
                setVisible(componentIsVisible);
                repaint();
            }
        });
    }

    /**
     * Doesn't repaint; the new colour appears at the next paint.
     */
    public void setColor(Color color) {
        m_color = color;
    }

}
