/*
 * Checks the selected row of a stage-coordinates table on each mouse release over the table, using
 * StageCoordinatesModel.isValid. A failure sets the out-of-bounds message, fires ERROR_MESSAGE and
 * throws InvalidInputException; success clears the message and fires. The mouse listener ignores
 * the exception because the fired property already carries the outcome, and getComponent reports
 * the button as the validated component.
 */
package com.ixsano.standalone.ui.validation;

import com.ixsano.standalone.ui.bindings.AbstractBean;
import com.ixsano.standalone.ui.bindings.InvalidInputException;
import com.ixsano.standalone.ui.model.pos.StageCoordinatesModel;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JTable;

/**
 * Classe supervisant la sélection de ligne dans les tables correspondant aux positions de platine.
 * 
 */
public class GoButtonAgainstStageValidator extends AbstractBean implements ComponentValidator {

    /** Le message d'erreur en cours */
    private String errorMessage;
    private final JTable table;
    private final JButton button;

    /** Constructeur */
    public GoButtonAgainstStageValidator(final JTable table, final JButton button) {
        this.table = table;
        this.button = button;

        table.addMouseListener(new MouseAdapter() {
            public void mouseReleased(MouseEvent e) {
                try {
                    validate();
                } catch (InvalidInputException ee) {
                    // Silencieux
                }
            }
        });

    }

    /** @see ComponentValidator#getComponent() */
    public JComponent getComponent() {
        return button;
    }

    /** @see ComponentValidator#validate() */
    public void validate() throws InvalidInputException {
        // The model must be a StageCoordinatesModel or the cast throws; a selected row of -1 is
        // passed to isValid unchanged.
        StageCoordinatesModel model = (StageCoordinatesModel) table.getModel();
        if (!model.isValid(table.getSelectedRow())) {
            errorMessage = "Selected line cannot be used. One or more coordinates are out of bounds";
            firePropertyChanged(ERROR_MESSAGE);
            throw new InvalidInputException(errorMessage);
        }
        // Firing after clearing lets a listener see getMessageInfo return null and remove this
        // validator from its error set.
        errorMessage = null;
        firePropertyChanged(ERROR_MESSAGE);
    }

    /** @see ComponentValidator#getMessageInfo() */
    public MessageInfo getMessageInfo() {
        if (errorMessage == null) {
            return null;
        }

        return new MessageInfo(errorMessage);
    }
}
