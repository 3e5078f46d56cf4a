/*
 * Manages a borderless JWindow tied to the main frame's right edge that slides in from the right.
 * It shows an icon, the model's inside component, and a bottom bar with a close button and an
 * optional legend. Content, colors, icon and behavior come from the FloatingWindowModel of its
 * FloatingWindowType. The visible and moved flags are bean properties that fire change events, so
 * other code can follow the window's state. For a movable model, a glass pane turns drags into
 * window moves and hit-tests clicks on the close button. When the model saves positions, a window
 * closed after a drag reopens once at that spot.
 */
package com.ixsano.standalone.ui.floating;

import com.ixsano.standalone.ui.ProbeMainFrame;
import com.ixsano.standalone.ui.bindings.AbstractBean;
import com.ixsano.standalone.ui.bindings.Property;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JWindow;
import javax.swing.Timer;

public class FloatingWindow extends AbstractBean {

	private final ProbeMainFrame owner;
	private final JWindow floatingWindow;
	private boolean visible = false;
	private boolean moved = false;
	private final Action closeAction = createCloseAction("Close");
	private final JButton buttonClose = new JButton(closeAction);
	private final FloatingWindowType windowType;
	private final FloatingWindowModel windowModel;
	/**
	 * Offset of the mouse press inside the glass pane. It is subtracted from the screen position
	 * while dragging, so the window keeps its grab point.
	 */
	private int xDecal;
	private int yDecal;
	private JPanel mainPanel;
	private JPanel buttonPanel;

	private JPanel glassPane = new JPanel();

	/**
	 * Target size for the slide-in. The animator grows the window toward width, and height is used
	 * for the window and the initial icon size.
	 */
	private int width = 400;
	private int height = 75;
	private final ZoomImagePanel iconPanel;

	public static final Property<FloatingWindow> VISIBLE = Property.create(FloatingWindow.class, "visible");
	public static final Property<FloatingWindow> MOVED = Property.create(FloatingWindow.class, "moved");

	FloatingWindow(final FloatingWindowType windowType, final ProbeMainFrame owner) {
		super();
		this.owner = owner;
		this.floatingWindow = new JWindow(owner);
		this.windowType = windowType;

		windowModel = windowType.getModel();
		iconPanel = new ZoomImagePanel(windowModel.getIcon(), height);

		createWindow();

		if(windowModel.isMoveable()) {
			glassPane.addMouseListener(new MouseAdapter() {
				@Override
				public void mousePressed(final MouseEvent ev) {
					xDecal = ev.getX();
					yDecal = ev.getY();
				}

				@Override
				public void mouseClicked(final MouseEvent ev) {
					// The glass pane covers the close button, so clicks are hit-tested here. The
					// button's bounds are relative to the bottom bar, which sits below the inside
					// component, so y is shifted by that component's height. For example, a button
					// at y=5 under a 120-pixel-high table is matched at y=125.
					final Rectangle clickZone = buttonClose.getBounds();
					clickZone.y += windowModel.getInsideComponent().getComponent().getSize().getHeight();
					if(clickZone.contains(ev.getPoint())) {
						closeAction.actionPerformed(null);
					}
				}
			});
			glassPane.addMouseMotionListener(new MouseAdapter() {
				@Override
				public void mouseDragged(final MouseEvent ev) {
					setLocation(ev.getXOnScreen() - xDecal, ev.getYOnScreen() - yDecal);
					setMoved(true);
				}
			});
			floatingWindow.setGlassPane(glassPane);
		}
	}


	private void createWindow() {
		// Starting at width 0 on the owner's inner right edge lets the slide-in begin fully
		// collapsed. The y value puts the window's bottom on the owner's main-window bottom inset.
		floatingWindow.setSize(0, height);
		setLocation(owner.getX() + owner.getWidth() - owner.getInsets().right, owner.getY() + owner.getMainWindowHeight() - floatingWindow.getHeight() - owner.getInsets().bottom);

		mainPanel = new JPanel(new BorderLayout());
		mainPanel.setOpaque(false);
		mainPanel.setBackground(windowModel.getBackgroundColor());
		mainPanel.setBorder(BorderFactory.createLineBorder(windowModel.getBorderColor()));

		iconPanel.setBackground(windowModel.getBackgroundColor());

		// The window is shown at zero width, so nothing appears until the animator widens it.
		floatingWindow.setVisible(true);

		buttonPanel = new JPanel(new BorderLayout());
		buttonPanel.add(buttonClose, BorderLayout.LINE_END);
		if(windowModel.getLegendComponent() != null) {
			buttonPanel.add(windowModel.getLegendComponent(), BorderLayout.LINE_START);
		}
		buttonPanel.setBackground(windowModel.getBackgroundColor());
		buttonClose.setVisible(false);

		mainPanel.add(iconPanel, BorderLayout.LINE_START);
		mainPanel.add(windowModel.getInsideComponent().getComponent(), BorderLayout.CENTER);
		mainPanel.add(buttonPanel, BorderLayout.PAGE_END);

		floatingWindow.add(mainPanel);
	}

	public synchronized void displayFloatingWindow(final FloatingWindowMessage message, final boolean textAnim){
		if(isLocationSaved()) {
			moved = true;// Do not reset position if saved
		}
		showWindow(message, textAnim);
	}

	private void showWindow(final FloatingWindowMessage message, final boolean textAnim) {
		windowModel.setContent(message);

		floatingWindow.repaint();

		if(!visible) {
			if(!isLocationSaved()) {
				reinitWindowSizeAndPosition(false);
			} else {
				setLocation(savedPosition.x, savedPosition.y);
				// The saved position is used only once. The next opening after a close without a
				// drag goes back to the default right-edge position.
				savedPosition = null;
			}
			floatingWindow.setVisible(true);
			setVisible(true);
			animator.start();
		} else if(textAnim && (windowType == FloatingWindowType.ERROR || windowType == FloatingWindowType.FORMATTED_ERROR)) {
			iconPanel.startAnimation();
		}
	}

	/**
	 * Every 20 ms the left edge moves 10 pixels left and the width grows to reach the owner's
	 * inner right edge, until the left edge reaches the target x of that edge minus width. With
	 * width 400 this takes 40 ticks, about 0.8 s. A saved position already left of the target
	 * stops the animator on its first tick.
	 */
	private final Timer animator = new Timer(20, new ActionListener() {

		@Override
		public void actionPerformed(final ActionEvent arg0) {
			if(location.x > (owner.getX() + owner.getWidth() - owner.getInsets().right - width)) {
				floatingWindow.setSize(owner.getX() + owner.getWidth() - owner.getInsets().right - location.x + 10, height);
				setLocation(location.x - 10, location.y);
			} else {
				// Once the slide-in ends, the transparent glass pane becomes active for drags and
				// clicks. The close button is revealed only at this point.
				glassPane.setOpaque(false);
				glassPane.setVisible(true);
				buttonClose.setVisible(true);
				animator.stop();
				if(glassPane != null) {
					glassPane.setPreferredSize(new Dimension(floatingWindow.getSize().width - windowModel.getGlassPaneRightExceptionWidth(), floatingWindow.getSize().height));
				}
			}
		}
	});

	private void reinitWindowSizeAndPosition(final boolean firstLoad) {
		if(!firstLoad) {
			buttonClose.setVisible(false);
			floatingWindow.setSize(0, height);
			// Keeps the current y and puts x back at the right edge for a new slide-in. The field
			// is cleared here without firing VISIBLE; showWindow then calls setVisible(true),
			// which fires it.
			setLocation(owner.getX() + owner.getWidth() - owner.getInsets().right, location.y);
			visible = false;
		}
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(final boolean visible) {
		this.visible = visible;
		firePropertyChanged(VISIBLE);
	}

	public int getY() {
		return location.y;
	}

	public void setY(final int y) {
		// A y that would push the window's bottom below the owner's bottom inset is ignored.
		if(y + floatingWindow.getHeight() <= owner.getY() + owner.getMainWindowHeight() - owner.getInsets().bottom) {
			setLocation(location.x, y);
		}
	}

	public int getHeight() {
		return height;
	}

	public void moveWithOwner(final int globalHeight) {
		// Right-aligns the window to the owner at its current width and raises it globalHeight
		// pixels above the bottom-anchored default position.
		setLocation(owner.getX() + owner.getWidth() - floatingWindow.getWidth() - owner.getInsets().right, owner.getY() + owner.getMainWindowHeight() - floatingWindow.getHeight() - owner.getInsets().bottom - globalHeight);
	}

	public void setYDecal(final int yDecal) {
		setLocation(location.x, owner.getY() + owner.getMainWindowHeight() - floatingWindow.getHeight() - owner.getInsets().bottom);
	}

	public void setSize(final int width, final int height) {
		this.width = width;
		this.height = height;
		// Only the height applies at once; the new width is used by the next slide-in.
		floatingWindow.setSize(floatingWindow.getWidth(), height);
	}


	public boolean isMoved() {
		return moved;
	}

	public int getWidth() {
		return width;
	}

	public int getX() {
		return location.x;
	}

	public void setMoved(final boolean moved) {
		this.moved = moved;
		firePropertyChanged(MOVED);
	}

	public Rectangle getBounds() {
		return new Rectangle(location, floatingWindow.getSize());
	}

	public FloatingWindowType getType() {
		return windowType;
	}


	public void closeWindow() {
		floatingWindow.setVisible(false);
		setVisible(false);
	}


	private Action createCloseAction(final String name) {
		return new AbstractAction(name) {
			@Override
			public void actionPerformed(final ActionEvent ev) {
				closeWindow();
				// A position is remembered only when the model allows it and the window was
				// dragged since it was created or last shown with a saved position.
				if(windowModel.isPositionToBeSaved() && moved) {
					savedPosition = new Point(location);
				}
			}
		};
	}

	private Point savedPosition = null;

	/** Location last set: read back from the window, it can be stale or relative to a window manager's frame (X11) */
	private final Point location = new Point();

	private void setLocation(final int x, final int y) {
		location.setLocation(x, y);
		floatingWindow.setLocation(x, y);
	}

	private boolean isLocationSaved() {
		return windowModel.isPositionToBeSaved() && savedPosition != null;
	}
}
