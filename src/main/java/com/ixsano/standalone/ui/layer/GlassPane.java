package com.ixsano.standalone.ui.layer;

import javax.swing.JComponent;

/**
 * Transparent top child of a {@link LayerComponent}: paints nothing and lets every mouse event through.
 */
class GlassPane extends JComponent {

	private static final long serialVersionUID = 1L;

	GlassPane() {
		setOpaque(false);
	}

	@Override
	public boolean contains(int x, int y) {
		return false;
	}
}
