package com.ixsano.standalone.ui.column;

import com.ixsano.standalone.ui.bindings.Property;
import com.ixsano.standalone.ui.bindings.PropertyEvent;
import com.ixsano.standalone.ui.bindings.PropertyListener;
import com.ixsano.standalone.ui.command.Command;
import com.ixsano.standalone.ui.command.CommandManager;
import com.ixsano.standalone.ui.conf.Config;
import com.ixsano.standalone.ui.model.Column;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.LayoutManager;
import java.awt.LayoutManager2;
import java.awt.Paint;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Class managing the display of a column.
 */
public class ColumnComponent extends JPanel {

  /**
   * generated serial ID
   */
  private static final long serialVersionUID = -5957792781074562325L;

  private final Log logger = LogFactory.getLog(ColumnComponent.class);

  /**
   * Layout manager for the column panel.
   */
  class ColumnLayoutManager implements LayoutManager2 {

    private final EnumMap<ColumnConstraint, Component> constraintMap = new EnumMap<ColumnConstraint, Component>(
        ColumnConstraint.class);

    private final EnumMap<ColumnConstraint, JLabel> labelMap = new EnumMap<ColumnConstraint, JLabel>(ColumnConstraint.class);

    private int leftWidth = 0;

    private final Log logger = LogFactory.getLog(ColumnLayoutManager.class);
    
    @Override
    public void addLayoutComponent(String name, Component comp) {
    }

    @Override
    public void removeLayoutComponent(Component comp) {
    }

    @Override
    public Dimension preferredLayoutSize(Container parent) {
      return ColumnComponent.this.getPreferredSize();
    }

    @Override
    public Dimension minimumLayoutSize(Container parent) {
      return ColumnComponent.this.getMinimumSize();
    }

    @Override
    public Dimension maximumLayoutSize(Container target) {
      return ColumnComponent.this.getMaximumSize();
    }

    @Override
    public float getLayoutAlignmentX(Container target) {
      return 0.5f;
    }

    @Override
    public float getLayoutAlignmentY(Container target) {
      return 0.5f;
    }

    @Override
    public void addLayoutComponent(Component comp, Object constraints) {
      if (constraints == null) {
        // The label area grows to the widest label added so far and never shrinks.
        leftWidth = Math.max(leftWidth, comp.getPreferredSize().width);
        return;
      }
      if (!(constraints instanceof ColumnConstraint)) {
        throw new IllegalArgumentException("invalid constraints type");
      }
      final ColumnConstraint cc = (ColumnConstraint) constraints;
      // Only one component is kept per constraint; adding another replaces the earlier one in the
      // layout.
      constraintMap.put(cc, comp);;
    }

    @Override
    public void invalidateLayout(Container target) {
    }

    /**
     * Returns the width of the panel left of the column.
     */
    public int getLeftWidth() {
      return leftWidth;
    }

    @Override
    public void layoutContainer(Container parent) {
      logger.debug("layout container "+parent);
      final int leftWidth = getLeftWidth();
      final int width = parent.getWidth() - leftWidth;
      final int height = parent.getHeight();
      // Every constrained component needs a label registered through addLabel under the same
      // constraint, or the label lookup below is null.
      for (Map.Entry<ColumnConstraint, Component> entry : constraintMap.entrySet()) {
        final ColumnConstraint cc = entry.getKey();
        final Component c = entry.getValue();
        final Dimension preferredSize = c.getPreferredSize();
        final int componentWidth = preferredSize.width;
        final int componentHeight = preferredSize.height;
        Point center = cc.getCenterPoint(width,height,componentWidth,componentHeight);
        c.setBounds(leftWidth + center.x - preferredSize.width / 2, center.y - preferredSize.height / 2,
            componentWidth, componentHeight);
        final JLabel label = labelMap.get(cc);
        final Dimension labelPreferredSize = label.getPreferredSize();
        // Labels sit 5 px from the left edge, with their top at the component's top.
        label.setBounds(5, center.y - preferredSize.height /2, 
              labelPreferredSize.width, labelPreferredSize.height);
      }
      
    }

    void addLabel(JLabel label, ColumnConstraint columnConstraint) {
      labelMap.put(columnConstraint, label);
    }
    
  }

  /** 
   * Flag set to true if we are in read only mode.
   */
  private static final boolean readOnly = Config.getConfig().isReadOnly();

  /**
   * Timer used for the blinking effect of the button (which is not always there).
   */
  private Timer buttonAnimator;

  /**
   * Blink mode when Faraday cup can be set
   * (false if blank, true if colored).
   */
  private boolean blink = true;

  /**
   * Object storing all the data displayed in this component.
   */
  private final Column column;

  /**
   * Current position (x-coordinate) of the Faraday cage.
   * It must be equal to faradayCagePosition after the animation is finished.
   */
  int faradayCageCurrentPosition;

  /** 
   * Position (x-coordinate) of the Faraday cage.
   */
  int faradayCagePosition;

  /**
   * Width of the component when faradayCagePosition has been calculated.
   * Used to be sure the position of the Faraday cage is correctly set.
   */
  int componentWidth = -1;

  /**
   * List of components whose display depends on the value of
   * column properties.
   */
  private final List<ColumnDisplayConstraint> disablingComponents =
    new ArrayList<ColumnDisplayConstraint>();

  /**
   * Color of the contour of column hardware (by default, orange).
   */
  private Color pathColor = new Color(255, 160, 0);
  
  /** Boolean showing whether the Faraday cage is moving. */
  private boolean moving = false;
  
  /** Timer used to animate the display of the Faraday cup. */
  private final Timer faradayAnimator;

  /** Button allowing to put the Faraday cup. */
  private JButton moveButton;

  /**
   * Constructor of the component.
   */
  public ColumnComponent(Column column) {
    // The JPanel constructor calls the overridden setLayout, which ignores null. The real manager
    // is then installed through super to bypass the override.
    super(null);
    super.setLayout(new ColumnLayoutManager());

    column.addPropertyListener(Column.FARADAY_CAGE_ON,
        new PropertyListener<Column>() {  
        @Override
        public void propertyChanged(PropertyEvent<Column> event) {
          if (componentWidth == 0) {
            // we do not want to display anything when the component is not displayed
            return;
          }
          // Stops the button blinking and forces the cup visible before animating it to its new
          // side.
          buttonAnimator.stop();
          blink = true;
          setFaradayCagePosition(true, false);
      }

    });

    /* Move the Faraday cup when the user is clicking the Faraday cup
     * area of the column. */
    super.addMouseListener(new MouseAdapter() {
      @Override
      public void mouseClicked(MouseEvent e) {
        if (readOnly || !Config.getConfig().isFaradayCupAvailable()) {
          // not available when read only
          return;
        }
        // launch Faraday cup operation only when the press occurs
        // on the Faraday cup area of the column image
        final int width = getWidth();
        final int height = getHeight();
        // The clickable band runs from 4/12 to 6/12 of the height; at 210 px that is y 70 to 105,
        // across the full width.
        final Rectangle2D.Float rect = new Rectangle2D.Float(0, 4 * height/12f, width, 2*height/12f);
        if (!rect.contains(e.getPoint()))
          return;
        
        buttonAnimator.start();
        moving = true;
        repaint();

        moveFaradayCage();  
      }
    });

    // Timer to do the action
    final Timer timer = new Timer(30,null);
    // One tick every 30 ms moves the cup 5 px, about 166 px per second. Coalescing merges ticks
    // that queue up while painting is slow.
    timer.setRepeats (true);
    timer.setCoalesce (true);
    timer.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        // The animation has reached its target. moveButton must already be set through
        // getMoveFaradayAction before either timer fires.
        if (!incrementFaradayCageCurrentPosition()) {
          timer.stop();
          moving = false;
          moveButton.setForeground(Color.BLACK);
        }
        repaint();
      }
    });
    faradayAnimator = timer;

    // For the Faraday cup button
    buttonAnimator = new Timer(500, new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        // Toggles every 500 ms. While blink is false the cup is not drawn, so cup and button flash
        // together, black and red.
        moveButton.setForeground(((blink = !blink)) ? Color.BLACK : Color.RED);
        repaint();
      }
    });

    this.column = column;
    // Calculate position of cap
    setFaradayCagePosition(false, true);
    // componentWidth starts at -1, so the first paint recomputes both positions from the real
    // width.
    incrementFaradayCageCurrentPosition();
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        repaint();
      }
    });
  }

  /**
   * Allow to set the value of the Faraday cup in the animation.
   */
  private boolean incrementFaradayCageCurrentPosition() {
    // Steps 5 px toward the target and snaps once within 5 px, returning false to stop the timer.
    // Example: current 100, target 112 gives 105, then snaps to 112. When already on target it
    // steps away once and comes back on the next tick.
    int positionInc = 5;
    // Allow to move slowly the cap when it changes position
    if (faradayCageCurrentPosition < faradayCagePosition) {
      faradayCageCurrentPosition += positionInc;
    } else {
      faradayCageCurrentPosition -= positionInc;
    }
    int distance = Math.abs(faradayCagePosition - faradayCageCurrentPosition);
    // Check is we are in unit behind where Faraday cage should be
    if (distance < positionInc) {
      faradayCageCurrentPosition = faradayCagePosition;
      return false;
    }
    return true;
  }

  public void setLayout(LayoutManager mgr) {
    if (mgr == null)
      return;
    // Any other manager is rejected so getColumnLayout's cast always holds.
    throw new UnsupportedOperationException();
  }

  private ColumnLayoutManager getColumnLayout() {
    return (ColumnLayoutManager) getLayout();
  }

  /**
   * Add a component with a label.
   * The component will be displayed only if the given
   * disablingProperties allow it.
   */
  public void addItem(String label, String name, Component component,  ColumnConstraint  constraints, 
      ColumnDisplayProperty...disablingProperties) {
    final JLabel labelComponent = createLabelComponent(component, constraints, label);
    labelComponent.setName(name);
    if (disablingProperties.length > 0) {
      final ColumnDisplayConstraint cdc = new ColumnDisplayConstraint(column, component, labelComponent, disablingProperties);
      disablingComponents.add(cdc);
    }
  }

  private JLabel createLabelComponent(Component component, ColumnConstraint columnConstraint, String label) {
    add(component, columnConstraint);
    final JLabel labelComponent = new JLabel(label);
    add(labelComponent);
    getColumnLayout().addLabel(labelComponent, columnConstraint);
    return labelComponent;
  }

  protected void paintComponent(Graphics g) {
    super.paintComponent(g);
    // A copy is used so the translation, stroke and hints set while painting do not reach the
    // child components.
    final Graphics2D g2D = (Graphics2D)g.create();
    // show the moving message
    if (moving) {
      paintMessage(g2D);
    }
    try {
      paintColumn(g2D);
    }
    finally {
      g2D.dispose();
    }
    // set components visible or not depending on the value of the corresponding property
    for (ColumnDisplayConstraint cdc : disablingComponents) {
      cdc.computeComponentVisibility();
    }
  }

  /**
   * Method for redrawing the column.
   */
  private void paintColumn(Graphics2D g) {
    // Resise in order to display the Faraday cage
    int width = getWidth(); 
    // After a resize, the target is recomputed for the new width and the cup jumps there instead
    // of animating.
    if (componentWidth != width) {
      // place Faraday cage without animation
      setFaradayCagePosition(false, false);
      faradayCageCurrentPosition = faradayCagePosition;
      componentWidth = width;
    }
    // Compute shape of the column
    final int leftWidth = getColumnLayout().getLeftWidth();
    // From here on, coordinates are relative to the column area; faradayCagePosition uses the same
    // origin.
    width = width - leftWidth;
    final int height = getHeight();

    g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    final float heightGunTop = 2;
    // At height 210: gun bottom 30, lens bottom 100, base top 170, base bottom 208.
    final float heightGun = height/7f;
    final float heightLens = heightGun + height/3f;
    final float heightBottomTop = heightLens + height/3f;
    final float heightBottom = height - 2f;
    // At column width 240: body spans 40 to 120, the narrow part 60 to 100, and the base 32 to
    // 128.
    final float widthLeft = width / 6f;
    final float widthRight = width/2f;
    final float widthLeftCol = width/4f;
    final float widthRightCol = 5f*width/12f;
    final float widthLeftBase = 2f*width/15f;
    final float widthRightBase = 8f*width/15f;
    // Draw all the contour
    final GeneralPath path = new GeneralPath();
    path.moveTo(widthLeft,       heightGunTop);
    path.lineTo(widthLeft,       heightGun);
    path.lineTo(widthLeftCol,      heightGun);
    path.lineTo(widthLeftCol,      heightLens);
    path.lineTo(widthLeft,       heightLens);
    path.lineTo(widthLeft,       heightBottomTop);
    path.lineTo(widthLeftBase,      heightBottomTop);
    path.lineTo(widthLeftBase,      heightBottom);
    path.lineTo(widthRightBase,      heightBottom);
    path.lineTo(widthRightBase,      heightBottomTop);
    path.lineTo(widthRight,      heightBottomTop);
    path.lineTo(widthRight,      heightLens);
    path.lineTo(widthRightCol,      heightLens);
    path.lineTo(widthRightCol,      heightGun);
    path.lineTo(widthRight,      heightGun);
    path.lineTo(widthRight,      heightGunTop);
          
    path.closePath();
    g.translate(leftWidth, 0);

    // Draw the contour of the image
    g.setStroke(new BasicStroke(2.0f));
    // Color of column changes if Cage is on
    if (column.isFaradayCageOn()) {
      g.setColor(new Color(220, 220, 220));
    } else {
      g.setColor(new Color(255, 255, 192));
    }
    g.fill(path);
    g.setColor(pathColor);
    g.draw(path);

    // Draw Faraday cup
    if (Config.getConfig().isFaradayCupAvailable()) {
      if (blink) {
        g.setStroke(new BasicStroke(3.0f,BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER));
        g.setColor(Color.BLACK);
        // This is width/6; at width 240 the cup is 40 px wide, centred on the current position,
        // with a 40 px line to its right. At height 210 its rim is at y 85.
        final float halfSize = widthRightCol - widthLeftCol;
        final float cupDepth = 10f;
        final float cupLeftEnd = faradayCageCurrentPosition - halfSize + 20f;
        final float cupRightEnd = faradayCageCurrentPosition + halfSize - 20f;
        final float heightFaradayLine = heightLens - cupDepth - 5;
        final GeneralPath pathFaraday = new GeneralPath();
        pathFaraday.moveTo(cupLeftEnd, heightFaradayLine);
        pathFaraday.lineTo(cupLeftEnd, heightFaradayLine + cupDepth);
        pathFaraday.lineTo(cupRightEnd, heightFaradayLine + cupDepth);
        pathFaraday.lineTo(cupRightEnd, heightFaradayLine);
        pathFaraday.lineTo(cupRightEnd + halfSize, heightFaradayLine);
        g.draw(pathFaraday);
      }
    }
  }

  /**
   * Calculate Faraday cage position to deduce its graphic position.
   */
  void setFaradayCagePosition(boolean animate, boolean invert) {
    // The target is a third of the column width when the cage is on and two thirds when off.
    // invert uses the opposite state.
    final int width = getWidth() - getColumnLayout().getLeftWidth();
    // isFaradayCageOn = position of cap when it comes from online
    boolean faradayCageOn = invert ? !column.isFaradayCageOn() : column.isFaradayCageOn();
    faradayCagePosition = faradayCageOn ? width/3 : 2*width/3;
    final boolean isRunning = faradayAnimator.isRunning();
    // A running timer reads faradayCagePosition on each tick, so it is not restarted and heads for
    // the new target.
    if (animate && !isRunning) {
      faradayAnimator.start();
    }
  }

  /**
   * Get the preferred size of the component.
   */
  public Dimension getPreferredSize() {
    if (isPreferredSizeSet())
      return super.getPreferredSize();
    // Default 300 x 210 unless a size was set explicitly; the layout manager reports these sizes
    // too.
    return new Dimension(300,210);
  }

  /**
   * Get the minimum size of the component.
   */
  public Dimension getMinimumSize() {
    if (isMinimumSizeSet())
      return super.getMinimumSize();
    return new Dimension(300, 210);
  }

  /** Command to change state of Faraday cup. */
  private void moveFaradayCage() {
    try {
      CommandManager.getCommandManager().applyOneCommand(new Command() {      
        // The requested state is fixed when the command is built: the opposite of the state at
        // click time.
        final boolean faradayCageOn = !column.isFaradayCageOn();
        @Override
        public Property<?> getProperty() {
          return Column.FARADAY_CAGE_ON;
        }
  
        @Override
        public Object getValue() {
          return faradayCageOn;
        }
  
        @Override
        public String toString() {
          return getProperty().getName() + " " + getValue();
        }

        @Override
        public Object getSource() {
          return column;
        }

        @Override
        public void reset() {
          // Nothing to do
        }
  
      });
    } catch (InterruptedException ie) {
      logger.error("Exception during command launch: " + ie);
    }
      
  }
  
  public Action getMoveFaradayAction(String name, JButton moveButton) {
    // This button is the one both timers recolour, so it must be passed before any animation
    // starts.
    this.moveButton = moveButton;
    return new AbstractAction(name) {
      private static final long serialVersionUID = 751613072689919193L;

      @Override
      public void actionPerformed(ActionEvent e) {
        buttonAnimator.start();
        moving = true;
        repaint();
        
        moveFaradayCage();  
      }
    };
  }

  private void paintMessage(Graphics2D g2) {
    final int positionX = 0;
    final int positionY = 80;
    // A 20 px gradient band at y 80 across the full width. The previous paint is restored
    // afterwards.
    final Paint p = g2.getPaint();
    final FontMetrics fm = g2.getFontMetrics();
    final GradientPaint gp = new GradientPaint(positionX, positionY, new Color(242, 129, 106), 
                                               positionX + getWidth(), positionY + fm.getHeight(), Color.WHITE);
    g2.setPaint(gp);
    g2.fillRect(positionX, positionY, getWidth() , 20);
    g2.setPaint(p);
    g2.setColor(Color.BLACK);
    g2.drawString("Moving Faraday Cup...", positionX + 2, positionY + fm.getHeight() - 2);      
  }
}
