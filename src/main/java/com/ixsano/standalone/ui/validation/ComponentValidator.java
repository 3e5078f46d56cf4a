package com.ixsano.standalone.ui.validation;

import com.ixsano.standalone.ui.bindings.InvalidInputException;
import com.ixsano.standalone.ui.bindings.Property;
import com.ixsano.standalone.ui.bindings.PropertyListener;

import javax.swing.JComponent;

/**
 * Permet de dire si un champ d'un composant est valide. Un validateur de composant permet de vérifier si un composant
 * est dans un état valide.<br>
 * Ceci s'utilise généralement en ayant à disposition un listener de la property {@link #ERROR_MESSAGE}.
 * 
 */
public interface ComponentValidator {
    /** Pour surveiller la propriété {@link #getMessageInfo()} */
    Property<ComponentValidator> ERROR_MESSAGE = Property.createReadOnly(ComponentValidator.class,
            "messageInfo");

    // /////////////////////////////////////////////////////////////////////////////
    // METHODES ABSTRAITES
    // /////////////////////////////////////////////////////////////////////////////
    /**
     * Le composant associé à cette vérification.
     * 
     * @return Le JComponent associé à ce validateur
     */
    JComponent getComponent();

    /**
     * Procède à la validation du composant. Si le composant n'est pas valide une {@link InvalidInputException} est
     * lancée et la/les exception contiennent le motif pour lequel la saisie n'est pas valide.<br>
     * Le {@link #ERROR_MESSAGE} est déclenché en cas de changement.
     * 
     * @throws InvalidInputException Lorsque le champ n'est pas valide
     */
    void validate() throws InvalidInputException;

    /**
     * Récupère les informations associées à la valisation du composant (y compris les erreurs enventuelles).
     * 
     * @return Les informations liées à la validation du composant.
     */
    MessageInfo getMessageInfo();

    /**
     * Enregistrer un nouveau listener sur une valeur déterminée.
     * 
     * @param property La valeur à observer
     * @param listener Le listener à notifier lorsque la valeur change
     */
    <A> void addPropertyListener(Property<A> property, PropertyListener<A> listener);
}
