package com.ixsano.standalone.ui.validation;

import javax.swing.Action;

/**
 * Cette classe contient les informations associées à un message d'erreur, d'information ou de validation.
 * 
 */
public class MessageInfo {

    /** Le message lui-même */
    private final String message;

    /** Le type de message */
    private final MessageToolTip.MessageType type;

    /** Action liée au message. */
    private final Action action;

    // ///////////////////////////////////////////////////////////////////
    // CONSTRUCTEURS
    // ///////////////////////////////////////////////////////////////////
    /**
     * Crée une nouvelle instance pour un message d'erreur. Le message définit par défaut le message d'erreur.
     * 
     * @param message Le message.
     */
    public MessageInfo(final String message) {
        // Always ERROR with no action, so the bubble built from it is not clickable.
        this(message, MessageToolTip.MessageType.ERROR, null);
    }

    /**
     * Crée une nouvelle instances pour tout type de message.
     * 
     * @param message Le message
     * @param type Le type de message (information, erreur, etc.)
     * @param actionListener L'action liée au message, peut être null
     */
    public MessageInfo(final String message, final MessageToolTip.MessageType type, final Action actionListener) {
        this.message = message;
        // Must be non-null. MessageToolTip reads its foreground color and compares it to decide
        // placement and background.
        this.type = type;
        // May be null. MessageToolTip.isClickable reports whether it is set.
        this.action = actionListener;
    }

    // ///////////////////////////////////////////////////////////////////
    // PROPRIETES
    // ///////////////////////////////////////////////////////////////////
    /**
     * Le message associé à ce message.
     * 
     * @return Le message associé
     */
    public String getMessage() {
        return message;
    }

    /**
     * Le type de message
     * 
     * @return {@link #type}
     */
    public MessageToolTip.MessageType getType() {
        return type;
    }

    /**
     * @return {@link #action}
     */
    public Action getAction() {
        return action;
    }
}
