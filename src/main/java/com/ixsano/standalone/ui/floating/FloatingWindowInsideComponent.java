/*
 * Body of a floating window: the embedded component and its message sink.
 */
package com.ixsano.standalone.ui.floating;

import javax.swing.JComponent;

interface FloatingWindowInsideComponent {

	JComponent getComponent();
	void setMessage(FloatingWindowMessage message);

}
