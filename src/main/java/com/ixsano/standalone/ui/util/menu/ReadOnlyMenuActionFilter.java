package com.ixsano.standalone.ui.util.menu;

import com.ixsano.standalone.ui.conf.Config;

/**
 * Ce filtre est utilisé avec les items du menu devant être activés ou non en fonction du mode de fonctionnement
 * "Read-Only".
 * 
 */
public class ReadOnlyMenuActionFilter implements MenuActionFilter {
    /** true si le menu doit etre disponible en mode Read-Only, false sinon */
    private boolean allowedInReadOnlyMode;

    // ///////////////////////////////////////////////////////////////////
    // CONSTRUCTEURS
    // ///////////////////////////////////////////////////////////////////
    /**
     * Initialise le filtre "ReadOnly"
     * 
     * @param allowedInReadOnlyMode {@link #allowedInReadOnlyMode}
     */
    public ReadOnlyMenuActionFilter(final boolean allowedInReadOnlyMode) {
        // Fixed at construction. The read-only mode itself is read from Config at each check, so a
        // mode change applies at the next click.
        this.allowedInReadOnlyMode = allowedInReadOnlyMode;
    }

    // ///////////////////////////////////////////////////////////////////
    // FROM MenuActionFilter
    // ///////////////////////////////////////////////////////////////////
    /*
     * (non-Javadoc)
     * 
     * @see MenuActionFilter#getUnavailableMessage()
     */
    public String getUnavailableMessage() {
        // Shown by AbstractMenuAction in its error dialog when isAvailable returns false.
        return "This item isn't available when in read-only mode";
    }

    /*
     * (non-Javadoc)
     * 
     * @see MenuActionFilter#isAvailable()
     */
    public boolean isAvailable() {
        // Le menu est disponible hors du mode ReadOnly, et en mode ReadOnly s'il y est autorisé
        return (allowedInReadOnlyMode || !Config.getConfig().isReadOnly());
    }
}
