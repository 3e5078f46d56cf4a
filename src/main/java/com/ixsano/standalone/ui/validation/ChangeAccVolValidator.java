/*
 * Watches an accelerating-voltage text field. On each key release it reparses the text, sets or
 * clears an info message depending on whether the number differs from the value given at
 * construction, and fires ERROR_MESSAGE through validate. getMessageInfo builds a fresh INFO
 * MessageInfo on each call, and clicking it runs the supplied action.
 */
package com.ixsano.standalone.ui.validation;

import com.ixsano.standalone.ui.bindings.AbstractBean;
import com.ixsano.standalone.ui.bindings.InvalidInputException;

import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JTextField;

/**
 * Classe supervisant la saisie dans le champs de modification de la tension d'accélération.
 * 
 */
public class ChangeAccVolValidator extends AbstractBean implements ComponentValidator {

    /** Le composant associé */
    private final JTextField changeField;

    /**
     * Null when the field is empty, unparsable or equal to the initial value, otherwise the info
     * text; getMessageInfo derives its whole result from it.
     */
    private String errorMessage;

    /** Action liée au message. */
    private final Action action;

    /** valeur du nouveau champs */
    private Double newValue;

    /** Constructeur */
    public ChangeAccVolValidator(final JTextField changeField, final Double value, final Action action) {
        this.changeField = changeField;

        this.action = action;

        changeField.addKeyListener(new KeyAdapter() {
            public void keyReleased(final KeyEvent e) {
                try {
                    // Empty text gives null directly, without a parse attempt; for example "12.5"
                    // gives 12.5, while "abc" throws NumberFormatException and also ends as null
                    // below.
                    newValue = "".equals(changeField.getText()) ? null : Double.parseDouble(changeField.getText());
                } catch (NumberFormatException nfe) {
                    newValue = null;
                }
                // Compares primitive doubles, so typing "15" when value is 15.0 clears the
                // message; value must be non-null or unboxing throws here.
                if (newValue != null && (newValue.doubleValue() != value.doubleValue())) {
                    errorMessage = "Change accelerating voltage";
                } else {
                    errorMessage = null;
                }
                try {
                    validate();
                } catch (InvalidInputException e1) {
                    e1.printStackTrace();
                }
            }
        });

    }

    /** {@inheritDoc} */
    @Override
    public JComponent getComponent() {
        return changeField;
    }

    /** {@inheritDoc} */
    @Override
    public void validate() throws InvalidInputException {
        firePropertyChanged(ERROR_MESSAGE);
    }

    public MessageInfo getMessageInfo() {
        if (errorMessage != null) {
            return new MessageInfo(errorMessage, MessageToolTip.MessageType.INFO, new AbstractAction() {
                @Override
                public void actionPerformed(final ActionEvent event) {
                    // Clearing before the action runs and before validate fires means listeners
                    // then read a null MessageInfo and drop the message.
                    errorMessage = null;
                    action.actionPerformed(event);
                    try {
                        validate();
                    } catch (InvalidInputException e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            return null;
        }
    }
}
