package com.ixsano.standalone.ui.visitors;

import com.ixsano.standalone.locale.BorderTitleText;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.jdesktop.swingx.JXTaskPane;

/**
 * Base for per-type component passes. Each typed method defaults to visitComponent, so a subclass
 * can override visitComponent alone to treat every component alike. Overriding a typed method
 * without calling super skips visitComponent for that type.
 */
public abstract class UIVisitor {
	/**
	 * Default implementation calls visitComponent() on the supplied JTextField 
	 * 
	 * @param textField - JTextField to examine / process
	 */
	public void visitTextField(JTextField textField) {
		visitComponent(textField);
	}
	
	/**
	 * Default implementation calls visitComponent() on the supplied JComboBox
	 * 
	 * @param comboBox - JComboBox to examine / process
	 */
	public void visitComboBox(JComboBox comboBox) {
        visitComponent(comboBox);
    }

    /**
     * Default implementation calls {@link #visitComponent(JComponent)} on the supplied button.
     * 
     * @param button
     *            - button to examine / process
     */
	public void visitButton(AbstractButton button) {
        visitComponent(button);
    }

    /**
     * Default implementation calls {@link #visitComponent(JComponent)} on the supplied spinner.
     * 
     * @param spinner
     *            - spinner to examine / process
     */
	public void visitSpinner(JSpinner spinner) {
        visitComponent(spinner);
    }

    /**
     * Labels fall through to visitComponent as well. Border titles and task panes never reach
     * visitComponent, since they are not components.
     */
    public void visitLabel(JLabel label) {
        visitComponent(label);
    }

    /**
     * Default implementation calls {@link #visitComponent(JComponent)} on the supplied table.
     * 
     * @param table
     *            - table to examine / process
     */
	public void visitTable(JTable table) {
        visitComponent(table);
    }
	
	/**
	 * Default implementation does nothing. This edge case must be handled separately,
	 * since borders are not components 
	 * 
	 * @param borderTitleText - BorderTitleText to process
	 */
	public void visitBorderTitleText(BorderTitleText borderTitleText) {
		
	}

    /**
     * Default implementation does nothing, as SwingX taskPane is not a component
     * 
     * @param taskPane
     *            - taskpane to process
     */
	public void visitTaskPane(JXTaskPane taskPane) {
		
	}
	
    /**
     * Default implementation does nothing
     * 
     * @param component
     *            - to visit by default visitor
     */
	public void visitComponent(JComponent component) {
		
	}
}
