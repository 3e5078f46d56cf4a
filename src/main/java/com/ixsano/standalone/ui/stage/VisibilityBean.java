/*
 * Holds one shared visible flag; each component bound to it hears the same change events.
 */
package com.ixsano.standalone.ui.stage;

import com.ixsano.standalone.ui.bindings.AbstractBean;
import com.ixsano.standalone.ui.bindings.Property;

/**
 * Visible state shared by the components that show one calibration point.
 */
public class VisibilityBean extends AbstractBean {

	public static final Property<VisibilityBean> VISIBLE = Property.create(VisibilityBean.class, "visible");

	/**
	 * Points start visible until setVisible(false) is called.
	 */
	private boolean visible = true;

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		boolean old = this.visible;
		this.visible = visible;
		// Both the previous and the new value are passed, so listeners can tell a real toggle from
		// a repeated set.
		firePropertyChanged(VISIBLE, old, visible);
	}
}
