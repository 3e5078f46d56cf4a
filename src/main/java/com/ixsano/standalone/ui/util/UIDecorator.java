package com.ixsano.standalone.ui.util;

import com.ixsano.standalone.locale.BorderTitleText;
import com.ixsano.standalone.ui.visitors.UIVisitor;

import java.awt.Component;
import java.awt.Container;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.jdesktop.swingx.JXTaskPane;

/**
 * Hands every component under a container to each visitor. Widgets (fields, buttons, labels, tables...)
 * are visited but not walked into; other containers are walked recursively.
 */
public final class UIDecorator {

	private UIDecorator() {
	}

	public static void decorate(Container root, UIVisitor... visitors) {
		for (Component c : root.getComponents()) {
			boolean widget = true;
			for (UIVisitor visitor : visitors) {
				widget = visit(c, visitor);
			}
			if (!widget && c instanceof Container) {
				decorate((Container) c, visitors);
			}
		}
	}

	/** @return true if c is a widget whose children are not walked */
	private static boolean visit(Component c, UIVisitor visitor) {
		if (c instanceof BorderTitleText) {
			visitor.visitBorderTitleText((BorderTitleText) c);
		} else if (c instanceof JTextField) {
			visitor.visitTextField((JTextField) c);
		} else if (c instanceof JComboBox) {
			visitor.visitComboBox((JComboBox) c);
		} else if (c instanceof AbstractButton) {
			visitor.visitButton((AbstractButton) c);
		} else if (c instanceof JSpinner) {
			visitor.visitSpinner((JSpinner) c);
		} else if (c instanceof JLabel) {
			visitor.visitLabel((JLabel) c);
		} else if (c instanceof JTable) {
			visitor.visitTable((JTable) c);
		} else {
			if (c instanceof JXTaskPane) {
				visitor.visitTaskPane((JXTaskPane) c);
			} else if (c instanceof JComponent) {
				visitor.visitComponent((JComponent) c);
			}
			return false;
		}
		return true;
	}
}
