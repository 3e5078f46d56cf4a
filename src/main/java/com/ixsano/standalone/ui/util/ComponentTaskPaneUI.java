package com.ixsano.standalone.ui.util;

import javax.swing.JComponent;

import org.jdesktop.swingx.JXHyperlink;
import org.jdesktop.swingx.plaf.basic.BasicTaskPaneUI;

/**
 * Task pane look whose action links take the font and colour of a template component,
 * so that they match the labels placed in the pane.
 */
public class ComponentTaskPaneUI extends BasicTaskPaneUI {

	private final JComponent template;

	public ComponentTaskPaneUI(JComponent template) {
		this.template = template;
	}

	@Override
	protected void configure(JXHyperlink link) {
		super.configure(link);
		link.setFont(template.getFont());
		link.setForeground(template.getForeground());
	}
}
