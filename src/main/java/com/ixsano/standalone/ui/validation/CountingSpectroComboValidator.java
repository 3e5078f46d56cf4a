package com.ixsano.standalone.ui.validation;

import com.ixsano.standalone.ui.bindings.AbstractBean;
import com.ixsano.standalone.ui.bindings.InvalidInputException;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;

/**
 * Une exception est lancée si le combobox est positionné sur le dernier item (tous les spectros) et que la checkbox
 * de recherche du fond est cochée afin d'éviter cette configuration.
 * 
 */
public class CountingSpectroComboValidator extends AbstractBean implements ComponentValidator {

    /** Le composant associé */
    private final JComboBox combo;

    private final JCheckBox background;

    private String errorMessage;

    /**
     * Construit un validator et l'associe au JComboBox spécifié, s'il n'y a pas d'erreur, elle est à null.
     * 
     * @param comboBox Le JComboBox associé au validateur
     * @param background La checkbox de recherche du fond
     */
    public CountingSpectroComboValidator(final JComboBox comboBox, final JCheckBox background) {
        combo = comboBox;
        this.background = background;

        ItemListener itemListener = new ItemListener() {
            public void itemStateChanged(final ItemEvent ie) {
                try {
                    validate();
                } catch (InvalidInputException e) {
                    // Silencieux
                }
            }
        };
        // The same listener is on both components, so ticking the checkbox or changing the
        // selection both revalidate.
        background.addItemListener(itemListener);
        combo.addItemListener(itemListener);
    }

    /** @see ComponentValidator#getComponent() */
    public JComponent getComponent() {
        return combo;
    }

    /** @see ComponentValidator#validate() */
    public void validate() throws InvalidInputException {
        // The last entry means all spectros. With an empty combo, -1 equals 0 - 1, so "no
        // selection" also counts as the last item.
        if (background.isSelected() && (combo.getSelectedIndex() == combo.getItemCount() - 1)) {
            errorMessage = "Background search is not available for all spectros";
            // Listeners are notified before the throw, so the error is published even when the
            // caller swallows the exception.
            firePropertyChanged(ERROR_MESSAGE);
            throw new InvalidInputException(errorMessage);
        } 
        errorMessage=null;
        // Fires on every successful check too, which clears any previous error.
        firePropertyChanged(ERROR_MESSAGE);
       
    }

    /** @see ComponentValidator#getMessageInfo() */
    public MessageInfo getMessageInfo() {
        if (errorMessage == null) {
            return null;
        }
        // Single-argument form, so this is an ERROR with no action.
        return new MessageInfo(errorMessage);
    }

}
