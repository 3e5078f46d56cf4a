/*
 * Makes the cross component draggable by the mouse. It stores the dragged centre in its
 * LocationBean, and the bean's change listener repaints the component so that
 * LocationComponent.paint moves it. Dragging is wired only when setMaximumPoint is called, since
 * that method attaches the listener. On its first paint the component seeds the bean with its
 * laid-out centre.
 */
package com.ixsano.standalone.ui.stage;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.MouseEvent;

import javax.swing.event.MouseInputAdapter;
import javax.swing.event.MouseInputListener;

/**
 * Allows component to be dragged on parent bounds and modifies
 * its attached {@link LocationBean} based on current component location.
 */
public class DragableLocationComponent extends LocationComponent {

	private static final long serialVersionUID = 7601306355200184649L;
	private boolean firstUse = true;
    private LocationBean locationBean;

    public DragableLocationComponent(LocationBean locationBean) {
        super(locationBean);
        this.locationBean = locationBean;
    }
    
    /**
     * Sets the maximum point of this component.
     * <p>
     * This component can not be dragged on coordinate greater than maximumPoint
     * @param maximumPoint
     */
    public void setMaximumPoint(final Point maximumPoint) {
            MouseInputListener mouseListener = new MouseInputAdapter() {
            // Press point in this component's own coordinates; each drag shifts the component by
            // the cursor's offset from it.
            private Point m_Delta = new Point(0, 0);
            @Override
            public void mousePressed(MouseEvent e) {
                m_Delta = new Point(e.getPoint());
            }

            @Override
            public void mouseDragged(MouseEvent e) {
            	Dimension parentDimension = getParent().getSize();
            	Dimension dimension = getSize();
            	
            	Point location = getLocation();
                Point mousePos = e.getPoint();
                Point newLocation = new Point();
                // Example: a 40x40 component at (100,100), pressed at (10,10) and dragged to
                // (15,12), gets top-left (105,102). A 300x300 parent leaves it unclamped, the
                // half-size shift gives centre (125,122), and a maximumPoint of (120,200) caps it
                // to (120,122).
                newLocation.x = location.x + (mousePos.x - m_Delta.x);
                newLocation.y = location.y + (mousePos.y - m_Delta.y);
            	newLocation.x = Math.max(newLocation.x,0);
                newLocation.y = Math.max(newLocation.y,0);
            	newLocation.x = Math.min(newLocation.x,parentDimension.width-dimension.width);
                newLocation.y = Math.min(newLocation.y,parentDimension.height-dimension.height);
                
                newLocation.x+= dimension.width/2;
                newLocation.y+= dimension.height/2;

                newLocation.x = newLocation.x<=maximumPoint.x ? newLocation.x : maximumPoint.x;
                newLocation.y = newLocation.y<=maximumPoint.y ? newLocation.y : maximumPoint.y;
                        
                locationBean.setLocation(newLocation);
            }
        };
        addMouseListener(mouseListener);
        addMouseMotionListener(mouseListener);
    }
    
    @Override
    public void paint(Graphics g) {
        // Without this seed the bean keeps its initial (-1,-1), and paint would move the cross so
        // it is centred just off the parent's top-left corner.
        if (firstUse) {
            m_location.setLocation(new Point(getX() + getWidth() / 2, getY() + getHeight() / 2));
            firstUse = false;
        }
        super.paint(g);
    }
}
