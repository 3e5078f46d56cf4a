package com.ixsano.standalone.ui.validation;

import com.ixsano.standalone.ui.bindings.AbstractBean;
import com.ixsano.standalone.ui.bindings.InvalidInputException;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JComponent;
import javax.swing.JTextField;

/**
 * Implémentation basique de la validation de composant JTextField. Cette classe ajoute d'ailleurs automatiquement le
 * lanceur d'événement adéquat au composant.
 * 
 */
public abstract class AbstractBasicComponentValidator extends AbstractBean implements ComponentValidator {

    // /////////////////////////////////////////////////////////////////////////////
    // CHAMPS
    // /////////////////////////////////////////////////////////////////////////////
    /** Le composant associé */
    private final JComponent component;

    /** Le message d'information, d'erreur, de validation concernant le composant */
    private MessageInfo messageInfo;

    /**
     * Revalidates on every key release. The exception is discarded, so only what validate
     * publishes through the ERROR_MESSAGE property reaches listeners.
     */
    private final KeyListener keyListener = new KeyAdapter() {
        @Override
        public void keyReleased(KeyEvent e) {
            try {
                validate();
            } catch (InvalidInputException ee) {
                // Silencieux
            }
        }
    };

    // /////////////////////////////////////////////////////////////////////////////
    // CONSTRUCTEURS
    // /////////////////////////////////////////////////////////////////////////////
    /**
     * Initialisation du validateur de composant.
     * 
     * @param component Le composant à associer
     */
    protected AbstractBasicComponentValidator(final JComponent component) {
        this.component = component;

        // Only a JTextField gets the key listener. Other components are validated only when
        // someone calls validate.
        if (component instanceof JTextField) {
            component.addKeyListener(keyListener);
        }
    }

    // /////////////////////////////////////////////////////////////////////////////
    // METHODES NON ABSTRAITES
    // /////////////////////////////////////////////////////////////////////////////
    /**
     * Retourne le composant Swing associé à ce composant.
     * 
     * @see ComponentValidator#getComponent()
     */
    public JComponent getComponent() {
        return component;
    }

    /** @see ComponentValidator#getMessageInfo() */
    public MessageInfo getMessageInfo() {
        return messageInfo;
    }

    // /////////////////////////////////////////////////////////////////////////////
    // METHODES ABSTRAITES
    // /////////////////////////////////////////////////////////////////////////////
    /**
     * A surcharger pour fournir la propre validation du composant.
     * 
     * @throws InvalidInputException Si la saisie n'est pas valide
     * @see ComponentValidator#validate()
     */
    public abstract void validate() throws InvalidInputException;

    // /////////////////////////////////////////////////////////////////////////////
    // METHODES PROTEGEES
    // /////////////////////////////////////////////////////////////////////////////
    /**
     * Définir un nouveau message d'erreur. Supprimer le message d'erreur en fournissant simplement la valeur
     * <code>null</code>.
     * 
     * @param errorMessage Message d'erreur à définir
     */
    protected void setErrorMessage(final String errorMessage) {
        // Rewriting message
        if (errorMessage == null) {
            messageInfo = null;
        } else {
            // A non-null message always becomes an ERROR-typed MessageInfo with no action. INFO or
            // clickable messages cannot be set through this method.
            messageInfo = new MessageInfo(errorMessage);
        }

        // Firing event
        firePropertyChanged(ERROR_MESSAGE);
    }

    /**
     * Récupérer l'erreur en cours.
     * 
     * @return Le message d'erreur en cours
     */
    protected String getErrorMessage() {
        // Throws NullPointerException when no error is set. Call this only after setErrorMessage
        // with a non-null value.
        return messageInfo.getMessage();
    }

}
