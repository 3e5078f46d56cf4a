/*
 * Draggable cross that also feeds a StageLocationBean, wired for dragging from construction. Drags
 * and double-click moves share computeLocation, which writes the clamped centre into the inherited
 * bean. The stage bean is updated only when a drag ends or modifyLocation runs, from
 * locationBeanPoint, which mirrors the last committed centre. maximumPoint starts unbounded and is
 * tightened later through setMaximumPoint.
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
public class DragableStageLocationComponent extends LocationComponent {

  private static final long serialVersionUID = 7601306355200184649L;
  private boolean firstUse = true;
  /**
   * Centre last handed to the stage bean; modifyLocation also uses it as the delta, so it must
   * hold the component's current centre, which the first paint sets.
   */
  private Point locationBeanPoint;
  private final StageLocationBean stageLocationBean;
  private Point maximumPoint = new Point(Integer.MAX_VALUE, Integer.MAX_VALUE); // no bound until the image is loaded

  public DragableStageLocationComponent(LocationBean locationBean, final StageLocationBean stageLocationBean) {
    super(locationBean);
    this.stageLocationBean = stageLocationBean;
    MouseInputListener mouseListener = new MouseInputAdapter() {
      private Point m_Delta = new Point(0, 0);

      @Override
      public void mousePressed(MouseEvent e) {
        m_Delta = new Point(e.getPoint());
      }

      @Override
      public void mouseDragged(MouseEvent e) {
        computeLocation(e.getPoint(), m_Delta);
      }

      @Override
      public void mouseReleased(MouseEvent e) {
        // Only the release commits to the stage bean, so intermediate drag positions reach the
        // inherited bean alone.
        locationBeanPoint = new Point(locationBean.getX(), locationBean.getY());
        stageLocationBean.setLocation(locationBeanPoint);
      }
    };
    addMouseListener(mouseListener);
    addMouseMotionListener(mouseListener);

  }

  @Override
  public void paint(Graphics g) {
    if (firstUse) {
      m_location.setLocation(new Point(getX() + getWidth() / 2, getY() + getHeight() / 2));
      locationBeanPoint = new Point(m_location.getX(), m_location.getY());
      firstUse = false;
    }
    super.paint(g);
  }

  /**
   * Expects mousePos in the parent's coordinates; using the current centre as delta makes the
   * top-left mousePos minus half the size. Example: a 40x40 cross centred at (120,120) sits at
   * (100,100); a click at (200,150) gives top-left (180,130) and centre (200,150). Must not run
   * before the first paint, while locationBeanPoint is still null.
   */
  public void modifyLocation(Point mousePos) {
    computeLocation(mousePos, locationBeanPoint);
    locationBeanPoint = new Point(m_location.getX(), m_location.getY());
    stageLocationBean.setLocation(locationBeanPoint);
  }
  
  /**
   * Sets the maximum point of this component.
   * <p>
   * This component can not be dragged on coordinate greater than maximumPoint
   * @param maximumPoint
   */
  public void setMaximumPoint(final Point maximumPoint) {
    this.maximumPoint = maximumPoint;
  }

  /**
   * Clamps the top-left so the whole component stays inside the parent, converts it to the centre,
   * then caps the centre at maximumPoint; if the parent is smaller than the component, the min
   * bound goes negative and wins over the zero bound.
   */
  private void computeLocation(Point mousePos, Point delta) {
    Dimension parentDimension = getParent().getSize();
    Dimension dimension = getSize();

    Point location = getLocation();
    Point newLocation = new Point();
    newLocation.x = location.x + (mousePos.x - delta.x);
    newLocation.y = location.y + (mousePos.y - delta.y);
    newLocation.x = Math.max(newLocation.x, 0);
    newLocation.y = Math.max(newLocation.y, 0);
    newLocation.x = Math.min(newLocation.x, parentDimension.width - dimension.width);
    newLocation.y = Math.min(newLocation.y, parentDimension.height - dimension.height);

    newLocation.x += dimension.width / 2;
    newLocation.y += dimension.height / 2;

    newLocation.x = newLocation.x <= maximumPoint.x ? newLocation.x : maximumPoint.x;
    newLocation.y = newLocation.y <= maximumPoint.y ? newLocation.y : maximumPoint.y;

    m_location.setLocation(newLocation);
  }
}
