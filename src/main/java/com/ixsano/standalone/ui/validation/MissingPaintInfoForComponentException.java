package com.ixsano.standalone.ui.validation;

/**
 * Exception lancée lorsqu'une <code>MessagePanel</code> est associé à un composant, mais que pourtant des paramètres me
 * permettant d'afficher ce panel me font défaut : vue associée au composant, contexte graphique, etc.
 * 
 */
public class MissingPaintInfoForComponentException extends Exception {

    /** ID de sérialisation */
    private static final long serialVersionUID = 3088737075602390940L;

    /** La bulle en échec */
    private final MessageToolTip panel;

    public MissingPaintInfoForComponentException(final MessageToolTip panel) {
        // The bubble whose construction failed. Its zone and lines are still empty.
        this.panel = panel;
    }

    public MessageToolTip getMessagePanel() {
        return panel;
    }
}
