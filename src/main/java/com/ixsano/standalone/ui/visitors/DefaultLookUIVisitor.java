package com.ixsano.standalone.ui.visitors;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JSpinner;
import javax.swing.JTextField;

/**
 * Default UI Visitor, applies the default look to visited components
 */
public class DefaultLookUIVisitor extends UIVisitor {

    /**
     * Holds no state, so one shared instance serves all callers.
     */
    public static final DefaultLookUIVisitor INSTANCE = new DefaultLookUIVisitor();

    @Override
    public void visitTextField(final JTextField textField) {
        super.visitTextField(textField);
        // Selecting everything on focus lets typing replace the whole value. Non-editable fields
        // are skipped.
        textField.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent e) {
                if (textField.isEditable()) {
                    textField.selectAll();
                }
            }
        });
		textField.setHorizontalAlignment(JTextField.CENTER);
	}

	public void visitButton(AbstractButton button) {
		super.visitButton(button);
		// we check, if name of the button is set by its action
		// if it is, don't do anything
		Action action = button.getAction();
		// Only buttons whose action has no NAME lose their fill and border. Buttons without an
		// action keep their look.
		if (action == null)
			return;
		if (action.getValue(Action.NAME) != null)
			return;

		// otherwise, set it's style to getting rid of all the visuals
		button.setContentAreaFilled(false);
		button.setBorderPainted(false);
	}

    /**
	 * Applies TextField specific style changes to the embedded JTextField
	 */
	public void visitSpinner(JSpinner spinner) {
		super.visitSpinner(spinner);
		JComponent editor = spinner.getEditor();
		// Only the default editor exposes a text field; custom editors are left as they are.
		if (editor instanceof JSpinner.DefaultEditor) {
			visitTextField(((JSpinner.DefaultEditor) editor).getTextField());
		}
	}
}
