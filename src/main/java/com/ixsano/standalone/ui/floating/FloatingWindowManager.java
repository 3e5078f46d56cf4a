package com.ixsano.standalone.ui.floating;

import com.ixsano.standalone.ui.ProbeMainFrame;
import com.ixsano.standalone.ui.bindings.PropertyEvent;
import com.ixsano.standalone.ui.bindings.PropertyListener;

import java.awt.Rectangle;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Manager of the floating windows.
 * Different types of floating windows exist (see {@link FloatingWindowType}).
 * This manager displays the different types with a stack functioning :
 * when you ask the display of a new floating window, it is placed above the last visible window that has not been
 * moved, and when a window is hidden the windows above it are lowered.
 * Moved windows are not lowered by the manager.
 */
public class FloatingWindowManager {

	/**
	 * Single reference of floating window manager
	 */
	private static FloatingWindowManager floatingWindowManager = null;

	/**
	 * Map containing differents types of floating window, to retrieve easily them.
	 * 
	 */
	private Map<FloatingWindowType, FloatingWindow> windows;

	/**
	 * Visible windows, for all list operations
	 */
	private List<FloatingWindow> visibleWindows;

	/**
	 * Rectangle that encloses the other visible windows, in the part of screen where they are stacked
	 */
	private Rectangle windowZone;

	/**
	 * Builds the floating windows manager with the given (main) window as owner.
	 * Creates all the differents types of floating window
	 * and adds listeners on these to mantain the communication relationship with the manager
	 * 
	 * @param owner
	 *            The main window of application, used as owner of the floating windows
	 */
	private FloatingWindowManager(final ProbeMainFrame owner) {
		// One window per type is built here, so the map never lacks an enum value. The list keeps
		// display order: earlier entries sit lower on screen.
		windows = new HashMap<FloatingWindowType, FloatingWindow>();
		visibleWindows = new ArrayList<FloatingWindow>();
		windowZone = new Rectangle();
		for (FloatingWindowType type : FloatingWindowType.values()) {
			final FloatingWindow window = new FloatingWindow(type, owner);
			windows.put(type, window);

				// Listener on visibility 
				window.addPropertyListener(FloatingWindow.VISIBLE, new PropertyListener<FloatingWindow>() {
					// Listener on moves, kept so that it can be removed when the window is hidden
					private PropertyListener<FloatingWindow> listener = null;

					@Override
					public void propertyChanged(PropertyEvent<FloatingWindow> event) {
						// The window is appended when shown, so the newest window is always last
						// in the list and stacked on top.
						if ((Boolean) event.getValue()) {
							visibleWindows.add(window);
							// Only moveable models get a move listener. Other windows always stay
							// in the stack.
							if (window.getType().getModel().isMoveable()) {

								// When a window is visible
								listener = new PropertyListener<FloatingWindow>() {
									@Override
									public void propertyChanged(PropertyEvent<FloatingWindow> event) {
										// Only a MOVED value of true is checked. The zone is
										// computed fresh each time because the other windows may
										// have changed.
										if ((Boolean) event.getValue()) {
											// listener to determines if the window has been moved out of the zone
											// of the other windows.
											// If yes, the window will be non lowered by the
											// manager.
											int width = 0;
											int height = 0;
											// Compute the sum of height of all others windows and get the greater
											// width
											for (FloatingWindow windowToTest : visibleWindows) {
												if (windowToTest != window) {
													if (windowToTest.getWidth() > width) {
														width = windowToTest.getWidth();
													}
													height += windowToTest.getHeight();
												}
											}
											// Computes the zone rectangle relative to parent container
											windowZone.width = width;
											windowZone.height = height;
											// The zone is anchored at the owner's bottom right
											// corner. For example, an owner at x=100 with width
											// 800 and a widest other window of 300 gives x=600.
											windowZone.x = (int) (owner.getX() + owner.getWidth() - windowZone.getWidth());
											windowZone.y =
												(int) (owner.getY() + owner.getMainWindowHeight() - windowZone
														.getHeight());
											// Now, if the window doesn't intersect the windowZone rectangle, the
											// windows above it are lowered
											if (!window.getBounds().intersects(windowZone)) {
												// The listener removes itself, so lowering happens
												// at most once per showing of the window.
												window.removePropertyListener(FloatingWindow.MOVED, this);
												lowerWindows(window);
											}
										}
									}
								};
								window.addPropertyListener(FloatingWindow.MOVED, listener);
							}
						}
						else {
							// A moved window left no gap in the stack, so the windows above it
							// stay where they are.
							if (!window.isMoved()) {
								// This must run before the window leaves the list, because
								// lowerWindows finds its position with indexOf.
								lowerWindows(window);
							}
							// The listener is null for non-moveable types and for a window that
							// already left the zone.
							window.removePropertyListener(FloatingWindow.MOVED, listener);
							visibleWindows.remove(window);
						}
					}
				});

				// Listener on the container / Displaying ZONE
				owner.addComponentListener(new ComponentAdapter() {

					@Override
					public void componentMoved(ComponentEvent e) {
						// Unmoved windows are restacked from offset 0 upward in list order. Moved
						// windows keep their place.
						int globalHeight = 0;
						for (FloatingWindow window : visibleWindows) {
							if (!window.isMoved()) {
								window.moveWithOwner(globalHeight);
								globalHeight += window.getHeight();
							}
						}
					}
				});		
		}
	}

	/**
	 * Creates the single instance of the manager if not already created.
	 * 
	 * @param owner The parent container
	 */
	public static void createFloatingWindowManager(ProbeMainFrame owner) {
		// This is not synchronized, unlike the getter. It must be called before getWindowManager,
		// which returns null until then.
		if (floatingWindowManager == null) {
			floatingWindowManager = new FloatingWindowManager(owner);
		}
	}

	/**
	 * Get the single instance of the floating window manager.
	 * 
	 * @return The single instance of the floating window manager.
	 */
	public synchronized static FloatingWindowManager getWindowManager() {
		return floatingWindowManager;
	}

	/**
	 * Displays a floating window of the given type without animation of text. Works like
	 * {@link #displayWindow(FloatingWindowType, FloatingWindowMessage, boolean)}, with the last argument at
	 * <code>false</code>.
	 * 
	 * @param type
	 *            The type of the window to displays
	 * @param message
	 *            The message wrapping the títle and message of the window
	 * @see #displayWindow(FloatingWindowType, FloatingWindowMessage, boolean)
	 */
	public synchronized void displayWindow(FloatingWindowType type, FloatingWindowMessage message) {
		this.displayWindow(type, message, false);
	}

	/**
	 * Displays a floating window of the given type with an animation of text or not.
	 * If the window is not already visible, it is placed above the upper visible window that has not been moved.
	 * 
	 * @param type
	 *            Type of the window to displays.
	 * @param message
	 *            The message wrapping the títle and message of the window.
	 * @param textAnim
	 *            Start or not an animation of text
	 */
	public synchronized void displayWindow(FloatingWindowType type, FloatingWindowMessage message, boolean textAnim) {
		FloatingWindow windowToOpen = windows.get(type);
		// A window that is already visible keeps its position; only its content is refreshed.
		if (!windowToOpen.isVisible()) {
			// Verifies if there is visible windows
			int visibleWindowsCount = visibleWindows.size();
			// Detects the dimensions defined by type of display model
			int width = type.getModel().getWidth();
			int height = type.getModel().getHeight();
			// A value of -1 means the model gives no size, and the window keeps its current size.
			if (width != -1 && height != -1) {
				windowToOpen.setSize(width, height);
			}
			// If yes
			if (visibleWindowsCount > 0) {
				// Finds the upper visible window (if exists)
				boolean upperWindowFound = false;
				// The search runs from the top of the stack down to the first window that has not
				// been moved.
				int upperWindowIndex = visibleWindowsCount - 1;
				FloatingWindow browsingWindow = null;
				while (!upperWindowFound && upperWindowIndex > -1) {
					browsingWindow = visibleWindows.get(upperWindowIndex--);
					upperWindowFound = !browsingWindow.isMoved();
				}
				FloatingWindow upperWindow = upperWindowFound ? browsingWindow : null;
				// Sets the vertical position of the window (replaces it upper the last visible window)
				if(upperWindow != null) {
					// When the model gives no height, 75 is used. For example, an upper window at
					// y=500 gives y=425.
					windowToOpen.setY(upperWindow.getY() - (height > -1 ? height : 75));
				}
				else {
					// Every visible window has been moved, so this one starts at the base of the
					// stack.
					windowToOpen.setYDecal(0);
				}
			}
			else {
				windowToOpen.setYDecal(height > -1 ? height : 75);
			}
		}
		// Invokes the window displayer
		windowToOpen.displayFloatingWindow(message, textAnim);
	}

	/**
	 * Method that lowers all the visible windows under the given floating window (than is being hidden).
	 * This method is called when a floating window is hidden and when it's not moved.
	 * 
	 * @param closedWindow
	 *            The floated window that is being hidden
	 */
	private void lowerWindows(FloatingWindow closedWindow) {
		// The hidden window's height is the gap. For example, a 75 high window leaves the windows
		// above it 75 lower.
		int decal = closedWindow.getHeight();
		// If the window is not in the list, indexOf gives -1, so every visible window is lowered.
		int windowIndex = visibleWindows.indexOf(closedWindow);
		windowIndex++;
		while (windowIndex < visibleWindows.size()) {
			FloatingWindow windowToLower = visibleWindows.get(windowIndex);
			// Translation over y axis (because the disparition of the window above this one)
			if (!windowToLower.isMoved()) {
				windowToLower.setY(windowToLower.getY() + decal);
			}
			windowIndex++;
		}
	}

	/**
	 * Adds a listener of visibility on a window that is managed by this manager.
	 * 
	 * @param type
	 *            The type of the window to listen.
	 * @param listener
	 *            The listener to add to the window.
	 */
	public void addWindowVisibleListener(FloatingWindowType type, PropertyListener<FloatingWindow> listener) {
		FloatingWindow window = windows.get(type);
		// A null type finds no window, and nothing is added.
		if (window != null) {
			window.addPropertyListener(FloatingWindow.VISIBLE, listener);
		}
	}

	/**
	 * Removes a listener of visibility on a window that is managed by this manager.
	 * 
	 * @param type
	 *            The type of the window to listen.
	 * @param listener
	 *            The listener to back from the window.
	 */
	public void removeWindowVisibleListener(FloatingWindowType type, PropertyListener<FloatingWindow> listener) {
		FloatingWindow window = windows.get(type);
		if (window != null) {
			window.removePropertyListener(FloatingWindow.VISIBLE, listener);
		}
	}
}
